/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

/** Block, with one default state. */
public class class_2248 {
    private final class_2680 defaultState = new class_2680(this);

    public class_2680 method_9564() { return defaultState; }

    /** Whether a face is drawn: only when the neighbour across it is air. */
    public static boolean method_9607(class_2680 state, class_2680 neighbour, class_2350 face) {
        return neighbour.method_26204() == class_2246.field_10124;
    }
}
