/*
 * Renders a named effect ("cast") in two full-screen OpenGL passes: a half-resolution pass into
 * two RGBA16F targets, then a join pass at full size into a caller-supplied texture. Each draw
 * call lazily creates the shared objects (VAO, uniform buffer, framebuffers, samplers), fetches
 * and caches the compiled program pair for the cast, sizes the half targets, uploads the 592-byte
 * frame block and binds textures by uniform name before each pass. Every draw and cleanup runs
 * inside a State, which snapshots the GL state it touches and restores it on exit, even when an
 * exception is thrown. Programs survive clearFrame and are deleted only by close or closeWorker.
 */
package icu.dxcraft.orbital.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.class_10865;
import net.minecraft.class_10868;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL31;
import org.lwjgl.opengl.GL32;
import org.lwjgl.opengl.GL33;
import org.lwjgl.system.MemoryStack;

/** Two-pass FAST renderer: a half-resolution pass followed by a full-resolution join. */
public final class OrbitalFastStage implements AutoCloseable {
    /** Supplies fragment shader sources for a cast and pass. */
    public interface Sources {
        /**
         * The pass argument is "half" or "join"; an IOException thrown here escapes the draw call
         * unchanged.
         */
        String read(String cast, String pass) throws IOException;
    }

    /**
     * GL program names for the half-resolution pass and the full-resolution join pass of one cast.
     */
    private record Pair(int half, int join) {}

    /** Asynchronous execution is available whenever the stage itself is. */
    public static boolean asynchronous() { return available(); }
    /** Reaps retired asynchronous contexts. */
    public static void retireContexts() { OrbitalAsyncStage.reap(); }

    /** Draws without the render-thread assertion and without atlas or environment textures. */
    public void drawWorker(String cast, int width, int height,
            int scene, int depth, int data, int into, int history, ByteBuffer frame) throws IOException {
        // Atlas and environment are passed as 0, so if a shader declares either sampler, bind
        // throws IllegalStateException.
        drawIdsInternal(cast, width, height, scene, depth, data, into, history, 0, 0, frame);
    }

    /** Releases all resources without the render-thread assertion. */
    public void closeWorker() { closeInternal(); }

    /**
     * Name of the uniform block that program() checks for a 592-byte size and attaches to uniform
     * binding point 0, where the frame data is bound.
     */
    private static final String FRAME = "Frame_block_0Fragment";
    /**
     * The position of each name here is also its texture unit, its index into the units and
     * samplers arrays built in drawIdsInternal, and the value written to the sampler uniform.
     */
    private static final String[] NAMES = {
        "_group_0_binding_0_fs", "_group_0_binding_1_fs", "_group_0_binding_5_fs",
        "_group_0_binding_6_fs", "_group_0_binding_7_fs", "_group_0_binding_17_fs",
        "_group_0_binding_8_fs", "dxOrbitalAtlasRects"
    };

    private final Sources sources;
    /**
     * Cache of linked program pairs keyed by cast name, filled on first use of a cast and emptied
     * only by closeInternal.
     */
    private final Map<String, Pair> programs = new HashMap<>();
    /**
     * A nonzero vao means initialize() has run; width and height hold the current half-target
     * size, not the caller's size.
     */
    private int halfFbo, joinFbo, colour, extra, vao, frameBuffer, nearest, linear, atlasSampler, width, height;
    /**
     * Full-screen triangle with no vertex buffer: gl_VertexID 0, 1 and 2 give p = (0,0), (2,0) and
     * (0,2), which map to clip positions (-1,-1), (3,-1) and (-1,3), so one triangle covers the
     * viewport; uv flips y.
     */
    private static final String VERTEX = "#version 330\n#extension GL_ARB_separate_shader_objects : require\nlayout(location=0) out vec2 uv;\nvoid main(){vec2 p=vec2(float((gl_VertexID<<1)&2),float(gl_VertexID&2));uv=vec2(p.x,1.0-p.y);gl_Position=vec4(p*2.0-1.0,0.0,1.0);}\n";

    public OrbitalFastStage(Sources sources) {
        this.sources = Objects.requireNonNull(sources);
    }

    /** Whether the current render device is the OpenGL device. */
    public static boolean available() {
        return RenderSystem.getDevice() instanceof class_10865;
    }

    /** Whether a FAST program exists for the given cast. */
    public static boolean supports(String cast) {
        var allowed = Set.of("pass_payload_false", "pass_nuke_false", "pass_rod_false",
                "pass_supercell_false", "pass_volcano_false", "pass_carpet_false",
                "pass_hurricane_false", "pass_skybreak_false");
        return allowed.contains(cast);
    }

    /**
     * Returns 0 for a null texture so callers can leave optional inputs unbound; a non-null
     * texture must be a live instance of the checked class.
     */
    private static int texture(GpuTexture texture) {
        if (texture == null) return 0;
        if (!(texture instanceof class_10868 gl) || gl.isClosed())
            throw new IllegalArgumentException("Orbital FAST requires live OpenGL textures");
        return gl.method_68427();
    }

    /** Converts live OpenGL textures to GL names, then delegates to {@link #drawIds}. */
    public void draw(String cast, int width, int height,
            GpuTexture scene, GpuTexture depth, GpuTexture data, GpuTexture into,
            GpuTexture history, GpuTexture atlas, GpuTexture environment, ByteBuffer frame) throws IOException {
        // Each texture is converted first, so a closed or wrong-typed texture throws before any GL
        // state is saved or changed.
        drawIds(cast, width, height, texture(scene), texture(depth), texture(data), texture(into),
                texture(history), texture(atlas), texture(environment), frame);
    }

    /** Renders the half-resolution pass and then the full-resolution join into {@code into}. */
    public void drawIds(String cast, int width, int height,
            int scene, int depth, int data, int into,
            int history, int atlas, int environment, ByteBuffer frame) throws IOException {
        RenderSystem.assertOnRenderThread();
        drawIdsInternal(cast, width, height, scene, depth, data, into, history, atlas, environment, frame);
    }

    private void drawIdsInternal(String cast, int width, int height,
            int scene, int depth, int data, int into,
            int history, int atlas, int environment, ByteBuffer frame) throws IOException {
        // Limits the output to 960x540 and requires exactly 592 remaining bytes, the same size
        // program() checks for the Frame block; scene, depth and into must be real GL names, while
        // the other inputs are checked later only if a shader uses them.
        if (width < 1 || height < 1 || width > 960 || height > 540
                || frame.remaining() != 592 || scene == 0 || depth == 0 || into == 0)
            throw new IllegalArgumentException("Original FAST resource bound");
        // try-with-resources restores the caller's GL state even when compiling, a framebuffer
        // check or bind throws.
        try (var ignored = new State()) {
            initialize();
            var pair = programs.get(cast);
            if (pair == null) {
                int producer = 0;
                try {
                    // If the join compile fails after the half program linked, the catch deletes
                    // the half program so nothing leaks and nothing half-built is cached.
                    producer = program(sources.read(cast, "half"));
                    pair = new Pair(producer, program(sources.read(cast, "join")));
                    programs.put(cast, pair);
                } catch (IOException | RuntimeException exception) {
                    if (producer != 0) GL20.glDeleteProgram(producer);
                    throw exception;
                }
            }
            // A bound pixel-unpack buffer would turn the null texture uploads into buffer reads.
            GL15.glBindBuffer(GL31.GL_PIXEL_UNPACK_BUFFER, 0);
            // Rounds up so odd sizes keep full coverage: for a 959x539 target the half targets are
            // 480x270.
            resize((width + 1) / 2, (height + 1) / 2);
            GL15.glBindBuffer(GL31.GL_UNIFORM_BUFFER, frameBuffer);
            GL15.glBufferSubData(GL31.GL_UNIFORM_BUFFER, 0, frame);
            // Binding the whole buffer to point 0 matches the glUniformBlockBinding(…, 0) done in
            // program().
            GL30.glBindBufferBase(GL31.GL_UNIFORM_BUFFER, 0, frameBuffer);
            GL11.glDisable(GL11.GL_DEPTH_TEST);
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL11.glDisable(GL11.GL_BLEND);
            GL11.glDisable(GL11.GL_SCISSOR_TEST);
            GL11.glDisable(GL11.GL_STENCIL_TEST);
            GL11.glDisable(GL30.GL_RASTERIZER_DISCARD);
            GL11.glDisable(GL30.GL_FRAMEBUFFER_SRGB);
            GL11.glColorMask(true, true, true, true);
            // Depth writes and the GL_BLEND disable above are restored by State, which records the
            // depth mask and per-buffer blend state.
            GL11.glDepthMask(false);
            GL30.glBindVertexArray(vao);
			// Slots 3 and 4 are this stage's own half-resolution outputs, so the join pass can
			// read what the half pass wrote; the order matches NAMES.
			var units = new int[] { scene, depth, data, colour, extra, history, atlas, environment };
			var samplers = new int[] { linear, nearest, nearest, nearest, nearest, linear, atlasSampler, nearest };
			GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, halfFbo);
			// Uses the field sizes (half resolution) here and the caller's width and height for
			// the join viewport.
			GL11.glViewport(0, 0, this.width, this.height);
			bind(pair.half, units, samplers);
			GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, 3);
			GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, joinFbo);
			// The caller's texture is attached anew each call because into can change between
			// calls; joinFbo keeps it attached until clearTargets detaches it.
			GL30.glFramebufferTexture2D(GL30.GL_DRAW_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0,
				GL11.GL_TEXTURE_2D, into, 0);
			GL20.glDrawBuffers(GL30.GL_COLOR_ATTACHMENT0);
			checkFramebuffer();
			GL11.glViewport(0, 0, width, height);
			bind(pair.join, units, samplers);
			GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, 3);
        }
    }

    /**
     * Runs once per lifetime, until closeInternal zeroes vao; the half framebuffer writes two
     * colour attachments at once, hence the draw-buffer check.
     */
    private void initialize() {
        if (vao != 0) return;
        if (GL11.glGetInteger(GL20.GL_MAX_DRAW_BUFFERS) < 2)
            throw new IllegalStateException("Original FAST needs two colour attachments");
        vao = GL30.glGenVertexArrays();
        frameBuffer = GL15.glGenBuffers();
        GL15.glBindBuffer(GL31.GL_UNIFORM_BUFFER, frameBuffer);
        // Allocates storage once at the fixed 592-byte size, so each draw only needs
        // glBufferSubData.
        GL15.glBufferData(GL31.GL_UNIFORM_BUFFER, 592L, GL15.GL_STREAM_DRAW);
        halfFbo = GL30.glGenFramebuffers();
        joinFbo = GL30.glGenFramebuffers();
        nearest = sampler(GL11.GL_NEAREST, GL12.GL_CLAMP_TO_EDGE);
        linear = sampler(GL11.GL_LINEAR, GL12.GL_CLAMP_TO_EDGE);
        atlasSampler = sampler(GL11.GL_NEAREST_MIPMAP_NEAREST, GL11.GL_REPEAT);
    }

    private static int sampler(int filter, int wrap) {
        int sampler = GL33.glGenSamplers();
        GL33.glSamplerParameteri(sampler, GL11.GL_TEXTURE_MIN_FILTER, filter);
        // A mipmap filter is not a legal magnification filter, so any value other than GL_LINEAR
        // falls back to GL_NEAREST; the atlas sampler therefore magnifies with nearest.
        GL33.glSamplerParameteri(sampler, GL11.GL_TEXTURE_MAG_FILTER,
                filter == GL11.GL_LINEAR ? GL11.GL_LINEAR : GL11.GL_NEAREST);
        GL33.glSamplerParameteri(sampler, GL11.GL_TEXTURE_WRAP_S, wrap);
        GL33.glSamplerParameteri(sampler, GL11.GL_TEXTURE_WRAP_T, wrap);
        return sampler;
    }

    /**
     * Leaves the new texture bound on unit 0, which State restores afterwards; clamping the base
     * and max levels to 0 makes the single-level texture complete without mipmaps.
     */
    private static int halfTexture(int w, int h) {
        var id = GL11.glGenTextures();
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA16F, w, h, 0, GL11.GL_RGBA,
                GL11.GL_FLOAT, (ByteBuffer) null);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_BASE_LEVEL, 0);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, 0);
        return id;
    }

    /**
     * Rebuilds only when the size changes or after clearTargets has zeroed colour, for example
     * after clearFrame.
     */
    private void resize(int w, int h) {
        if (width == w && height == h && colour != 0) return;
        clearTargets();
        width = w; height = h;
        colour = halfTexture(w, h);
        extra = halfTexture(w, h);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, halfFbo);
        GL30.glFramebufferTexture2D(GL30.GL_DRAW_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0,
                GL11.GL_TEXTURE_2D, colour, 0);
        GL30.glFramebufferTexture2D(GL30.GL_DRAW_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT1,
                GL11.GL_TEXTURE_2D, extra, 0);
        // Routes fragment outputs 0 and 1 to colour and extra; this needs the two draw buffers
        // that initialize() requires.
        GL20.glDrawBuffers(new int[] { GL30.GL_COLOR_ATTACHMENT0, GL30.GL_COLOR_ATTACHMENT1 });
        checkFramebuffer();
    }

    private static void checkFramebuffer() {
        int status = GL30.glCheckFramebufferStatus(GL30.GL_DRAW_FRAMEBUFFER);
        if (status != GL30.GL_FRAMEBUFFER_COMPLETE)
            throw new IllegalStateException("Original FAST framebuffer incomplete: " + status);
    }

    /**
     * The info log is read before the shader is deleted; a rejected shader is reported as an
     * IOException, like a failed source read.
     */
    private static int shader(int type, String source) throws IOException {
        var shader = GL20.glCreateShader(type);
        GL20.glShaderSource(shader, source);
        GL20.glCompileShader(shader);
        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == 0) {
            var message = GL20.glGetShaderInfoLog(shader, 8192);
            GL20.glDeleteShader(shader);
            throw new IOException("Original FAST shader rejected: " + message);
        }
        return shader;
    }

    private static int program(String fragment) throws IOException {
        int vertex = 0, fs = 0, program = 0;
        try {
            vertex = shader(GL20.GL_VERTEX_SHADER, VERTEX);
            fs = shader(GL20.GL_FRAGMENT_SHADER, fragment);
            program = GL20.glCreateProgram();
            GL20.glAttachShader(program, vertex);
            GL20.glAttachShader(program, fs);
            GL20.glLinkProgram(program);
            if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == 0)
                throw new IOException("Original FAST link failed: " + GL20.glGetProgramInfoLog(program, 8192));
            var block = GL31.glGetUniformBlockIndex(program, FRAME);
            // A program that does not declare the Frame block is accepted and simply gets no block
            // binding.
            if (block != -1) {
                if (GL31.glGetActiveUniformBlocki(program, block, GL31.GL_UNIFORM_BLOCK_DATA_SIZE) != 592)
                    throw new IOException("Original Frame ABI changed");
                GL31.glUniformBlockBinding(program, block, 0);
            }
            // Zeroing program before the finally block keeps the finally from deleting the program
            // being returned; the shaders are always deleted there, and GL frees attached shaders
            // only once the program itself is deleted.
            var result = program; program = 0; return result;
        } finally {
            if (program != 0) GL20.glDeleteProgram(program);
            if (vertex != 0) GL20.glDeleteShader(vertex);
            if (fs != 0) GL20.glDeleteShader(fs);
        }
    }

    private static void bind(int program, int[] units, int[] samplers) {
        GL20.glUseProgram(program);
        for (int index = 0; index < NAMES.length; index++) {
            int location = GL20.glGetUniformLocation(program, NAMES[index]);
            // Names a program does not declare are skipped, so a pass binds only the inputs its
            // shader actually samples.
            if (location < 0) continue;
            if (units[index] == 0)
                throw new IllegalStateException("Original FAST missing " + NAMES[index]);
            GL13.glActiveTexture(GL13.GL_TEXTURE0 + index);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, units[index]);
            GL33.glBindSampler(index, samplers[index]);
            GL20.glUniform1i(location, index);
        }
    }

    /**
     * Detaches the targets before deleting them and zeroes width and height, so the next resize
     * always rebuilds; the framebuffers themselves are kept.
     */
    private void clearTargets() {
        if (halfFbo != 0) {
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, halfFbo);
            GL30.glFramebufferTexture2D(GL30.GL_DRAW_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, 0, 0);
            GL30.glFramebufferTexture2D(GL30.GL_DRAW_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT1, GL11.GL_TEXTURE_2D, 0, 0);
        }
        if (joinFbo != 0) {
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, joinFbo);
            GL30.glFramebufferTexture2D(GL30.GL_DRAW_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, 0, 0);
        }
        if (colour != 0) GL11.glDeleteTextures(colour);
        if (extra != 0) GL11.glDeleteTextures(extra);
        colour = extra = width = height = 0;
    }

    /** Frees frame-bound resource identities, while retaining compiled programs. */
    public void clearFrame() {
        RenderSystem.assertOnRenderThread();
        // Nothing was ever created if vao is still 0, so this returns without touching GL state.
        if (vao == 0) return;
        try (var ignored = new State()) { clearTargets(); }
    }

    @Override
    public void close() {
        RenderSystem.assertOnRenderThread();
        closeInternal();
    }

    private void closeInternal() {
        // Returns early when nothing was created, so calling close twice is harmless.
        if (vao == 0 && programs.isEmpty()) return;
        try (var ignored = new State()) {
            clearTargets();
            for (var program : programs.values()) { GL20.glDeleteProgram(program.half); GL20.glDeleteProgram(program.join); }
            programs.clear();
            if (halfFbo != 0) GL30.glDeleteFramebuffers(halfFbo);
            if (joinFbo != 0) GL30.glDeleteFramebuffers(joinFbo);
            if (vao != 0) GL30.glDeleteVertexArrays(vao);
            if (frameBuffer != 0) GL15.glDeleteBuffers(frameBuffer);
            if (nearest != 0) GL33.glDeleteSamplers(nearest);
            if (linear != 0) GL33.glDeleteSamplers(linear);
            if (atlasSampler != 0) GL33.glDeleteSamplers(atlasSampler);
            halfFbo = joinFbo = vao = frameBuffer = nearest = linear = atlasSampler = 0;
        }
    }

    /** Saves the GL state touched by the draw on construction and restores it on close. */
    public static final class State implements AutoCloseable {
        /**
         * Field initializers run in declaration order, so all the queries here happen at
         * construction, before the draw changes anything.
         */
        private final int read = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        private final int draw = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        private final int program = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        private final int vao = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
        private final int active = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
        private final int ubo = GL11.glGetInteger(GL31.GL_UNIFORM_BUFFER_BINDING);
		/**
		 * Binding point 0 is captured separately from the generic binding because the draw rebinds
		 * both.
		 */
		private final int indexedUbo = GL30.glGetIntegeri(GL31.GL_UNIFORM_BUFFER_BINDING, 0);
		private final int unpack = GL11.glGetInteger(GL31.GL_PIXEL_UNPACK_BUFFER_BINDING);
        private final long uboStart = GL32.glGetInteger64i(GL31.GL_UNIFORM_BUFFER_START, 0);
        private final long uboSize = GL32.glGetInteger64i(GL31.GL_UNIFORM_BUFFER_SIZE, 0);
        private final int[] viewport = new int[4];
        private final int[] textures = new int[8];
        private final int[] samplers = new int[8];
		/**
		 * Must be declared before masks and blending, whose array sizes depend on it.
		 */
		private final int drawBuffers = GL11.glGetInteger(GL20.GL_MAX_DRAW_BUFFERS);
		private final boolean[][] masks = new boolean[drawBuffers][4];
		private final boolean[] blending = new boolean[drawBuffers];
		private final boolean depthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        private static final int[] CAPS = { GL11.GL_DEPTH_TEST, GL11.GL_CULL_FACE, GL11.GL_SCISSOR_TEST,
                GL11.GL_STENCIL_TEST, GL30.GL_RASTERIZER_DISCARD, GL30.GL_FRAMEBUFFER_SRGB };
        private final boolean[] enabled = new boolean[CAPS.length];

        public State() {
			// The loop over texture units below changes the active unit, so the saved value is put
			// back at the end of the constructor.
			GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewport);
			try (var stack = MemoryStack.stackPush()) {
				var mask = stack.malloc(4);
				for (int buffer = 0; buffer < drawBuffers; buffer++) {
					GL30.glGetBooleani_v(GL11.GL_COLOR_WRITEMASK, buffer, mask);
					for (int channel = 0; channel < 4; channel++) masks[buffer][channel] = mask.get(channel) != 0;
					blending[buffer] = GL30.glIsEnabledi(GL11.GL_BLEND, buffer);
				}
			}
            for (int index = 0; index < CAPS.length; index++) enabled[index] = GL11.glIsEnabled(CAPS[index]);
            for (int unit = 0; unit < 8; unit++) {
                GL13.glActiveTexture(GL13.GL_TEXTURE0 + unit);
                textures[unit] = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
				samplers[unit] = GL30.glGetIntegeri(GL33.GL_SAMPLER_BINDING, unit);
            }
            GL13.glActiveTexture(active);
        }

        @Override public void close() {
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, read);
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, draw);
            GL20.glUseProgram(program);
            GL30.glBindVertexArray(vao);
            GL11.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
			for (int buffer = 0; buffer < drawBuffers; buffer++) {
				var mask = masks[buffer];
				GL30.glColorMaski(buffer, mask[0], mask[1], mask[2], mask[3]);
				if (blending[buffer]) GL30.glEnablei(GL11.GL_BLEND, buffer);
				else GL30.glDisablei(GL11.GL_BLEND, buffer);
			}
			GL11.glDepthMask(depthMask);
            for (int index = 0; index < CAPS.length; index++)
                if (enabled[index]) GL11.glEnable(CAPS[index]); else GL11.glDisable(CAPS[index]);
            for (int unit = 0; unit < 8; unit++) {
                GL13.glActiveTexture(GL13.GL_TEXTURE0 + unit);
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, textures[unit]);
                GL33.glBindSampler(unit, samplers[unit]);
            }
            GL13.glActiveTexture(active);
            // A recorded range is restored with glBindBufferRange, and a zero buffer or unsized
            // binding with glBindBufferBase; this runs before the generic binding is restored
            // because binding an indexed target also replaces the generic one.
            if (indexedUbo == 0 || uboSize <= 0) GL30.glBindBufferBase(GL31.GL_UNIFORM_BUFFER, 0, indexedUbo);
            else GL30.glBindBufferRange(GL31.GL_UNIFORM_BUFFER, 0, indexedUbo, uboStart, uboSize);
            GL15.glBindBuffer(GL31.GL_UNIFORM_BUFFER, ubo);
            // Restored last so the caller's pixel-unpack buffer comes back after the draw forced
            // it to 0.
            GL15.glBindBuffer(GL31.GL_PIXEL_UNPACK_BUFFER, unpack);
        }
    }
}
