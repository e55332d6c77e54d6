/*
 * Renders levitite section meshes as tessellated patches into the framebuffer from
 * mc.method_1522(), driven by onStage, which is called for each Veil render stage. onStage spots a
 * new frame when the stage ordinal stops rising and clears its one-shot flags. It keeps the
 * program loaded for the current resource manager, then calls draw once for the depth-tested pass
 * and once for the layered pass. draw sorts the sections from LevititeMeshes into a live-world
 * list and per-sublevel lists, captures GL state, and sets shared uniforms and samplers. It then
 * hands each list to drawWorldSections, drawSubSections or drawFakeSublevel, which all end in
 * drawSection. Fog values reach commonUniforms through captureFog, and all state is static and
 * shared between calls.
 */
package icu.dxcraft.aero.levitite;

import com.mojang.blaze3d.opengl.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.render.dynamic_shade.SableDynamicDirectionalShading;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import foundry.veil.api.event.VeilRenderLevelStageEvent;

import icu.dxcraft.aero.levitite.mixin.GlCommandEncoderAccessor;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1059;
import net.minecraft.class_1060;
import net.minecraft.class_10865;
import net.minecraft.class_10868;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_276;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3300;
import net.minecraft.class_4184;
import net.minecraft.class_4604;
import net.minecraft.class_631;
import net.minecraft.class_638;
import net.minecraft.class_9779;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Quaternionf;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL12C;
import org.lwjgl.opengl.GL13C;
import org.lwjgl.opengl.GL14C;
import org.lwjgl.opengl.GL15C;
import org.lwjgl.opengl.GL20C;
import org.lwjgl.opengl.GL30C;
import org.lwjgl.opengl.GL33C;
import org.lwjgl.opengl.GL40C;

/**
 * Draws the levitite sections with a tessellation program, in two passes per frame:
 * <ul>
 *   <li><b>Main pass</b> — runs at the first of the stages {@code AFTER_BLOCK_ENTITIES},
 *       {@code AFTER_TRANSLUCENT_BLOCKS}, {@code AFTER_PARTICLES}, {@code AFTER_WEATHER}
 *       or {@code AFTER_LEVEL} that arrives. Depth-tested, depth-writing and culled;
 *       live-world sections and sublevel sections are drawn at layer 0.</li>
 *   <li><b>Ghost pass</b> — runs at {@code AFTER_WEATHER} or {@code AFTER_LEVEL}. Without
 *       depth test, depth writes or culling, it draws the sublevels that need layers at
 *       {@code layerIndex} 1 and -1.</li>
 *   <li><b>Fake sublevel</b> ({@link #debugFakeSublevel}) — live-world sections are drawn
 *       through the sublevel path with a fixed motion, for testing.</li>
 * </ul>
 * GL state touched here is captured before and restored after each pass.
 */
public final class LevititeRenderer {

    /**
     * Private, so the class is used only through its static members.
     */
    private LevititeRenderer() {
    }

    /**
     * Bound to texture unit 1 with the repeating sampler and read through the program's Noise
     * uniform.
     */
    private static final class_2960 NOISE = class_2960.method_60655("aeronautics", "textures/special/noise_composed.png");

    /**
     * Single shared program, loaded in onStage and loaded again whenever the resource manager
     * instance changes.
     */
    private static final LevititeProgram PROGRAM = new LevititeProgram();

    /**
     * Resource manager the program was last loaded for, compared by identity, so a new instance
     * triggers PROGRAM.load again.
     */
    private static class_3300 loadedFor;
    /**
     * Set when loading fails or a draw throws; after that onStage returns early, and nothing in
     * this class clears it.
     */
    private static boolean failed;

    /**
     * When set, onStage returns before updating meshes or drawing, though the stage bookkeeping
     * above the check still advances.
     */
    public static volatile boolean debugDisabled;
    /**
     * Pushes every fog range to infinity, so the levitite is drawn without fog.
     */
    public static volatile boolean debugNoFog;
    /**
     * Draws the live-world sections as a staged sublevel (through {@link #drawPose}, with
     * {@code layerIndex} stepping in the ghost pass) so the sublevel path can be seen without
     * a real sublevel.
     */
    public static volatile boolean debugFakeSublevel;
    /** Velocity of the fake sublevel along x and z. */
    public static volatile double debugFakeVx = 0.5;
    /**
     * Both velocity fields are read on every fake draw, so a change takes effect on the next pass.
     */
    public static volatile double debugFakeVz = 0.0;

    /**
     * Ordinal of the last stage whose callback arrived; {@code Integer.MAX_VALUE} before the
     * first one.
     */
    private static int lastStage = Integer.MAX_VALUE;
    /**
     * One-shots, cleared when the stage ordinal does not increase, i.e. when a new frame
     * starts.
     */
    private static boolean mainDone;
    /**
     * Each flag is set just before its draw call, so a pass counts as done for the frame even if
     * draw returned early with nothing to draw.
     */
    private static boolean ghostsDone;

    /** One sampler object per texture mode. */
    private static int samplerAtlas;
    /**
     * Sampler ids are created lazily in bindTextures; zero means not created yet.
     */
    private static int samplerLinearClamp;
    private static int samplerNoise;
    /** Binding 3: nearest, clamped, without compare mode. */
    private static int samplerDepth;

    // -- Fog, as handed to captureFog: colour plus environmental and render-distance ranges.
    static final Vector4f FOG_COLOR = new Vector4f(0, 0, 0, 0);
    /**
     * Ranges start at Float.MAX_VALUE, so until the first captureFog every fog uniform is the
     * largest float.
     */
    static float fogEnvStart = Float.MAX_VALUE, fogEnvEnd = Float.MAX_VALUE;
    static float fogRdStart = Float.MAX_VALUE, fogRdEnd = Float.MAX_VALUE;

    /**
     * set copies the caller's components into FOG_COLOR rather than keeping its reference, so the
     * caller may reuse its vector; the values are read by commonUniforms on the next pass.
     */
    public static void captureFog(Vector4f color, float envStart, float envEnd, float rdStart, float rdEnd) {
        FOG_COLOR.set(color);
        fogEnvStart = envStart; fogEnvEnd = envEnd; fogRdStart = rdStart; fogRdEnd = rdEnd;
    }

    /**
     * Whether a section gets dynamic directional shading: only when it belongs to a sublevel
     * and Sable's dynamic directional shading is enabled.
     */
    static boolean dynamicShadeFor(class_638 level, LevititeMeshes.Section section) {
        // The sublevel lookup decides first; the Sable shading switch matters only for sections
        // that belong to a sublevel.
        return plotSubLevel(level, section) != null && SableDynamicDirectionalShading.isEnabled();
    }

    /** The sublevel a section's plot belongs to, or null (live terrain). */
    private static ClientSubLevel plotSubLevel(class_638 level, LevititeMeshes.Section s) {
        // With no container for this level there are no sublevels, so every section counts as live
        // terrain.
        ClientSubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) return null;
        // Looked up by the section's chunk column, so every section in the same chunk column maps
        // to the same sublevel or to none.
        LevelPlot plot = container.getPlot(s.chunkX(), s.chunkZ());
        // Cast through Object so the compiler accepts the conversion to ClientSubLevel whatever
        // getSubLevel declares.
        return plot == null ? null : (ClientSubLevel) (Object) plot.getSubLevel();
    }

    /**
     * Called for every render stage, with matrices, camera and frustum for the current frame; it
     * decides which passes are due and runs at most one main and one ghost pass per frame.
     */
    public static void onStage(VeilRenderLevelStageEvent.Stage stage, Matrix4fc modelView,
                               Matrix4fc projection, class_9779 deltaTracker,
                               class_4184 camera, class_4604 frustum) {
        int ord = stage.ordinal();
        // A stage ordinal no higher than the previous one starts a new frame: ordinals 3, 7, 9
        // then 3 again reset both flags at the second 3. The same stage arriving twice in a row
        // also resets them, and the first call ever compares against Integer.MAX_VALUE and resets.
        if (ord <= lastStage) {
            mainDone = false;
            ghostsDone = false;
        }
        lastStage = ord;
        // The main pass takes the first listed stage that arrives in a frame, and mainDone blocks
        // the rest. If AFTER_WEATHER comes first, both passes run in the same call, main first.
        boolean doMain = !mainDone && (stage == VeilRenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES
                || stage == VeilRenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS
                || stage == VeilRenderLevelStageEvent.Stage.AFTER_PARTICLES
                || stage == VeilRenderLevelStageEvent.Stage.AFTER_WEATHER
                || stage == VeilRenderLevelStageEvent.Stage.AFTER_LEVEL);
        // The ghost pass runs only at the late stages.
        boolean doGhosts = !ghostsDone && (stage == VeilRenderLevelStageEvent.Stage.AFTER_WEATHER
                || stage == VeilRenderLevelStageEvent.Stage.AFTER_LEVEL);
        // Checked before anything else, so stages with no pass due cost no mesh update.
        if (!doMain && !doGhosts) return;
        if (debugDisabled) return;
        class_310 mc = class_310.method_1551();
        class_638 world = mc.field_1687;
        // A missing level or an earlier failure stops here, before meshes are updated.
        if (world == null || failed) return;

        // Meshes are updated before the tessellation and Iris checks, so they stay current even
        // while nothing is drawn.
        LevititeMeshes.update(world, 2_000_000L);

        if (!LevititeProgram.tessellationSupported()) return;

        // Nothing is drawn while an Iris shader pack is in use.
        if (irisShaderPackInUse()) return;

        // Keyed by the resource-manager instance: the program is reloaded whenever it changes.
        if (loadedFor != mc.method_1478()) {
            loadedFor = mc.method_1478();
            // A failed load is final: failed makes onStage return at the earlier check, so no
            // later resource manager triggers another load.
            if (!PROGRAM.load(loadedFor)) {
                failed = true;
                return;
            }
        }
        // A program with id 0 draws nothing, but failed stays false and the check repeats each
        // stage.
        if (PROGRAM.id() == 0) return;

        // Any throwable from either pass turns off drawing for the session; draw's finally block
        // has already restored GL state by the time this catch runs.
        try {
            if (doMain) { mainDone = true; draw(mc, world, modelView, projection, deltaTracker, camera, frustum, false); }
            if (doGhosts) { ghostsDone = true; draw(mc, world, modelView, projection, deltaTracker, camera, frustum, true); }
        } catch (Throwable t) {
            failed = true;
            LevititeProgram.LOG.error("[dxaero_levitite] render failed, levitite overlay disabled for this session", t);
        }
    }

    /**
     * One pass: layeredPass false is the depth-tested main pass, true is the ghost pass. It
     * returns before touching GL when no section qualifies.
     */
    private static void draw(class_310 mc, class_638 world, Matrix4fc modelView,
                             Matrix4fc projection, class_9779 deltaTracker,
                             class_4184 camera, class_4604 frustum, boolean layeredPass) {
        // -- Bucket sections. Live-world sections are frustum-culled; ones riding a sublevel
        //    draw under the sublevel's pose and are not culled.
        List<LevititeMeshes.Section> worldSections = new ArrayList<>();
        // IdentityHashMap keys sublevels by instance, so each sublevel object gets exactly one
        // list whatever its equals does.
        Map<ClientSubLevel, List<LevititeMeshes.Section>> subSections = new IdentityHashMap<>();
        class_631 chunks = world.method_2935();
        for (LevititeMeshes.Section s : LevititeMeshes.sections()) {
            // Sections with no vertices have nothing to submit.
            if (s.vertices == 0) continue;
            ClientSubLevel sub = plotSubLevel(world, s);
            if (sub == null) {
                // Live-world sections only take part in the layered pass as the fake sublevel.
                if (layeredPass && !debugFakeSublevel) continue;
                // When chunks.method_12123 rejects the section's chunk, the section is marked
                // dirty by its section coordinates and skipped for this pass.
                if (!chunks.method_12123(s.chunkX(), s.chunkZ())) {
                    LevititeMeshes.markDirty(SectionKey.x(s), SectionKey.y(s), SectionKey.z(s));
                    continue;
                }
                // Tests a 16-block box from the section origin: origin (32, 64, -16) gives the box
                // (32, 64, -16) to (48, 80, 0). Sections failing frustum.method_23093 are skipped.
                if (!frustum.method_23093(new class_238(s.originX, s.originY, s.originZ,
                        s.originX + 16, s.originY + 16, s.originZ + 16))) {
                    continue;
                }
                worldSections.add(s);
            } else {
                // Sections of a removed sublevel are skipped even while their meshes remain.
                if (sub.isRemoved()) continue;
                // In the layered pass a sublevel is drawn only while its motion needs layers.
                if (layeredPass && !LevititeMotion.get(sub).needsLayers()) continue;
                subSections.computeIfAbsent(sub, k -> new ArrayList<>()).add(s);
            }
        }
        // Nothing qualified, so GL state is left untouched.
        if (worldSections.isEmpty() && subSections.isEmpty()) return;

        class_276 fb = mc.method_1522();
        // Both attachments must be class_10868 instances; otherwise the pass draws nothing.
        if (!(fb.method_30277() instanceof class_10868 color)
                || !(fb.method_30278() instanceof class_10868 depth)) {
            return;
        }

        // Captured before any GL change; the finally block restores it even when a draw throws.
        GlState saved = GlState.capture();
        try {
            // Framebuffer id built from the colour attachment, the device's value and the depth
            // attachment; binding to GL_FRAMEBUFFER sets both the read and draw targets, which is
            // why GlState saves both.
            int fbo = color.method_68426(
                    ((class_10865) RenderSystem.getDevice()).method_68401(), depth);
            GlStateManager._glBindFramebuffer(GL30C.GL_FRAMEBUFFER, fbo);
            // The viewport spans fb.field_1482 by fb.field_1481, the same values passed to
            // ScreenSize.
            GlStateManager._viewport(0, 0, fb.field_1482, fb.field_1481);

            GlStateManager._glUseProgram(PROGRAM.id());
            bindTextures(mc, depth);
            commonUniforms(mc, world, modelView, projection, deltaTracker, fb.field_1482, fb.field_1481);
            // Each patch takes four consecutive vertices from the arrays drawSection submits.
            GL40C.glPatchParameteri(GL40C.GL_PATCH_VERTICES, 4);

            GlStateManager._enableBlend();
            // Colour uses plain alpha blending; alpha becomes srcA + dstA * (1 - srcA), so srcA
            // 0.5 over dstA 1 stays 1.
            GlStateManager._blendFuncSeparate(GL11C.GL_SRC_ALPHA, GL11C.GL_ONE_MINUS_SRC_ALPHA,
                    GL11C.GL_ONE, GL11C.GL_ONE_MINUS_SRC_ALPHA);
            GlStateManager._colorMask(true, true, true, true);

            // Camera position; section offsets are passed relative to it.
            class_243 cam = camera.method_71156();
            // Kept as doubles so world origins are subtracted at full precision before narrowing
            // to float.
            double camX = cam.field_1352;
            double camY = cam.field_1351;
            double camZ = cam.field_1350;

            // Partial tick, passed down to motion preparation for interpolation.
            float pt = deltaTracker.method_60637(true);
            if (!layeredPass) {
                // Pass 1: depth-tested, depth-writing and culled, at layer 0.
                GlStateManager._enableDepthTest();
                GlStateManager._depthFunc(GL11C.GL_LEQUAL);
                GlStateManager._depthMask(true);
                GlStateManager._enableCull();
                PROGRAM.i("layerIndex", 0);
                // With the fake sublevel on, live sections go through the sublevel path instead of
                // drawWorldSections.
                if (!worldSections.isEmpty() && debugFakeSublevel) {
                    drawFakeSublevel(worldSections, modelView, camX, camY, camZ, pt, false);
                } else {
                    drawWorldSections(worldSections, modelView, camX, camY, camZ);
                }
                for (var e : subSections.entrySet()) {
                    drawSubSections(e.getKey(), e.getValue(), modelView, camX, camY, camZ, pt, false);
                }
            } else {
                // Pass 2: no depth test, no depth writes, no culling; sublevels are drawn at
                // layers 1 and -1.
                GlStateManager._disableDepthTest();
                GlStateManager._depthMask(false);
                GlStateManager._disableCull();
                // Real sublevels are drawn before the fake one, each at layers 1 and -1.
                for (var e : subSections.entrySet()) {
                    drawSubSections(e.getKey(), e.getValue(), modelView, camX, camY, camZ, pt, true);
                }
                if (debugFakeSublevel && !worldSections.isEmpty()) {
                    drawFakeSublevel(worldSections, modelView, camX, camY, camZ, pt, true);
                }
                // drawPose leaves layerIndex at -1 after a layered draw, so it is set back to 0
                // here.
                PROGRAM.i("layerIndex", 0);
            }
        } finally {
            // Runs whether or not a draw threw, undoing the VAO and sampler bindings this pass
            // made.
            GL30C.glBindVertexArray(0);
            // Unbind our samplers so each unit samples with its texture's own parameters again.
            for (int i = 0; i < 4; i++) GL33C.glBindSampler(i, 0);
            saved.restore();
            // Clear the encoder's memo of the last pipeline and program so its next
            // setPipeline re-applies the full state.
            if (RenderSystem.getDevice().createCommandEncoder()
                    instanceof GlCommandEncoderAccessor enc) {
                enc.dxaero$setLastPipeline(null);
                enc.dxaero$setLastProgram(null);
            }
        }
    }

    /**
     * Draws live terrain with the unrotated camera model-view; each section is placed through
     * ChunkOffset relative to the camera.
     */
    private static void drawWorldSections(List<LevititeMeshes.Section> sections,
                                          Matrix4fc modelView,
                                          double camX, double camY, double camZ) {
        if (sections.isEmpty()) return;
        // Motion uniforms for live terrain are set once for the whole list, before the per-section
        // loop.
        LevititeMotion.prepareWorld(PROGRAM, camX, camY, camZ);
        PROGRAM.mat4("ModelViewMat", modelView);
        // Normal lighting is off and sky light is at full scale for live terrain.
        PROGRAM.f("SableEnableNormalLighting", 0f);
        PROGRAM.f("SableSkyLightScale", 1f);
        // Example: origin (32, 64, 0) with the camera at (40.5, 70, 3) gives ChunkOffset (-8.5,
        // -6, -3).
        for (LevititeMeshes.Section s : sections) {
            // Section origin relative to the camera.
            PROGRAM.vec3("ChunkOffset",
                    (float) (s.originX - camX),
                    (float) (s.originY - camY),
                    (float) (s.originZ - camZ));
            drawSection(s);
        }
    }

    private static void drawSubSections(ClientSubLevel sub, List<LevititeMeshes.Section> sections,
                                        Matrix4fc modelView,
                                        double camX, double camY, double camZ,
                                        float partialTick, boolean layered) {
        // Drawn under the sublevel's interpolated render pose.
        Pose3dc pose = sub.renderPose();
        // The sublevel's render pose supplies the shift, orientation, rotation point and scale.
        // Sky light is divided by 15, so 12 becomes 0.8.
        drawPose(LevititeMotion.get(sub), pose.position(), pose.orientation(),
                pose.rotationPoint(), pose.scale(), sub.getLatestSkyLightScale() / 15.0f,
                SableDynamicDirectionalShading.isEnabled(), sections,
                modelView, camX, camY, camZ, partialTick, layered);
    }

    /**
     * Draws sections under one pose: the model-view matrix is rotated by the orientation and
     * scaled, and each section is offset from the rotation point by the motion's prepared shift.
     */
    private static void drawPose(LevititeMotion motion, Vector3dc shift, Quaterniondc orientation,
                                 Vector3dc rotationPoint, Vector3dc scale, float skyLight,
                                 boolean dynamic, List<LevititeMeshes.Section> sections,
                                 Matrix4fc modelView,
                                 double camX, double camY, double camZ, float partialTick,
                                 boolean layered) {
        // prepareSublevel sets the motion uniforms and returns a vector that is divided per axis
        // by the scale below.
        Vector3d pre = motion.prepareSublevel(shift, orientation, PROGRAM,
                partialTick, camX, camY, camZ);

        // Rotation and then scale are applied on top of the camera model-view, so the offsets in
        // ChunkOffset are in the sublevel's rotated, scaled frame.
        Matrix4f mv = new Matrix4f(modelView)
                .rotate(new Quaternionf(orientation))
                .scale((float) scale.x(), (float) scale.y(), (float) scale.z());
        PROGRAM.mat4("ModelViewMat", mv);
        PROGRAM.f("SableEnableNormalLighting", dynamic ? 1f : 0f);
        PROGRAM.f("SableSkyLightScale", skyLight);

        // The shift is expressed in scaled model space.
        double preX = pre.x / scale.x();
        double preY = pre.y / scale.y();
        double preZ = pre.z / scale.z();

        // The layered pass draws layer 1 then layer -1; otherwise layer 0 only.
        for (int layerIndex : layered ? new int[]{1, -1} : new int[]{0}) {
            // Set once per layer before its sections. After a layered draw it is left at -1 for
            // the caller to reset.
            PROGRAM.i("layerIndex", layerIndex);
            for (LevititeMeshes.Section s : sections) {
                // Origin relative to the rotation point plus the scaled shift: origin x 32,
                // rotationPoint.x 40 and preX 1.5 give -6.5.
                PROGRAM.vec3("ChunkOffset",
                        (float) (s.originX - rotationPoint.x() + preX),
                        (float) (s.originY - rotationPoint.y() + preY),
                        (float) (s.originZ - rotationPoint.z() + preZ));
                drawSection(s);
            }
        }
    }

    /**
     * The fake sublevel: the given sections, posed about the centre of the first one with an
     * identity orientation and a fixed motion, then handed to {@link #drawPose} so this mode
     * uses the same code as a real sublevel.
     */
    private static void drawFakeSublevel(List<LevititeMeshes.Section> sections, Matrix4fc modelView,
                                         double camX, double camY, double camZ, float partialTick,
                                         boolean layered) {
        // Needs a non-empty list; both callers check isEmpty first.
        LevititeMeshes.Section s = sections.get(0);
        // Centre of the first section: origin (16, 64, 0) gives (24, 72, 8).
        Vector3d rotationPoint = new Vector3d(s.originX + 8, s.originY + 8, s.originZ + 8);
        // The rotation point also serves as the shift, with identity orientation, unit scale, full
        // sky light and no dynamic shading. The fixed motion is built fresh from the debug
        // velocities on each call.
        drawPose(LevititeMotion.fixed(
                        new Vector3d(debugFakeVx, 0, debugFakeVz),
                        new Vector3d(),
                        new Vector3d(0, -11, 0)),
                rotationPoint, new Quaterniond(), rotationPoint,
                new Vector3d(1, 1, 1), 1.0f, false, sections,
                modelView, camX, camY, camZ, partialTick, layered);
    }

    /**
     * {@code ChunkOffset} and {@code ModelViewMat} must already be set.
     */
    private static void drawSection(LevititeMeshes.Section s) {
        // Binds the section's own VAO; draw's finally block unbinds back to 0 afterwards.
        GL30C.glBindVertexArray(s.vao);
        // Submits s.vertices vertices from index 0 as four-vertex patches, so 400 vertices make
        // 100 patches.
        GL11C.glDrawArrays(GL40C.GL_PATCHES, 0, s.vertices);
    }

    private static void commonUniforms(class_310 mc, class_638 world, Matrix4fc modelView,
                                       Matrix4fc projection, class_9779 deltaTracker,
                                       int fbWidth, int fbHeight) {
        // Sampler uniforms name the units bindTextures fills: 0 atlas, 1 noise, 2 the texture from
        // mc.field_1773, 3 depth.
        PROGRAM.i("Sampler0", 0);
        PROGRAM.i("Noise", 1);
        PROGRAM.i("Sampler2", 2);
        PROGRAM.i("DiffuseDepthSampler", 3);
        PROGRAM.mat4("ProjMat", projection);
        // Upper-left 3x3 of the camera model-view, set once per pass.
        PROGRAM.mat3("NormalMat", new Matrix3f(modelView));
        PROGRAM.vec4("ColorModulator", 1f, 1f, 1f, 1f);
        PROGRAM.vec2("ScreenSize", fbWidth, fbHeight);

        // Animation time: level time modulo 100000 plus the partial tick.
        long dayTime = world.method_75260() % 100000L;
        PROGRAM.f("time", dayTime + deltaTracker.method_60637(true));

        // Per-face shade: down, up, north, south, west, east.
        PROGRAM.floats("VeilBlockFaceBrightness", new float[]{
                world.method_24852(class_2350.field_11033, true),
                world.method_24852(class_2350.field_11036, true),
                world.method_24852(class_2350.field_11043, true),
                world.method_24852(class_2350.field_11035, true),
                world.method_24852(class_2350.field_11039, true),
                world.method_24852(class_2350.field_11034, true)
        });
        // With debugNoFog on, adding Float.MAX_VALUE lifts FogStart and FogEnd to at least that
        // value; a range already at MAX_VALUE overflows to infinity.
        float offset = 0f;
        if (debugNoFog) offset = Float.MAX_VALUE;

        // FogStart/FogEnd take the nearer of the environmental and render-distance ranges;
        // the separate ranges are passed on as well.
        PROGRAM.i("FogShape", 0);
        // Start and end each take their own minimum: environmental 20 to 60 and render distance
        // 100 to 120 give FogStart 20 and FogEnd 60.
        PROGRAM.f("FogStart", Math.min(fogEnvStart, fogRdStart) + offset);
        PROGRAM.f("FogEnd", Math.min(fogEnvEnd, fogRdEnd) + offset);
        PROGRAM.f("DxFogEnvironmentalStart", debugNoFog ? Float.MAX_VALUE : fogEnvStart);
        PROGRAM.f("DxFogEnvironmentalEnd", debugNoFog ? Float.MAX_VALUE : fogEnvEnd);
        PROGRAM.f("DxFogRenderDistanceStart", debugNoFog ? Float.MAX_VALUE : fogRdStart);
        PROGRAM.f("DxFogRenderDistanceEnd", debugNoFog ? Float.MAX_VALUE : fogRdEnd);
        PROGRAM.vec4("FogColor", FOG_COLOR.x, FOG_COLOR.y, FOG_COLOR.z, FOG_COLOR.w);
    }

    private static void bindTextures(class_310 mc, class_10868 depth) {
        // samplerAtlas serves as the created flag for all four samplers, which are made together
        // once and kept for the session.
        if (samplerAtlas == 0) {
            samplerAtlas = sampler(GL11C.GL_NEAREST_MIPMAP_LINEAR, GL11C.GL_NEAREST, GL12C.GL_CLAMP_TO_EDGE);
            samplerLinearClamp = sampler(GL11C.GL_LINEAR, GL11C.GL_LINEAR, GL12C.GL_CLAMP_TO_EDGE);
            samplerNoise = sampler(GL11C.GL_LINEAR, GL11C.GL_LINEAR, GL11C.GL_REPEAT);
            // Nearest, clamped, read as plain depth values (no compare mode).
            samplerDepth = sampler(GL11C.GL_NEAREST, GL11C.GL_NEAREST, GL12C.GL_CLAMP_TO_EDGE);
            GL33C.glSamplerParameteri(
                    samplerDepth, GL14C.GL_TEXTURE_COMPARE_MODE, GL11C.GL_NONE);
        }
        class_1060 textures = mc.method_1531();
        // Unit 0 samples the texture from textures.method_4619 for class_1059.field_5275 through
        // the mipmapped nearest sampler.
        bind(0, textures.method_4619(class_1059.field_5275).method_68004(), samplerAtlas);
        bind(1, textures.method_4619(NOISE).method_68004(), samplerNoise);
        bind(2, mc.field_1773.method_22974().method_71650().texture(), samplerLinearClamp);
        // The framebuffer's depth attachment itself, read through the no-compare sampler.
        bind(3, depth, samplerDepth);
    }

    private static void bind(int unit, Object texture, int sampler) {
        GlStateManager._activeTexture(GL13C.GL_TEXTURE0 + unit);
        // Anything other than a class_10868 binds texture 0 to the unit.
        GlStateManager._bindTexture(texture instanceof class_10868 t ? t.method_68427() : 0);
        // The sampler overrides the texture's own parameters on this unit until draw's finally
        // block unbinds it.
        GL33C.glBindSampler(unit, sampler);
    }

    private static int sampler(int min, int mag, int wrap) {
        // Sets only min and mag filters and S and T wrap; other sampler parameters keep their GL
        // defaults.
        int id = GL33C.glGenSamplers();
        GL33C.glSamplerParameteri(id, GL11C.GL_TEXTURE_MIN_FILTER, min);
        GL33C.glSamplerParameteri(id, GL11C.GL_TEXTURE_MAG_FILTER, mag);
        GL33C.glSamplerParameteri(id, GL11C.GL_TEXTURE_WRAP_S, wrap);
        GL33C.glSamplerParameteri(id, GL11C.GL_TEXTURE_WRAP_T, wrap);
        return id;
    }

    /**
     * Null until the first check, then records whether the Iris API class and methods were found.
     */
    private static Boolean irisPresent;
    private static Method irisInUse;
    private static Object irisApi;

    /**
     * Whether Iris reports a shader pack in use, looked up by reflection; false when Iris is
     * absent or the call fails.
     */
    private static boolean irisShaderPackInUse() {
        // The reflective lookup runs once; a missing class or method is remembered as absent for
        // the rest of the session.
        if (irisPresent == null) {
            try {
                Class<?> irisApiClass = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
                irisApi = irisApiClass.getMethod("getInstance").invoke(null);
                irisInUse = irisApiClass.getMethod("isShaderPackInUse");
                irisPresent = true;
            } catch (Throwable missing) {
                irisPresent = false;
            }
        }
        if (!irisPresent) return false;
        try {
            // A null result throws on unboxing inside the try and comes back as false.
            return (Boolean) irisInUse.invoke(irisApi);
        } catch (Throwable e) {
            return false;
        }
    }

    /** Debug state as JSON: whether the pass is running and how much it has to draw. */
    public static String debugStatus() {
        // Counts every section, including empty ones, and sums their vertex counts in an int.
        int sections = 0;
        int vertices = 0;
        for (LevititeMeshes.Section s : LevititeMeshes.sections()) {
            sections++;
            vertices += s.vertices;
        }
        // Hand-built JSON; FOG_COLOR appears as its toString text inside quotes.
        return "{\"program\":" + PROGRAM.id() + ",\"failed\":" + failed
                + ",\"tessellation\":" + LevititeProgram.tessellationSupported()
                + ",\"iris\":" + irisShaderPackInUse()
                + ",\"sections\":" + sections + ",\"vertices\":" + vertices
                + ",\"mainDone\":" + mainDone + ",\"ghostsDone\":" + ghostsDone
                + ",\"fog\":[" + fogEnvStart + "," + fogEnvEnd + "," + fogRdStart + "," + fogRdEnd + "]"
                + ",\"fogColor\":\"" + FOG_COLOR + "\"}";
    }

    public static void debugRebuildAll() {
        for (LevititeMeshes.Section s : LevititeMeshes.sections()) {
            // An arithmetic shift floors negative origins: -32 gives -2 and -16 gives -1.
            LevititeMeshes.markDirty(s.originX >> 4, s.originY >> 4, s.originZ >> 4);
        }
    }

    /** Drops everything keyed to the previous world. */
    static void onLevelChange() {
        // Meshes and motion state are dropped together, so nothing from the previous level is
        // reused.
        LevititeMeshes.reset();
        LevititeMotion.clear();
    }

    /** Section coordinates from a section's origin. */
    private static final class SectionKey {
        /**
         * Floor division by 16 through an arithmetic shift, matching debugRebuildAll: origin 48
         * gives 3 and -16 gives -1.
         */
        static int x(LevititeMeshes.Section s) { return s.originX >> 4; }
        static int y(LevititeMeshes.Section s) { return s.originY >> 4; }
        static int z(LevititeMeshes.Section s) { return s.originZ >> 4; }
    }

    /**
     * GL state read directly before a pass and restored after it.
     */
    private record GlState(
            int drawFbo,
            int readFbo,
            int[] viewport,
            int program,
            int activeTexture,
            int[] textures,
            boolean blend,
            boolean depthTest,
            boolean cull,
            boolean depthMask,
            int depthFunc,
            int blendSrcRgb,
            int blendDstRgb,
            int blendSrcA,
            int blendDstA,
            int vao,
            int arrayBuffer) {

        /**
         * Visits units 0 to 3 to read their 2D bindings, then switches back to the saved active
         * unit, so capturing leaves the active texture as it was.
         */
        static GlState capture() {
            int[] viewport = new int[4];
            GL11C.glGetIntegerv(GL11C.GL_VIEWPORT, viewport);
            int activeTexture = GL11C.glGetInteger(GL13C.GL_ACTIVE_TEXTURE);
            int[] textures = new int[4];
            for (int i = 0; i < textures.length; i++) {
                GL13C.glActiveTexture(GL13C.GL_TEXTURE0 + i);
                textures[i] = GL11C.glGetInteger(GL11C.GL_TEXTURE_BINDING_2D);
            }
            GL13C.glActiveTexture(activeTexture);
            // Draw and read framebuffers are saved separately because the pass binds both at once
            // through GL_FRAMEBUFFER.
            return new GlState(
                    GL11C.glGetInteger(GL30C.GL_DRAW_FRAMEBUFFER_BINDING),
                    GL11C.glGetInteger(GL30C.GL_READ_FRAMEBUFFER_BINDING),
                    viewport,
                    GL11C.glGetInteger(GL20C.GL_CURRENT_PROGRAM),
                    activeTexture,
                    textures,
                    GL11C.glIsEnabled(GL11C.GL_BLEND),
                    GL11C.glIsEnabled(GL11C.GL_DEPTH_TEST),
                    GL11C.glIsEnabled(GL11C.GL_CULL_FACE),
                    GL11C.glGetBoolean(GL11C.GL_DEPTH_WRITEMASK),
                    GL11C.glGetInteger(GL11C.GL_DEPTH_FUNC),
                    GL11C.glGetInteger(GL14C.GL_BLEND_SRC_RGB),
                    GL11C.glGetInteger(GL14C.GL_BLEND_DST_RGB),
                    GL11C.glGetInteger(GL14C.GL_BLEND_SRC_ALPHA),
                    GL11C.glGetInteger(GL14C.GL_BLEND_DST_ALPHA),
                    GL11C.glGetInteger(GL30C.GL_VERTEX_ARRAY_BINDING),
                    GL11C.glGetInteger(GL15C.GL_ARRAY_BUFFER_BINDING));
        }

        /**
         * Units 0 to 3 are rebound before the active unit is restored, so the loop's unit
         * switching is undone last. Sampler bindings are not part of this record; draw clears
         * them.
         */
        void restore() {
            GlStateManager._glBindFramebuffer(GL30C.GL_DRAW_FRAMEBUFFER, drawFbo);
            GlStateManager._glBindFramebuffer(GL30C.GL_READ_FRAMEBUFFER, readFbo);
            GlStateManager._viewport(viewport[0], viewport[1], viewport[2], viewport[3]);
            GlStateManager._glUseProgram(program);
            for (int i = 0; i < textures.length; i++) {
                GlStateManager._activeTexture(GL13C.GL_TEXTURE0 + i);
                GlStateManager._bindTexture(textures[i]);
            }
            GlStateManager._activeTexture(activeTexture);
            if (blend) GlStateManager._enableBlend(); else GlStateManager._disableBlend();
            GlStateManager._blendFuncSeparate(blendSrcRgb, blendDstRgb, blendSrcA, blendDstA);
            if (depthTest) GlStateManager._enableDepthTest(); else GlStateManager._disableDepthTest();
            GlStateManager._depthFunc(depthFunc);
            GlStateManager._depthMask(depthMask);
            if (cull) GlStateManager._enableCull(); else GlStateManager._disableCull();
            // The array buffer binding is global rather than VAO state, so it is restored on its
            // own after the VAO.
            GL30C.glBindVertexArray(vao);
            GL15C.glBindBuffer(GL15C.GL_ARRAY_BUFFER, arrayBuffer);
        }

    }

}
