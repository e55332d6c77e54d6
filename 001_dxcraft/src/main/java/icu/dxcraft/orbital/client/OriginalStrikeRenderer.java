/*
 * Draws a full-screen post effect over the world on the render thread, at a pixel count chosen by
 * OrbitalRenderBudget, and then composes it back at full resolution. accept checks and stores each
 * frame's pass name, 16 parameters and optional word array. render is the per-frame entry: it
 * either drops stale state or runs draw. draw copies the world colour, reduces colour and depth
 * into a smaller target, fills a 592-byte std140 uniform block, and runs the pass either
 * synchronously or through OrbitalAsyncStage. On the async path a back set of targets is filled
 * while the last completed front set is composed; all state is static and shared, and clear must
 * run on the render thread.
 */
package icu.dxcraft.orbital.client;

import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.Set;

import net.minecraft.class_1011;
import net.minecraft.class_10789;
import net.minecraft.class_11285;
import net.minecraft.class_243;
import net.minecraft.class_276;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_6367;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class OriginalStrikeRenderer {
    /**
     * Sampler and uniform block names shared by the pipeline builders and the bind calls in draw.
     * A pipeline declares DATA or HISTORY only when its fragment source text contains that name,
     * so the bind calls check getSamplers first.
     */
    private static final String SCENE = "_group_0_binding_0_fs";
    private static final String DEPTH = "_group_0_binding_1_fs";
    private static final String DATA = "_group_0_binding_5_fs";
    private static final String HISTORY = "_group_0_binding_17_fs";
    private static final String FRAME = "Frame_block_0Fragment";
    private static final Logger LOG = LoggerFactory.getLogger("dxorbital");
    private static final OrbitalPhaseClock clock = new OrbitalPhaseClock();
    /**
     * Whitelist checked by accept; any other pass name throws. Passes outside OFFSCREEN, such as
     * pass_fold, always take the synchronous path in draw.
     */
    private static final Set<String> PASSES = Set.of("strike", "pass_downfall", "pass_planetkiller",
        "pass_crystalbloom", "pass_sinkhole", "pass_payload_false", "pass_nuke_false", "pass_rod_false",
        "pass_supercell_false", "pass_hurricane_false", "pass_volcano_false", "pass_tsunami_false",
        "pass_skybreak_false", "pass_carpet_false", "pass_worldeater_false", "pass_fold");
    /**
     * Compiled pass pipelines by pass name. Only successful compiles are stored, and the map
     * survives both clear and resetConnection.
     */
    private static final Map<String, RenderPipeline> pipelines = new HashMap<>();
    /**
     * Last matrix given to captureProjection; draw does nothing until haveProjection is set.
     */
    private static final Matrix4f projection = new Matrix4f();
    /**
     * View and shader projection of the last submitted or drawn frame, written into the uniform
     * block as the previous frame once history is valid.
     */
    private static final Matrix4f previousView = new Matrix4f();
    private static final Matrix4f previousProjection = new Matrix4f();
    /**
     * scene holds a full-resolution copy of the world colour; history holds the work-size effect
     * of the previous frame, for passes that sample HISTORY.
     */
    private static class_6367 scene, history;
    /**
     * lowScene, effect and uniforms are the back set written each frame. frontLow, frontEffect and
     * frontUniforms hold the last set an async job completed, and draw swaps the two sets.
     */
    private static class_6367 lowScene, effect, frontLow, frontEffect;
    /**
     * frontNanos is the submit time of the job whose result is now in front; drawFront uses it to
     * enforce a 100 ms age limit.
     */
    private static class_11285 frontUniforms; private static long frontNanos;
    /**
     * jobNanos is the time of the latest submit. workerFps starts at 1000, so the budget is not
     * capped until a job duration has been measured.
     */
    private static long jobNanos; private static int workerFps = 1000;
    private static final Matrix4f frontView = new Matrix4f();
    private static class_243 frontCamera = class_243.field_1353;
    private static RenderPipeline downPipeline;
    private static RenderPipeline composePipeline;
    private static final OrbitalRenderBudget budget = new OrbitalRenderBudget();
    private static GpuTexture dataTexture;
    private static GpuTextureView dataView;
    private static ByteBuffer uploadBytes;
    private static class_11285 uniforms;
    /**
     * fastFrame receives a copy of the 592 bytes written to the uniform buffer and is handed to
     * submit. fastDisabled lists the passes whose submit failed, and it stays filled until
     * resetConnection.
     */
    private static OrbitalAsyncStage fastStage; private static final ByteBuffer fastFrame = ByteBuffer.allocateDirect(592).order(ByteOrder.nativeOrder()); private static final Set<String> fastDisabled = new HashSet<>();
    public static void warmTick(class_310 client) { OrbitalAsyncStage.reap(); if (fastStage != null) fastStage.cleanup(); }
    /**
     * Passes loaded as per-stage programs from shaders/fast; every FAST pass is also in OFFSCREEN,
     * the set of passes allowed to run async.
     */
    private static final Set<String> FAST = Set.of("pass_payload_false", "pass_nuke_false",
        "pass_rod_false", "pass_supercell_false", "pass_volcano_false", "pass_carpet_false");
    private static final Set<String> OFFSCREEN = Set.of("strike", "pass_downfall", "pass_planetkiller",
        "pass_crystalbloom", "pass_sinkhole", "pass_payload_false", "pass_nuke_false", "pass_rod_false",
        "pass_supercell_false", "pass_volcano_false", "pass_carpet_false");
    /**
     * Fragment program returned for the half stage of an offscreen pass outside FAST; it writes
     * zero to both outputs.
     */
    private static final String EMPTY_HALF = """
        #version 330
        #extension GL_ARB_separate_shader_objects : require
        layout(location=0)out vec4 colour;layout(location=1)out vec4 extra;void main(){colour=vec4(0);extra=vec4(0);}""";
    /**
     * Creates the async stage on first use, with a loader that maps a pass and a stage name to
     * GLSL source. Passes outside OFFSCREEN, and any source that uses sampler2DArray, throw
     * IOException. Example: pass_nuke_false with stage half reads
     * shaders/fast/pass_nuke_false-half.fsh; strike with stage half gets EMPTY_HALF, and strike
     * with any other stage reads shaders/post/strike.fsh.
     */
    private static OrbitalAsyncStage fast() {
        if (fastStage == null) fastStage = new OrbitalAsyncStage((pass, stage) -> {
            if (!OFFSCREEN.contains(pass))
                throw new IOException("Unsupported original offscreen program");
            if (!FAST.contains(pass) && stage.equals("half")) return EMPTY_HALF;
            String path = FAST.contains(pass) ? "shaders/fast/" + pass + "-" + stage + ".fsh" : "shaders/post/" + pass + ".fsh";
            try (var stream = class_310.method_1551().method_1478().open(id(path))) {
                String source = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
                if (source.contains("sampler2DArray"))
                    throw new IOException("Original atlas adapter is not admitted");
                return source;
            }
        });
        return fastStage;
    }

    /**
     * A value of -1 means no strike yet. failedEpoch records an epoch whose draw threw, so that
     * accept ignores the rest of its frames.
     */
    private static long epoch = -1;
    private static long sequence = -1;
    private static long failedEpoch = -1;
    private static String pass;
    private static String dimension;
    private static float[] params;
    private static int[] words;
    private static long received;
    private static boolean haveProjection;
    private static boolean historyValid;
    private static class_243 previousCamera = class_243.field_1353;
    private static long drawnFrames;

    private OriginalStrikeRenderer() {
    }

    private static class_2960 id(String path) {
        return class_2960.method_60655("dxorbital", path);
    }

    /**
     * Takes one frame on the render thread. Frames are ordered by epoch, then by sequence within
     * an epoch. With epoch 5 and sequence 10 stored, (5, 10) and (4, 99) are ignored and (5, 11)
     * is stored, while (6, 0) first clears all GPU state and resets the budget.
     */
    public static void accept(long epoch, long sequence, String dimension, String pass, float[] params, int[] words) {
        RenderSystem.assertOnRenderThread();
        // Bounds are exactly 16 parameters, at most 262,144 words and a dimension name of at most
        // 128 chars; breaking them throws instead of dropping the frame.
        if (!PASSES.contains(pass) || params.length != 16 || words != null && words.length > 262_144
            || dimension.length() > 128) {
            throw new IllegalArgumentException("Original orbital frame bound");
        }
        for (float value : params) {
            if (!Float.isFinite(value)) {
                throw new IllegalArgumentException("Nonfinite original shader parameter");
            }
        }
        // Frames of a failed epoch are dropped silently until a new epoch arrives, which also
        // resets failedEpoch.
        if (epoch == failedEpoch || epoch < OriginalStrikeRenderer.epoch
            || epoch == OriginalStrikeRenderer.epoch && sequence <= OriginalStrikeRenderer.sequence) {
            return;
        }
        if (epoch != OriginalStrikeRenderer.epoch) {
            clear();
            budget.reset();
            OriginalStrikeRenderer.epoch = epoch;
            failedEpoch = -1;
        }
        OriginalStrikeRenderer.sequence = sequence;
        OriginalStrikeRenderer.dimension = dimension;
        OriginalStrikeRenderer.pass = pass;
        OriginalStrikeRenderer.params = params.clone();
        OriginalStrikeRenderer.received = System.nanoTime();
        // params[3] feeds OrbitalPhaseClock, and draw replaces that slot with the clock's sample.
        clock.accept(epoch, params[3], OriginalStrikeRenderer.received);
        // A null words array keeps any words still waiting for upload; if none are waiting,
        // uploadData leaves the existing data texture as it is.
        if (words != null) {
            OriginalStrikeRenderer.words = words.clone();
        }
    }

    public static void captureProjection(Matrix4f matrix) {
        projection.set(matrix);
        haveProjection = true;
    }

    /**
     * Full reset for a new connection. Besides clear, it closes the async stage, allows async work
     * again for every pass and forgets the projection, so draw waits for a new captureProjection.
     */
    public static void resetConnection() {
        clear();
        if (fastStage != null) { fastStage.close(); fastStage = null; }
        fastDisabled.clear();
        epoch = -1;
        failedEpoch = -1;
        haveProjection = false;
        clock.reset();
    }

    /**
     * Closes the view before the texture it was created from.
     */
    private static void releaseData() {
        if (dataView != null) {
            dataView.close();
        }
        if (dataTexture != null) {
            dataTexture.close();
        }
        dataView = null;
        dataTexture = null;
        uploadBytes = null;
    }

    /**
     * Drops the current strike and every GPU target. The resources are captured into locals first
     * because the fields are nulled afterwards. If an async stage exists, the release goes through
     * its defer, since these textures may have been passed to submit; otherwise it runs at once.
     * epoch is kept and sequence returns to -1, so a later frame of the same epoch with sequence 0
     * or above is accepted.
     */
    public static void clear() {
        RenderSystem.assertOnRenderThread();
        params = null;
        words = null;
        pass = null;
        dimension = null;
        sequence = -1;
        historyValid = false;
        var staleScene = scene; var staleHistory = history;
        var staleLow = lowScene; var staleEffect = effect; var staleUniforms = uniforms;
        var staleFrontLow = frontLow; var staleFrontEffect = frontEffect;
        var staleFrontUniforms = frontUniforms;
        var staleDataView = dataView; var staleData = dataTexture;
        Runnable release = () -> {
            if (staleDataView != null) staleDataView.close();
            if (staleData != null) staleData.close();
            for (var target : new class_6367[]{staleScene, staleHistory, staleLow, staleEffect, staleFrontLow, staleFrontEffect})
                if (target != null) target.method_1238();
            if (staleUniforms != null) staleUniforms.close();
            if (staleFrontUniforms != null) staleFrontUniforms.close();
        };
        if (fastStage != null) { fastStage.defer(release); fastStage.forget(); } else release.run();
        frontEffect = null;
        frontLow = null; effect = null; lowScene = null; history = null; scene = null;
        frontUniforms = null; uniforms = null; frontNanos = 0; dataView = null; dataTexture = null;
        uploadBytes = null;
    }

    /**
     * Returns the cached pipeline for a pass, or builds it from shaders/post/<pass>.fsh with the
     * shared post/strike vertex shader. A read or compile failure throws, and because nothing is
     * cached the next call tries again.
     */
    private static RenderPipeline pipeline(String pass) throws IOException {
        RenderPipeline cached = pipelines.get(pass);
        if (cached != null) {
            return cached;
        }
        String fragment;
        try (var stream = class_310.method_1551().method_1478().open(id("shaders/post/" + pass + ".fsh"))) {
            fragment = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
        if (fragment.contains("sampler2DArray")) {
            throw new IllegalStateException("Original block atlas adapter required for " + pass);
        }
        var builder = RenderPipeline.builder()
            .withLocation(id("pipeline/" + pass))
            .withVertexShader(id("post/strike"))
            .withFragmentShader(id("post/" + pass))
            .withVertexFormat(class_290.field_60033, VertexFormat.class_5596.field_27379)
            .withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
            .withDepthWrite(false)
            .withCull(false)
            .withoutBlend()
            .withUniform(FRAME, class_10789.field_60031)
            .withSampler(SCENE)
            .withSampler(DEPTH);
        // Optional samplers are declared only when the source text names them, using a plain
        // substring test.
        if (fragment.contains(DATA)) {
            builder.withSampler(DATA);
        }
        if (fragment.contains(HISTORY)) {
            builder.withSampler(HISTORY);
        }
        var pipeline = builder.build();
        // Precompiling here turns a shader error into an exception; render catches it and marks
        // the epoch failed.
        if (!RenderSystem.getDevice().precompilePipeline(pipeline).isValid()) {
            throw new IllegalStateException("Original shader failed to compile: " + pass);
        }
        pipelines.put(pass, pipeline);
        return pipeline;
    }

    /**
     * Packs the pending words into an RGBA8 texture 4096 texels wide, one little-endian int per
     * texel, with the word count in the first texel. With no pending words and an existing texture
     * it does nothing. With no words and no texture it uploads a table holding only a zero count.
     */
    private static void uploadData() {
        if (words == null && dataView != null) {
            return;
        }
        int[] values = words == null ? new int[0] : words;
        // The words are consumed, so a later frame without words does not upload again.
        words = null;
        // The +1 reserves the count texel. 4095 words fit in one row, while 4096 and 5000 words
        // both need two rows (32,768 bytes), and the 262,144-word limit gives 65 rows.
        int rowCount = Math.max(1, (values.length + 1 + 4095) / 4096);
        int byteCount = 4096 * rowCount * 4;
        // The texture is rebuilt only when the row count changes.
        if (dataTexture == null || dataTexture.getHeight(0) != rowCount) {
            releaseData();
            dataTexture = RenderSystem.getDevice().createTexture("Orbital original words", 5,
                    TextureFormat.RGBA8, 4096, rowCount, 1, 1);
            dataView = RenderSystem.getDevice().createTextureView(dataTexture);
        }
        if (uploadBytes == null || uploadBytes.capacity() != byteCount) {
            uploadBytes = ByteBuffer.allocateDirect(byteCount).order(ByteOrder.LITTLE_ENDIAN);
        }
        uploadBytes.clear();
        uploadBytes.putInt(values.length);
        for (int value : values) {
            uploadBytes.putInt(value);
        }
        // Zero-fills the rest of the last row, so no bytes from an earlier upload remain.
        while (uploadBytes.remaining() >= Long.BYTES) {
            uploadBytes.putLong(0);
        }
        while (uploadBytes.hasRemaining()) {
            uploadBytes.put((byte) 0);
        }
        uploadBytes.flip();
        RenderSystem.getDevice().createCommandEncoder().writeToTexture(dataTexture,
                uploadBytes, class_1011.class_1012.field_4997, 0, 0, 0, 0, 4096, rowCount);
    }

    /**
     * Per-frame entry. The strike is cleared when there is no world, when the string of the
     * world's method_27983().method_29177() differs from dimension, or when no frame has arrived
     * for over 2 seconds. Any exception from draw marks the epoch failed, so accept ignores the
     * rest of that strike, and releases its resources.
     */
    public static void render() {
        if (params == null) {
            return;
        }
        var client = class_310.method_1551();
        if (client.field_1687 == null || !client.field_1687.method_27983().method_29177().toString().equals(dimension)
            || System.nanoTime() - received > 2_000_000_000L) {
            clear();
            return;
        }
        try {
            draw();
        } catch (Exception exception) {
            failedEpoch = epoch;
            LOG.error("Original Orbital effect stopped for this strike", exception);
            clear();
        }
    }

    /**
     * Builds the two helper pipelines once and caches them. The down pipeline writes lowScene with
     * an LEQUAL depth test and depth writes. The compose pipeline reads the Frame block and the
     * low and effect targets, with no depth testing.
     */
    private static RenderPipeline budgetPipeline(boolean down) {
        var cached = down ? downPipeline : composePipeline;
        if (cached != null) return cached;
        var builder = RenderPipeline.builder()
            .withLocation(id("pipeline/budget-" + (down ? "down" : "compose")))
            .withVertexShader(id("post/budget"))
            .withFragmentShader(id("post/budget-" + (down ? "down" : "compose")))
            .withVertexFormat(class_290.field_60033, VertexFormat.class_5596.field_27379)
            .withDepthTestFunction(down ? DepthTestFunction.LEQUAL_DEPTH_TEST : DepthTestFunction.NO_DEPTH_TEST)
            .withDepthWrite(down).withCull(false).withoutBlend()
            .withSampler("BudgetScene").withSampler("BudgetDepth");
        if (!down) builder.withUniform(FRAME, class_10789.field_60031)
            .withSampler("BudgetBase").withSampler("BudgetEffect").withSampler("BudgetLowDepth");
        var pipeline = builder.build();
        if (!RenderSystem.getDevice().precompilePipeline(pipeline).isValid())
            throw new IllegalStateException("Orbital render budget shader failed");
        if (down) downPipeline = pipeline; else composePipeline = pipeline;
        return pipeline;
    }

    /**
     * Renders one frame of the effect, and the order matters. The world colour is copied to scene
     * before anything writes the world. lowScene gets reduced colour and depth before the effect
     * reads it. history is updated only after compose, so the effect reads the previous frame.
     */
    private static void draw() throws Exception {
        var client = class_310.method_1551();
        var world = client.method_1522();
        if (!haveProjection || world.field_1482 <= 0 || world.field_1481 <= 0
            || world.method_71640() == null) return;
        // On the async path, a finished job's back set becomes the front set by swapping, so the
        // old front buffers are reused for the next job. The front camera and view take the values
        // stored at submit time.
        if (fastStage != null) {
            fastStage.check();
            if (fastStage.completed()) {
                var oldLow = frontLow; frontLow = lowScene; lowScene = oldLow;
                var oldEffect = frontEffect; frontEffect = effect; effect = oldEffect;
                var oldUniforms = frontUniforms; frontUniforms = uniforms; uniforms = oldUniforms;
                frontCamera = previousCamera; frontView.set(previousView); frontNanos = jobNanos;
                // Worker rate comes from the last job's duration, clamped to 1..1000: a 20 ms job
                // gives 50.
                workerFps = (int) Math.max(1.0, Math.min(1000.0, 1E9 / Math.max(1L, fastStage.durationNanos())));
                // History is refreshed from the completed effect only when the sizes match;
                // otherwise the copy is skipped and historyValid is left unchanged.
                if (frontEffect != null && history != null && frontEffect.field_1482 == history.field_1482
                    && frontEffect.field_1481 == history.field_1481) {
                    RenderSystem.getDevice().createCommandEncoder()
                        .copyTextureToTexture(frontEffect.method_30277(), history.method_30277(),
                            0, 0, 0, 0, 0, frontEffect.field_1482, frontEffect.field_1481);
                    historyValid = true;
                }
                fastStage.forget();
            }
            // While a job is still running no new work is started, and the last front result is
            // composed instead.
            if (fastStage.busy()) { drawFront(world); return; }
        }
        // For offscreen passes the rate handed to the budget is the smaller of method_47599 and
        // workerFps, so a slow worker lowers the work size.
        var size = budget.size(world.field_1482, world.field_1481,
            OFFSCREEN.contains(pass) ? Math.min(client.method_47599(), workerFps) : client.method_47599(),
            client.field_1690.method_42524().method_41753(), System.nanoTime());
        int workWidth = size.width();
        int workHeight = size.height();
        // async selects the offscreen worker path. pipeline stays null on that path and is loaded
        // only if submit fails.
        boolean async = OFFSCREEN.contains(pass) && OrbitalFastStage.asynchronous() && !fastDisabled.contains(pass);
        var pipeline = async ? null : pipeline(pass);
        // Both budget pipelines are built here, so a compile failure throws before any pass is
        // recorded.
        var down = budgetPipeline(true);
        budgetPipeline(false);
        uploadData();
        var encoder = RenderSystem.getDevice().createCommandEncoder();
        // scene follows the world size. lowScene, effect and history follow the budget size and
        // are rebuilt together, which invalidates history.
        if (scene == null || scene.field_1482 != world.field_1482 || scene.field_1481 != world.field_1481) {
            if (scene != null) scene.method_1238();
            scene = new class_6367("Orbital untouched world", world.field_1482, world.field_1481, false);
        }
        if (lowScene == null || lowScene.field_1482 != workWidth || lowScene.field_1481 != workHeight) {
            if (lowScene != null) lowScene.method_1238();
            if (effect != null) effect.method_1238();
            if (history != null) history.method_1238();
            lowScene = new class_6367("Orbital bounded scene and depth", workWidth, workHeight, true);
            effect = new class_6367("Orbital bounded effect", workWidth, workHeight, false);
            history = new class_6367("Orbital bounded history", workWidth, workHeight, false);
            historyValid = false;
        }
        encoder.copyTextureToTexture(world.method_30277(), scene.method_30277(), 0, 0, 0, 0, 0,
            world.field_1482, world.field_1481);
        var nearest = RenderSystem.getSamplerCache().method_75294(FilterMode.NEAREST);
        var linear = RenderSystem.getSamplerCache().method_75294(FilterMode.LINEAR);
        // Fills lowScene at the work size from the full-size colour copy and the world depth.
        // Depth is cleared to 1 first, so the LEQUAL test accepts every depth the shader writes up
        // to 1.
        try (var renderPass = encoder.createRenderPass(() -> "Orbital conservative depth reduction", lowScene.method_71639(),
                OptionalInt.empty(), lowScene.method_71640(), OptionalDouble.of(1))) {
            renderPass.setPipeline(down);
            RenderSystem.bindDefaultUniforms(renderPass);
            renderPass.bindTexture("BudgetScene", scene.method_71639(), nearest);
            renderPass.bindTexture("BudgetDepth", world.method_71640(), nearest);
            renderPass.draw(0, 3);
        }
        // Without a valid history, the reduced scene is copied in, so a shader sampling HISTORY
        // reads this frame rather than older contents.
        if (!historyValid) encoder.copyTextureToTexture(lowScene.method_30277(), history.method_30277(),
            0, 0, 0, 0, 0, workWidth, workHeight);
        // The Frame buffer is 592 bytes, exactly the std140 block written below. That is four mat4
        // (256), seven vec4 (112), four parameter vec4 (64), the remainder vec4 (16), two mat4
        // (128) and one last vec4 (16).
        if (uniforms == null) uniforms = new class_11285(() -> "Orbital original Frame", 130, 592);
        else if (async) uniforms.method_71121();
        var camera = client.field_1773.method_19418();
        var cameraPosition = camera.method_71156();
        var view = new Matrix4f().rotation(camera.method_23767().conjugate(new Quaternionf()));
        // Remaps clip depth so that z' = 0.5w − 0.5z: NDC depth −1 becomes 1 and +1 becomes 0.
        var projectionForShader = new Matrix4f().m22(-0.5f).m32(0.5f).mul(projection);
        var inverseView = new Matrix4f(view).invert();
        var inverseProjection = new Matrix4f(projectionForShader).invert();
        float width = workWidth;
        float height = workHeight;
        // Takes the time of day modulo 24000 as a fraction; 6000 gives 0.25 and a sun angle of
        // π/2.
        float dayTime = (client.field_1687.method_8532() % 24000L) / 24000F;
        float sunAngle = (float) (dayTime * Math.PI * 2);
        float[] animation = params.clone();
        // Slot 3 comes from the phase clock rather than the received parameter, so it is sampled
        // at draw time.
        animation[3] = clock.sample(System.nanoTime());
        try (var map = encoder.mapBuffer(uniforms.method_71119(), false, true)) {
            var std = Std140Builder.intoBuffer(map.data());
            // Width and height are the work size, followed by their reciprocals for texel steps:
            // 960 by 540 gives 1/960 and 1/540. The last float of the vec4 just before the
            // parameters is 2·atan(1/m11), the vertical field of view of a standard perspective
            // matrix.
            std.putMat4f(view).putMat4f(projectionForShader).putMat4f(inverseView)
                .putMat4f(inverseProjection)
                .putVec4((float) cameraPosition.field_1352, (float) cameraPosition.field_1351,
                    (float) cameraPosition.field_1350, 0)
                .putVec4(width, height, 1 / width, 1 / height)
                .putVec4((float) (System.nanoTime() / 1_000_000_000.0), 0, dayTime, 0)
                .putVec4((float) Math.cos(sunAngle), (float) Math.sin(sunAngle), 0, sunAngle)
                .putVec4(0.47f, 0.65f, 1.0f, 1.0f).putVec4(0.75f, 0.82f, 0.95f, 1.0f)
                .putVec4(0.05f, client.field_1773.method_32796(),
                    client.field_1690.method_38521() * 16, (float) (2 * Math.atan(1 / projection.m11())));
            // Writes the 16 parameters as four vec4, with slot 3 already replaced.
            for (int group = 0; group < 4; group++)
                std.putVec4(animation[group * 4], animation[group * 4 + 1],
                    animation[group * 4 + 2], animation[group * 4 + 3]);
            // Precision lost when the camera position is narrowed to float
            std.putVec4((float) (cameraPosition.field_1352 - (float) cameraPosition.field_1352),
                    (float) (cameraPosition.field_1351 - (float) cameraPosition.field_1351),
                    (float) (cameraPosition.field_1350 - (float) cameraPosition.field_1350), 0)
                    .putMat4f(historyValid ? previousView : view)
                    .putMat4f(historyValid ? previousProjection : projectionForShader)
                    .putVec4((float) previousCamera.field_1352, (float) previousCamera.field_1351,
                        (float) previousCamera.field_1350, historyValid ? 1 : 0);
            // When history is invalid, the block repeats the current view and projection as the
            // previous ones and sets the final flag to 0. On the async path the mapped bytes are
            // read through a duplicate, which leaves the mapping's own position untouched, and
            // copied into fastFrame.
            if (async) { fastFrame.clear(); var slice = map.data().duplicate();
                slice.position(0).limit(592); fastFrame.put(slice).flip(); }
        }
        // Async submit hands over the work-size targets, the data texture and the Frame bytes. The
        // view, projection and camera recorded here become the front values when the job
        // completes. If submit throws, the pass is kept off the async path until resetConnection,
        // and this frame falls through to the synchronous pass.
        if (async) try { fast().submit(pass, workWidth, workHeight, lowScene.method_30277(),
                lowScene.method_30278(), dataTexture, effect.method_30277(),
                history.method_30277(), fastFrame); previousView.set(view);
                previousProjection.set(projectionForShader); previousCamera = cameraPosition;
                jobNanos = System.nanoTime(); drawFront(world); return;
            } catch (Exception exception) { fastDisabled.add(pass); LOG.warn(
                "Original offscreen renderer unavailable for {}; existing bounded renderer retained",
                pass, exception); pipeline = pipeline(pass); async = false; }
        // The synchronous pass runs the pass pipeline into effect at the work size.
        if (!async) try (var renderPass = encoder.createRenderPass(() -> "Original Orbital at bounded pixel count",
                effect.method_71639(), OptionalInt.empty())) {
            renderPass.setPipeline(pipeline);
            RenderSystem.bindDefaultUniforms(renderPass);
            renderPass.setUniform(FRAME, uniforms.method_71119());
            renderPass.bindTexture(SCENE, lowScene.method_71639(), linear);
            renderPass.bindTexture(DEPTH, lowScene.method_71640(), nearest);
            // Optional samplers are bound only when the pipeline declared them.
            if (pipeline.getSamplers().contains(DATA)) renderPass.bindTexture(DATA, dataView, nearest);
            if (pipeline.getSamplers().contains(HISTORY)) renderPass.bindTexture(HISTORY, history.method_71639(), linear);
            renderPass.draw(0, 3);
        }
        // Composes this frame, then stores its effect as history for the next frame.
        compose(world, lowScene, effect, uniforms);
        encoder.copyTextureToTexture(effect.method_30277(), history.method_30277(),
            0, 0, 0, 0, 0, workWidth, workHeight);
        previousView.set(view); previousProjection.set(projectionForShader); previousCamera = cameraPosition;
        historyValid = true;
        uniforms.method_71121();
        drawnFrames++;
    }

    /**
     * Composes the last completed async result into the world, but only under three conditions. It
     * must have been submitted no more than 100 ms ago, the camera's method_1025 against
     * frontCamera must be at most 0.0625, and every view matrix element must be within 0.06 of
     * frontView. Otherwise the effect is not drawn this frame.
     */
    private static void drawFront(class_276 world) {
        var client = class_310.method_1551();
        if (frontLow == null || frontEffect == null || frontUniforms == null
            || System.nanoTime() - frontNanos > 100_000_000L) return;
        var camera = client.field_1773.method_19418();
        if (camera.method_71156().method_1025(frontCamera) > 0.0625) return;
        var currentView = new Matrix4f().rotation(camera.method_23767().conjugate(new Quaternionf()));
        if (!currentView.equals(frontView, 0.06f)) return;
        // compose reads scene, so the copy is refreshed here as well.
        if (scene == null || scene.field_1482 != world.field_1482 || scene.field_1481 != world.field_1481) {
            if (scene != null) scene.method_1238();
            scene = new class_6367("Orbital untouched world", world.field_1482, world.field_1481, false);
        }
        RenderSystem.getDevice().createCommandEncoder().copyTextureToTexture(
            world.method_30277(), scene.method_30277(), 0, 0, 0, 0, 0, world.field_1482, world.field_1481);
        compose(world, frontLow, frontEffect, frontUniforms); drawnFrames++;
    }

    /**
     * Writes the world colour attachment at full resolution from the scene copy, the world depth,
     * and the low-resolution base, depth and effect. scene must already hold this frame's world
     * colour, because this pass writes the same world target.
     */
    private static void compose(class_276 world, class_6367 low,
                                class_6367 effectTarget, class_11285 buffer) {
        var encoder = RenderSystem.getDevice().createCommandEncoder();
        var pipeline = budgetPipeline(false);
        var nearest = RenderSystem.getSamplerCache().method_75294(FilterMode.NEAREST);
        try (var renderPass = encoder.createRenderPass(() -> "Orbital depth-aware full-resolution world",
                world.method_71639(), OptionalInt.empty())) {
            renderPass.setPipeline(pipeline);
            RenderSystem.bindDefaultUniforms(renderPass);
            renderPass.setUniform(FRAME, buffer.method_71119());
            renderPass.bindTexture("BudgetScene", scene.method_71639(), nearest);
            renderPass.bindTexture("BudgetDepth", world.method_71640(), nearest);
            renderPass.bindTexture("BudgetBase", low.method_71639(), nearest);
            renderPass.bindTexture("BudgetEffect", effectTarget.method_71639(), nearest);
            renderPass.bindTexture("BudgetLowDepth", low.method_71640(), nearest);
            renderPass.draw(0, 3);
        }
    }

    /**
     * Counts every compose, from both the synchronous path and drawFront.
     */
    public static long drawnFrames() {
        return drawnFrames;
    }
}
