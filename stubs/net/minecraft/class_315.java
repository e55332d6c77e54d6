/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

/** Options: frame-rate limit and render distance. */
public class class_315 {
    private final class_7172<Integer> framerateLimit = new class_7172<>(120);
    public int renderDistance = 12;

    public class_7172<Integer> method_42524() { return framerateLimit; }
    public int method_38521() { return renderDistance; }
}
