/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

import java.util.function.Predicate;

/** One 16-cube section, read from the level. */
public class class_2826 {
    private final class_638 level;
    private final int x, y, z;

    class_2826(class_638 level, int x, int y, int z) { this.level = level; this.x = x; this.y = y; this.z = z; }

    public class_2680 method_12254(int bx, int by, int bz) {
        return level.method_8320(new class_2338((x << 4) + bx, (y << 4) + by, (z << 4) + bz));
    }

    public boolean method_38292() { return !method_19523(state -> state.method_26204() != class_2246.field_10124); }

    public boolean method_19523(Predicate<class_2680> test) {
        for (var entry : level.blocks.entrySet()) {
            class_2338 p = entry.getKey();
            if (p.method_10263() >> 4 == x && p.method_10264() >> 4 == y && p.method_10260() >> 4 == z && test.test(entry.getValue())) return true;
        }
        return false;
    }
}
