/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

import com.mojang.blaze3d.textures.GpuTexture;

/** OpenGL texture with its GL name. */
public class class_10868 extends GpuTexture {
    private final int id;

    public class_10868(String label, int width, int height, int id) { super(label, width, height); this.id = id; }

    public int method_68427() { return id; }
    public int method_68426(Object directStateAccess, GpuTexture depth) { return id; }
}
