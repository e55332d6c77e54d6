/* Stand-in for the game's render system class of this name: a plain renderer stand-in that keeps sizes and names and draws nothing, only the members this project calls. */
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.pipeline.CompiledRenderPipeline;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;
import java.util.function.Supplier;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/** The device: makes textures, views and encoders; a pipeline compiles when both its shader files exist. */
public class GpuDevice {
    private final CommandEncoder encoder = new CommandEncoder();

    public GpuTexture createTexture(Supplier<String> label, int usage, TextureFormat format, int width, int height, int depth, int mips) {
        return createTexture(label.get(), usage, format, width, height, depth, mips);
    }

    public GpuTexture createTexture(String label, int usage, TextureFormat format, int width, int height, int depth, int mips) {
        if (width < 1 || height < 1) throw new IllegalArgumentException("Texture size");
        return new GpuTexture(label, width, height);
    }

    public GpuTextureView createTextureView(GpuTexture texture) { return new GpuTextureView(texture); }

    public CommandEncoder createCommandEncoder() { return encoder; }

    public CompiledRenderPipeline precompilePipeline(RenderPipeline pipeline) {
        return new CompiledRenderPipeline(exists(pipeline.getVertexShader(), ".vsh") && exists(pipeline.getFragmentShader(), ".fsh"));
    }

    private static boolean exists(class_2960 id, String extension) {
        try (var stream = class_310.method_1551().method_1478().open(class_2960.method_60655(id.method_12836(), "shaders/" + id.method_12832() + extension))) {
            return stream != null;
        } catch (java.io.IOException missing) {
            return false;
        }
    }
}
