/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

/** Text component holding a literal. */
public record class_2561(String literal) {
    public static class_2561 method_43470(String text) { return new class_2561(text); }
}
