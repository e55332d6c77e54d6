/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

/** Mouse button event: position and button. */
public record class_11909(double comp_4798, double comp_4799, int button) {
    public int method_74245() { return button; }
}
