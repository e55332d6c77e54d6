/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

/** Texture setup of a GUI element. */
public final class class_11231 {
    private static final class_11231 NONE = new class_11231();
    public static class_11231 method_70899() { return NONE; }
}
