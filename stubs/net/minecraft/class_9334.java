/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

/** Data components: the item model. */
public final class class_9334 {
    public static final class_9331<class_2960> field_54199 = new class_9331<>();
    private class_9334() { }
}
