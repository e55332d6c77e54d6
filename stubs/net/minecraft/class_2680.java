/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

/** Block state: a block with full-cube defaults for light and shade. */
public class class_2680 {
    private final class_2248 block;

    public class_2680(class_2248 block) { this.block = block; }

    public class_2248 method_26204() { return block; }
    public long method_26190(class_2338 pos) { return (pos.method_10263() * 3129871L) ^ pos.method_10260() * 116129781L ^ pos.method_10264(); }
    public int method_26213() { return 0; }
    public boolean method_26230(class_638 level, class_2338 pos) { return block != class_2246.field_10124; }
    public int method_26193() { return block == class_2246.field_10124 ? 0 : 15; }
    public float method_26210(class_638 level, class_2338 pos) { return block == class_2246.field_10124 ? 1.0F : 0.2F; }
}
