/* Stand-in for the game's render system class of this name: a plain renderer stand-in that keeps sizes and names and draws nothing, only the members this project calls. */
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_10789;
import net.minecraft.class_2960;

/** A pipeline description: its shaders, samplers and uniforms. */
public final class RenderPipeline {
    private final class_2960 location, vertexShader, fragmentShader;
    private final List<String> samplers, uniforms;

    private RenderPipeline(Builder b) {
        location = b.location; vertexShader = b.vertexShader; fragmentShader = b.fragmentShader;
        samplers = List.copyOf(b.samplers); uniforms = List.copyOf(b.uniforms);
    }

    public static Builder builder() { return new Builder(); }

    public class_2960 getLocation() { return location; }
    public class_2960 getVertexShader() { return vertexShader; }
    public class_2960 getFragmentShader() { return fragmentShader; }
    public List<String> getSamplers() { return samplers; }
    public List<String> getUniforms() { return uniforms; }

    public static final class Builder {
        private class_2960 location, vertexShader, fragmentShader;
        private final List<String> samplers = new ArrayList<>(), uniforms = new ArrayList<>();

        public Builder withLocation(class_2960 id) { location = id; return this; }
        public Builder withVertexShader(class_2960 id) { vertexShader = id; return this; }
        public Builder withFragmentShader(class_2960 id) { fragmentShader = id; return this; }
        /**
         * These setters ignore their arguments, and withUniform keeps only the name, whereas the
         * game's builder stores them all on the pipeline.
         */
        public Builder withVertexFormat(VertexFormat format, VertexFormat.class_5596 mode) { return this; }
        public Builder withDepthTestFunction(DepthTestFunction function) { return this; }
        public Builder withDepthWrite(boolean write) { return this; }
        public Builder withCull(boolean cull) { return this; }
        public Builder withoutBlend() { return this; }
        public Builder withUniform(String name, class_10789 type) { uniforms.add(name); return this; }
        public Builder withSampler(String name) { samplers.add(name); return this; }
        /**
         * Checks nothing here, unlike the game's build, which throws when the location or a shader
         * is missing.
         */
        public RenderPipeline build() { return new RenderPipeline(this); }
    }
}
