/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

/** Lightmap texture. */
public class class_765 {
    private GpuTextureView view;

    public GpuTextureView method_71650() {
        if (view == null) view = RenderSystem.getDevice().createTextureView(
                RenderSystem.getDevice().createTexture("Lightmap", 5, TextureFormat.RGBA8, 16, 16, 1, 1));
        return view;
    }
}
