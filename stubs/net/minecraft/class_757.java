/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

/** Game renderer: its camera, lightmap and far plane. */
public class class_757 {
    private final class_4184 camera = new class_4184();
    private final class_765 lightmap = new class_765();

    public class_4184 method_19418() { return camera; }
    public class_765 method_22974() { return lightmap; }
    public float method_32796() { return 512.0F; }
}
