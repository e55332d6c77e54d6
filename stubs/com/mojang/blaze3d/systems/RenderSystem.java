/* Stand-in for the game's render system class of this name: a plain renderer stand-in that keeps sizes and names and draws nothing, only the members this project calls. */
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private static final SamplerCache SAMPLERS = new SamplerCache();
    /** Receives one line per upload, render pass and pipeline; the example host prints them. */
    public static java.util.function.Consumer<String> trace = line -> { };

    private RenderSystem() { }

    public static GpuDevice getDevice() { return DEVICE; }
    public static void assertOnRenderThread() { }
    public static SamplerCache getSamplerCache() { return SAMPLERS; }
    public static void bindDefaultUniforms(RenderPass pass) { }

    /** One sampler per filter mode. */
    public static final class SamplerCache {
        public GpuSampler method_75294(FilterMode filter) { return new GpuSampler(filter); }
    }
}
