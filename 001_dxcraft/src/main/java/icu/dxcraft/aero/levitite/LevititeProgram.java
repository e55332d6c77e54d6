/*
 * Builds and drives a GLSL program with vertex, tessellation control, tessellation evaluation and
 * fragment stages, loaded through the game's resource manager. Each stage's source is flattened by
 * inlining include directives recursively under a fixed version header. Compile and link failures
 * are logged and reported as a false return rather than thrown. After a successful load, callers
 * bind the program by id() and set uniforms through setters that look up each location once and
 * cache it; close() or a reload clears that cache.
 */
package icu.dxcraft.aero.levitite;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_2960;
import net.minecraft.class_3300;

import org.joml.Matrix3f;
import org.joml.Matrix4fc;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL20C;
import org.lwjgl.opengl.GL40C;
import org.lwjgl.opengl.GLCapabilities;
import org.lwjgl.system.MemoryStack;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tessellated {@code levitite} shader program with cached uniform setters, plus the
 * tessellation-capability gate.
 */
final class LevititeProgram {

    static final Logger LOG = LoggerFactory.getLogger("dxaero_levitite");
    private static final String PROGRAM = "pinwheel/shaders/program/levitite/levitite";

    private int program;
    private final Object2IntOpenHashMap<String> locations = new Object2IntOpenHashMap<>();
    /**
     * Null means not yet probed; once set, the answer is kept for the rest of the process.
     */
    private static Boolean supported;

    LevititeProgram() {
        // -2 marks a name not yet queried, distinct from the -1 GL returns for a uniform that does
        // not exist.
        locations.defaultReturnValue(-2);
    }

    /** GL 4.0 baseline, or ARB_tessellation_shader. Probed once and cached. */
    static boolean tessellationSupported() {
        if (supported == null) {
            // Reads the capabilities of the context current on this thread, so the first call must
            // come from the render thread.
            GLCapabilities caps = GL.getCapabilities();
            supported = caps.OpenGL40 || caps.GL_ARB_tessellation_shader;
            LOG.info("[dxaero_levitite] tessellation supported: {}", supported);
        }
        return supported;
    }

    int id() {
        return program;
    }

    void close() {
        if (program != 0) {
            GL20C.glDeleteProgram(program);
        }
        program = 0;
        locations.clear();
    }

    /** @return false (with a logged error) when tessellation is unsupported or compilation or linking fails. */
    boolean load(class_3300 resources) {
        // Drops any previous program and its cached locations first, so a failed reload leaves
        // id() at 0 rather than a stale handle.
        close();
        if (!tessellationSupported()) {
            return false;
        }
        int vs = 0;
        int tcs = 0;
        int tes = 0;
        int fs = 0;
        int handle = 0;
        try {
            vs = compile(GL20C.GL_VERTEX_SHADER, source(resources, "vsh"), "vsh");
            tcs = compile(GL40C.GL_TESS_CONTROL_SHADER, source(resources, "tcsh"), "tcsh");
            tes = compile(GL40C.GL_TESS_EVALUATION_SHADER, source(resources, "tesh"), "tesh");
            fs = compile(GL20C.GL_FRAGMENT_SHADER, source(resources, "fsh"), "fsh");
            // Any stage that fails to compile throws before this line; shaders already created are
            // still freed by the finally block.
            handle = GL20C.glCreateProgram();
            GL20C.glAttachShader(handle, vs);
            GL20C.glAttachShader(handle, tcs);
            GL20C.glAttachShader(handle, tes);
            GL20C.glAttachShader(handle, fs);
            // Pin attribute locations to the vertex format layout before linking.
            GL20C.glBindAttribLocation(handle, 0, "Position");
            GL20C.glBindAttribLocation(handle, 1, "Color");
            GL20C.glBindAttribLocation(handle, 2, "UV0");
            GL20C.glBindAttribLocation(handle, 3, "UV2");
            GL20C.glBindAttribLocation(handle, 4, "Normal");
            GL20C.glLinkProgram(handle);
            if (GL20C.glGetProgrami(handle, GL20C.GL_LINK_STATUS) == 0) {
                LOG.error("[dxaero_levitite] link failed: {}", GL20C.glGetProgramInfoLog(handle));
                // program stays 0 here, so the setters query location 0 and get -1, and nothing is
                // uploaded.
                GL20C.glDeleteProgram(handle);
                return false;
            }
            this.program = handle;
            LOG.info("[dxaero_levitite] original levitite program linked ({})", handle);
            return true;
        } catch (Exception e) {
            LOG.error("[dxaero_levitite] shader load failed", e);
            if (handle != 0) {
                GL20C.glDeleteProgram(handle);
            }
            return false;
        } finally {
            // Runs on success as well: attached shaders deleted after linking stay alive until the
            // program is deleted, so only the program handle needs to be kept.
            for (int shader : new int[]{vs, tcs, tes, fs}) {
                if (shader != 0) {
                    GL20C.glDeleteShader(shader);
                }
            }
        }
    }

    private static int compile(int type, String source, String stage) {
        int shader = GL20C.glCreateShader(type);
        GL20C.glShaderSource(shader, source);
        GL20C.glCompileShader(shader);
        if (GL20C.glGetShaderi(shader, GL20C.GL_COMPILE_STATUS) == 0) {
            String log = GL20C.glGetShaderInfoLog(shader);
            // The failing shader is deleted here because its handle never reaches load's cleanup.
            GL20C.glDeleteShader(shader);
            throw new IllegalStateException("levitite." + stage + ": " + log);
        }
        return shader;
    }

    /** Flatten one stage, resolving includes once each and stripping {@code #version} lines. */
    private static String source(class_3300 resources, String extension) throws IOException {
        // The fixed header must come first, which is why include drops every #version line from
        // the loaded files.
        StringBuilder builder = new StringBuilder("#version 400 core\n#define TESSELLATION_SHADER 1\n");
        include(resources, class_2960.method_60655("aeronautics", PROGRAM + "." + extension), builder,
                new HashSet<>());
        return builder.toString();
    }

    private static void include(class_3300 resources, class_2960 id, StringBuilder builder, Set<String> once)
            throws IOException {
        String text;
        try (InputStream stream = resources.open(id)) {
            text = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Splits on any line break, so CRLF and LF sources flatten the same way.
        for (String line : text.split("\\R")) {
            String trimmed = line.strip();
            if (trimmed.startsWith("#version")) {
                continue;
            }
            if (trimmed.startsWith("#include ")) {
                String reference = trimmed.substring("#include ".length()).strip();
                // The set is shared by the whole stage, so a file pulled in by several parents is
                // inlined only once and an include cycle stops instead of recursing forever.
                if (once.add(reference)) {
                    // A reference without a colon makes substring throw, which load reports as a
                    // failed load.
                    int separator = reference.indexOf(':');
                    String namespace = reference.substring(0, separator);
                    String path = reference.substring(separator + 1);
                    // Veil includes are served from this mod's namespace; others resolve under their own.
                    include(resources, namespace.equals("veil")
                            ? class_2960.method_60655("dxaero_levitite", "include/" + path + ".glsl")
                            : class_2960.method_60655(namespace, "pinwheel/shaders/include/" + path + ".glsl"),
                            builder, once);
                }
                continue;
            }
            builder.append(line).append('\n');
        }
    }

    private int loc(String name) {
        // A -1 result is cached too, so a uniform missing from the linked program is not queried
        // again every frame.
        int value = locations.getInt(name);
        if (value == -2) {
            value = GL20C.glGetUniformLocation(program, name);
            locations.put(name, value);
        }
        return value;
    }

    /**
     * Like the other setters, this writes to whichever program is currently bound, so the caller
     * must bind id() before setting uniforms.
     */
    void i(String name, int value) {
        int location = loc(name);
        if (location >= 0) {
            GL20C.glUniform1i(location, value);
        }
    }

    void f(String name, float value) {
        int location = loc(name);
        if (location >= 0) {
            GL20C.glUniform1f(location, value);
        }
    }

    void vec2(String name, float x, float y) {
        int location = loc(name);
        if (location >= 0) {
            GL20C.glUniform2f(location, x, y);
        }
    }

    void vec3(String name, float x, float y, float z) {
        int location = loc(name);
        if (location >= 0) {
            GL20C.glUniform3f(location, x, y, z);
        }
    }

    void vec4(String name, float x, float y, float z, float w) {
        int location = loc(name);
        if (location >= 0) {
            GL20C.glUniform4f(location, x, y, z, w);
        }
    }

    void floats(String name, float[] values) {
        int location = loc(name);
        if (location >= 0) {
            // The uniform count is the array length; when the array is longer than the declared
            // GLSL array, GL rejects the call with an error.
            GL20C.glUniform1fv(location, values);
        }
    }

    void mat3(String name, Matrix3f matrix) {
        int location = loc(name);
        if (location < 0) {
            return;
        }
        // The float buffer comes from the thread-local stack and is released when the block ends,
        // so nothing is allocated on the heap per call.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            GL20C.glUniformMatrix3fv(location, false, matrix.get(stack.mallocFloat(9)));
        }
    }

    void mat4(String name, Matrix4fc matrix) {
        int location = loc(name);
        if (location < 0) {
            return;
        }
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // JOML writes the matrix in column-major order, which is why no transpose is
            // requested.
            GL20C.glUniformMatrix4fv(location, false, matrix.get(stack.mallocFloat(16)));
        }
    }
}
