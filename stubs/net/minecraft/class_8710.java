/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

/** Custom packet payload. */
public interface class_8710 {
    class_9154<? extends class_8710> method_56479();

    /** Payload type, named by an identifier. */
    record class_9154<T extends class_8710>(class_2960 comp_2242) { }
}
