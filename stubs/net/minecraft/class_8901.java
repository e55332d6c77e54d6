/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

/** Section buffer builder pool. */
public class class_8901 {
    private final int size;

    protected class_8901(int size) { this.size = size; }

    public static class_8901 method_54643(int size) { return new class_8901(size); }
}
