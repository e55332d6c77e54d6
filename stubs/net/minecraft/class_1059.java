/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

/** Texture atlas: the block atlas location. */
public class class_1059 {
    public static final class_2960 field_5275 = class_2960.method_60655("minecraft", "textures/atlas/blocks.png");
}
