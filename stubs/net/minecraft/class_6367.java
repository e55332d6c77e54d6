/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

/** Texture target. */
public class class_6367 extends class_276 {
    public class_6367(String label, int width, int height, boolean useDepth) { super(label, width, height, useDepth); }
}
