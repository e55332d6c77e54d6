/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

/** Item. */
public class class_1792 {
    static final class_1792 AIR = new class_1792();
}
