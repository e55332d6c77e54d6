/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

/** Font: six pixels a character. */
public class class_327 {
    public int method_1727(String text) { return text.length() * 6; }
}
