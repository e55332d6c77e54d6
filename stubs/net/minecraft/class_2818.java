/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

/** Chunk column from section -4 up through 24 sections, read from the level. */
public class class_2818 {
    private final class_638 level;
    private final int x, z;

    class_2818(class_638 level, int x, int z) { this.level = level; this.x = x; this.z = z; }

    public int method_32891() { return -4; }
    public int method_32890() { return 24; }
    public class_2826 method_38259(int index) { return new class_2826(level, x, index + method_32891(), z); }
}
