/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

/** Resource key of a dimension. */
public record class_5321(class_2960 location) {
    public class_2960 method_29177() { return location; }
}
