/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

/** Blocks: only air is named. */
public final class class_2246 {
    public static final class_2248 field_10124 = new class_2248();
    private class_2246() { }
}
