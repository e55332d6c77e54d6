/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

/** Entity: its bounding box and the level it is in. */
public class class_1297 {
    private final class_238 box;
    private final class_638 level;

    public class_1297(class_238 box, class_638 level) { this.box = box; this.level = level; }

    public class_238 method_5829() { return box; }
    public class_638 method_73189() { return level; }
}
