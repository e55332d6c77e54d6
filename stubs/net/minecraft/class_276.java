/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

/** Render target: a colour texture and an optional depth texture of one size. */
public class class_276 {
    public int field_1482, field_1481;
    private GpuTexture colour, depth;
    private GpuTextureView colourView, depthView;

    public class_276(String label, int width, int height, boolean useDepth) {
        field_1482 = width;
        field_1481 = height;
        colour = RenderSystem.getDevice().createTexture(label + " colour", 15, TextureFormat.RGBA8, width, height, 1, 1);
        colourView = RenderSystem.getDevice().createTextureView(colour);
        if (useDepth) {
            depth = RenderSystem.getDevice().createTexture(label + " depth", 15, TextureFormat.DEPTH32, width, height, 1, 1);
            depthView = RenderSystem.getDevice().createTextureView(depth);
        }
    }

    public GpuTexture method_30277() { return colour; }
    public GpuTexture method_30278() { return depth; }
    public GpuTextureView method_71639() { return colourView; }
    public GpuTextureView method_71640() { return depthView; }

    public void method_1238() {
        colourView.close();
        colour.close();
        if (depth != null) {
            depthView.close();
            depth.close();
        }
    }
}
