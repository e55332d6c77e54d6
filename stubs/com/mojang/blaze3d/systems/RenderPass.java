/* Stand-in for the game's render system class of this name: a plain renderer stand-in that keeps sizes and names and draws nothing, only the members this project calls. */
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;

/** A render pass: needs a pipeline before it draws. */
public class RenderPass implements AutoCloseable {
    private RenderPipeline pipeline;

    public void setPipeline(RenderPipeline pipeline) {
        this.pipeline = pipeline;
        RenderSystem.trace.accept("  pipeline " + pipeline.getLocation() + " samplers " + pipeline.getSamplers());
    }
    public void setUniform(String name, GpuBuffer buffer) { }
    public void bindTexture(String name, GpuTextureView view, GpuSampler sampler) {
        if (view != null && view.isClosed()) throw new IllegalStateException("Texture view closed: " + name);
    }

    public void draw(int first, int count) {
        if (pipeline == null) throw new IllegalStateException("No pipeline set");
    }

    @Override public void close() { }
}
