/*
 * Draws a full-screen orbital strike effect from frames pushed in by accept, which stores the
 * newest parameters, packed words, effect name and dimension in static state. render runs each
 * frame and only draws while the current world's dimension matches and the last accepted frame is
 * under two seconds old. draw copies the main target, reduces colour and depth into a smaller
 * target sized by the render budget, and runs the effect's fragment shader at that size with the
 * previous frame as history. It then composes the result back into the full-resolution main
 * target. Pipelines are compiled on first use and cached, GPU targets are rebuilt when sizes
 * change and freed by clear, and an exception while drawing makes accept ignore the rest of that
 * epoch.
 */
package icu.dxcraft.orbital.client;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.Set;

import net.minecraft.class_11285;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_6367;

/**
 * All members are static and the constructor is private, so there is one shared renderer; accept
 * and clear assert that they run on the render thread.
 */
public final class OriginalStrikeRenderer {
    /**
     * These names are matched as raw text against each shader's source: pipeline declares the DATA
     * and HISTORY samplers only when the source contains these exact strings, so they must follow
     * the shader's own naming.
     */
    private static final String SCENE = "_group_0_binding_0_fs", DEPTH = "_group_0_binding_1_fs", DATA = "_group_0_binding_5_fs", HISTORY = "_group_0_binding_17_fs", FRAME = "Frame_block_0Fragment";
    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger("dxorbital");
    /**
     * accept feeds this clock the epoch, parameter slot 3 and the receive time; draw overwrites
     * slot 3 with clock.sample(now), so the shader sees that value change between received frames.
     */
    private static final OrbitalPhaseClock clock = new OrbitalPhaseClock();
    /**
     * accept rejects any effect name outside this set, and the same name selects the fragment
     * shader at shaders/post/<name>.fsh.
     */
    private static final Set<String> PASSES = Set.of("strike", "pass_downfall", "pass_planetkiller", "pass_crystalbloom", "pass_sinkhole", "pass_payload_false", "pass_nuke_false", "pass_rod_false", "pass_supercell_false", "pass_hurricane_false", "pass_volcano_false", "pass_tsunami_false", "pass_skybreak_false", "pass_carpet_false", "pass_worldeater_false", "pass_fold");
    /**
     * Compiled pipelines are keyed by effect name; neither clear nor resetConnection empties this
     * map, so a compiled pass is reused by later strikes.
     */
    private static final Map<String, RenderPipeline> pipelines = new HashMap<>();
    /**
     * projection is set by captureProjection; previousView and previousProjection keep the last
     * drawn frame's matrices so the shader can reproject the history target.
     */
    private static final org.joml.Matrix4f projection = new org.joml.Matrix4f(), previousView = new org.joml.Matrix4f(), previousProjection = new org.joml.Matrix4f();
    /**
     * epoch and sequence use -1 for none held; failedEpoch marks an epoch whose drawing threw;
     * received is the nanoTime of the last accepted frame, used for the two-second staleness
     * check; historyValid stays false until a frame has been drawn into freshly created targets.
     */
    private static class_6367 scene, history, lowScene, effect; private static RenderPipeline downPipeline, composePipeline; private static final OrbitalRenderBudget budget = new OrbitalRenderBudget(); private static GpuTexture dataTexture; private static GpuTextureView dataView; private static ByteBuffer uploadBytes; private static class_11285 uniforms; private static float[] params; private static int[] words; private static String pass, dimension; private static long epoch=-1, sequence=-1, failedEpoch=-1, received; private static boolean haveProjection, historyValid; private static class_243 previousCamera = class_243.field_1353; private static long drawnFrames;
    /**
     * Every shader, pipeline and resource location built here sits in the dxorbital namespace.
     */
    private static class_2960 id(String path) { return class_2960.method_60655("dxorbital", path); }
    /**
     * Bounds are checked first: exactly 16 finite values, at most 262144 words, a world name of at
     * most 128 chars. Ordering then drops stale frames: holding epoch 5, sequence 3, a frame (5,3)
     * or (4,9) is ignored, (5,4) replaces the state, and (6,0) also clears GPU state and resets
     * the budget. A null packed array leaves any pending words, so the data texture keeps its last
     * upload.
     */
    public static void accept(long newEpoch, long newSequence, String world, String effectName, float[] values, int[] packed) { RenderSystem.assertOnRenderThread(); if (!PASSES.contains(effectName) || values.length != 16 || (packed != null && packed.length > 262144) || world.length() > 128) throw new IllegalArgumentException("Original orbital frame bound"); for (float v : values) if(!Float.isFinite(v)) throw new IllegalArgumentException("Nonfinite original shader parameter"); if(newEpoch == failedEpoch || (newEpoch < epoch) || (newEpoch == epoch && newSequence <= sequence)) return; if(newEpoch != epoch) { clear(); budget.reset(); epoch=newEpoch; failedEpoch=-1; } sequence=newSequence; dimension=world; pass=effectName; params=values.clone(); received=System.nanoTime(); clock.accept(newEpoch,values[3], received); if(packed != null) words=packed.clone(); }
    /**
     * draw skips drawing until this has been called at least once; resetConnection clears the flag
     * again.
     */
    public static void captureProjection(org.joml.Matrix4f matrix) { projection.set(matrix); haveProjection = true; }
    /**
     * Setting epoch to -1 lets the next accept take any epoch, and clearing failedEpoch means an
     * epoch that failed earlier is accepted again.
     */
    public static void resetConnection() { clear(); epoch=-1; failedEpoch=-1; haveProjection=false; clock.reset(); }
    /**
     * uploadBytes is dropped along with the texture, so the next upload allocates a buffer
     * matching the new height.
     */
    private static void releaseData() { if(dataView != null) dataView.close(); if(dataTexture != null) dataTexture.close(); dataView=null; dataTexture=null; uploadBytes=null; }
    /**
     * Frees every render target and the uniform buffer but keeps the epoch, the compiled pipelines
     * and the budget pipelines; with params null, render returns at once until accept stores a new
     * frame.
     */
    public static void clear() { RenderSystem.assertOnRenderThread(); params=null; words=null; pass=null; dimension=null; sequence=-1; historyValid=false; releaseData(); if(scene != null) { scene.method_1238(); scene=null; } if(history != null) { history.method_1238(); history=null; } if(lowScene != null) { lowScene.method_1238(); lowScene=null; } if(effect != null) { effect.method_1238(); effect=null; } if(uniforms != null) { uniforms.close(); uniforms=null; } }
    /**
     * The shader source is read only to inspect it: array samplers are rejected outright, and the
     * DATA and HISTORY samplers are declared only if the source names them. A pipeline is cached
     * only after precompilation succeeds, and a missing resource surfaces as an IOException;
     * render catches both cases and marks the epoch failed.
     */
    private static RenderPipeline pipeline(String name) throws java.io.IOException { RenderPipeline existing = pipelines.get(name); if(existing != null) return existing; String source; try(var stream = net.minecraft.class_310.method_1551().method_1478().open(id("shaders/post/"+name+".fsh"))) { source = new String(stream.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8); } if(source.contains("sampler2DArray")) throw new IllegalStateException("Original block atlas adapter required for "+name); var builder = RenderPipeline.builder().withLocation(id("pipeline/"+name)).withVertexShader(id("post/strike")).withFragmentShader(id("post/"+name)).withVertexFormat(net.minecraft.class_290.field_60033, com.mojang.blaze3d.vertex.VertexFormat.class_5596.field_27379).withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST).withDepthWrite(false).withCull(false).withoutBlend().withUniform(FRAME, net.minecraft.class_10789.field_60031).withSampler(SCENE).withSampler(DEPTH); if(source.contains(DATA)) builder.withSampler(DATA); if(source.contains(HISTORY)) builder.withSampler(HISTORY); var built = builder.build(); if(!RenderSystem.getDevice().precompilePipeline(built).isValid()) throw new IllegalStateException("Original shader failed to compile: "+name); pipelines.put(name, built); return built; }
    // Packs the word count followed by the words into a 4096-wide RGBA8 texture.
    private static void uploadData() { if(words == null && dataView != null) return; int[] current = words == null ? new int[0] : words; words = null; int height = Math.max(1, (current.length + 1 + 4095) / 4096); int needed = height * 4096 * 4; if(dataTexture == null || dataTexture.getHeight(0) != height) { releaseData(); dataTexture = RenderSystem.getDevice().createTexture("Orbital original words", 5, TextureFormat.RGBA8, 4096, height, 1, 1); dataView = RenderSystem.getDevice().createTextureView(dataTexture); } if(uploadBytes == null || uploadBytes.capacity() != needed) uploadBytes = ByteBuffer.allocateDirect(needed).order(ByteOrder.LITTLE_ENDIAN); uploadBytes.clear(); uploadBytes.putInt(current.length); for(int word : current) uploadBytes.putInt(word); while(uploadBytes.remaining() >= Long.BYTES) uploadBytes.putLong(0); while(uploadBytes.hasRemaining()) uploadBytes.put((byte)0); uploadBytes.flip(); RenderSystem.getDevice().createCommandEncoder().writeToTexture(dataTexture, uploadBytes, net.minecraft.class_1011.class_1012.field_4997, 0,0,0,0,4096,height); }
    /**
     * A missing world, a dimension other than the one named in the last frame, or more than
     * 2,000,000,000 ns (two seconds) without a new frame all clear the state. Any exception from
     * draw records failedEpoch = epoch, so accept drops the remaining frames of that strike.
     */
    public static void render() { if(params == null) return; var client = net.minecraft.class_310.method_1551(); if(client.field_1687 == null || !client.field_1687.method_27983().method_29177().toString().equals(dimension) || System.nanoTime() - received > 2_000_000_000L) { clear(); return; } try { draw(); } catch(Exception error) { failedEpoch = epoch; LOG.error("Original Orbital effect stopped for this strike", error); clear(); } }
    /**
     * The downsample variant depth-tests with LEQUAL and writes depth, producing the reduced depth
     * that the effect pass samples; the compose variant has no depth test and reads full and
     * reduced depth together with the untouched scene, the reduced base and the effect.
     */
    private static RenderPipeline budgetPipeline(boolean downsample) { RenderPipeline cached = downsample ? downPipeline : composePipeline; if(cached != null) return cached; var builder = RenderPipeline.builder().withLocation(id("pipeline/budget-"+(downsample ? "down" : "compose"))).withVertexShader(id("post/budget")).withFragmentShader(id("post/budget-"+(downsample ? "down" : "compose"))).withVertexFormat(net.minecraft.class_290.field_60033, com.mojang.blaze3d.vertex.VertexFormat.class_5596.field_27379).withDepthTestFunction(downsample ? DepthTestFunction.LEQUAL_DEPTH_TEST : DepthTestFunction.NO_DEPTH_TEST).withDepthWrite(downsample).withCull(false).withoutBlend().withSampler("BudgetScene").withSampler("BudgetDepth"); if(!downsample) builder.withUniform(FRAME, net.minecraft.class_10789.field_60031).withSampler("BudgetBase").withSampler("BudgetEffect").withSampler("BudgetLowDepth"); var built = builder.build(); if(!RenderSystem.getDevice().precompilePipeline(built).isValid()) throw new IllegalStateException("Orbital render budget shader failed"); if(downsample) downPipeline=built; else composePipeline=built; return built; }
    /**
     * budget.size picks the reduced width and height. The depth clear of 1 resets the reduced
     * depth before downsampling. clip remaps depth: with m22 = -0.5 and m32 = 0.5, NDC z of -1
     * becomes 1 and z of 1 becomes 0. The Std140 writes must match the shader's Frame block, in
     * order and size. Day time 6000 gives timeOfDay 0.25 and sunAngle π/2, and dawn is capped at
     * 0.1 s, so its slot holds at most 2. Once the effect has been composed, it is copied into
     * history for the next frame.
     */
    private static void draw() throws Exception { var client = net.minecraft.class_310.method_1551(); var main = client.method_1522(); if(!haveProjection || main.field_1482 <= 0 || main.field_1481 <= 0 || main.method_71640() == null) return; var capacity = client.method_47599(); var user = client.field_1690.method_42524().method_41753(); var size = budget.size(main.field_1482, main.field_1481, capacity, user, System.nanoTime()); int width=size.width(), height=size.height(); RenderPipeline pipeline = pipeline(pass), downsamplePipeline = budgetPipeline(true), composePipeline = budgetPipeline(false); uploadData(); var device = RenderSystem.getDevice(); var encoder = device.createCommandEncoder(); if(scene == null || scene.field_1482 != main.field_1482 || scene.field_1481 != main.field_1481) { if(scene != null) scene.method_1238(); scene = new class_6367("Orbital untouched world", main.field_1482, main.field_1481, false); } if(lowScene == null || lowScene.field_1482 != width || lowScene.field_1481 != height) { if(lowScene != null) lowScene.method_1238(); if(effect != null) effect.method_1238(); if(history != null) history.method_1238(); lowScene = new class_6367("Orbital bounded scene and depth", width, height, true); effect = new class_6367("Orbital bounded effect", width, height, false); history = new class_6367("Orbital bounded history", width, height, false); historyValid=false; } encoder.copyTextureToTexture(main.method_30277(), scene.method_30277(), 0,0,0,0,0,main.field_1482,main.field_1481); var nearest = RenderSystem.getSamplerCache().method_75294(com.mojang.blaze3d.textures.FilterMode.NEAREST); var linear = RenderSystem.getSamplerCache().method_75294(com.mojang.blaze3d.textures.FilterMode.LINEAR); try(var downsample = encoder.createRenderPass(() -> "Orbital conservative depth reduction", lowScene.method_71639(), OptionalInt.empty(), lowScene.method_71640(), OptionalDouble.of(1))) { downsample.setPipeline(downsamplePipeline); RenderSystem.bindDefaultUniforms(downsample); downsample.bindTexture("BudgetScene", scene.method_71639(), nearest); downsample.bindTexture("BudgetDepth", main.method_71640(), nearest); downsample.draw(0,3); } if(!historyValid) encoder.copyTextureToTexture(lowScene.method_30277(), history.method_30277(), 0,0,0,0,0,width,height); if(uniforms == null) uniforms = new class_11285(() -> "Orbital original Frame", 130, 592); var camera = client.field_1773.method_19418(); var position = camera.method_71156(); var rotation = new org.joml.Matrix4f().rotation(camera.method_23767().conjugate(new org.joml.Quaternionf())); var clip = new org.joml.Matrix4f().m22(-0.5F).m32(0.5F).mul(projection); var rotationInverse = new org.joml.Matrix4f(rotation).invert(); var clipInverse = new org.joml.Matrix4f(clip).invert(); float screenWidth=width, screenHeight=height; float timeOfDay = client.field_1687.method_8532() % 24_000 / 24_000F; float sunAngle = (float)(timeOfDay * Math.PI * 2); float dawn = (float)Math.min(.1, (System.nanoTime() - received) / 1_000_000_000D); long nanoseconds=System.nanoTime(); var original=params.clone(); original[3]=clock.sample(nanoseconds); try(GpuBuffer.MappedView mapped=encoder.mapBuffer(uniforms.method_71119(),false,true)){Std140Builder builder=Std140Builder.intoBuffer(mapped.data());builder.putMat4f(rotation).putMat4f(clip).putMat4f(rotationInverse).putMat4f(clipInverse).putVec4((float)position.field_1352,(float)position.field_1351,(float)position.field_1350,0).putVec4((float)screenWidth,(float)screenHeight,1/(float)screenWidth,1/(float)screenHeight).putVec4((float)(System.nanoTime()/1e9D),0,timeOfDay,dawn*20).putVec4((float)Math.cos(sunAngle),(float)Math.sin(sunAngle),0,sunAngle).putVec4(.47F,.65F,1,1).putVec4(.75F,.82F,.95F,1).putVec4(.05F,client.field_1773.method_32796(),client.field_1690.method_38521()*16,(float)(2*Math.atan(1/projection.m11()))); for(int p=0;p<4;p++)builder.putVec4(original[p*4],original[p*4+1],original[p*4+2],original[p*4+3]); /* camera position precision lost to the float conversion */ builder.putVec4((float)(position.field_1352-(float)position.field_1352),(float)(position.field_1351-(float)position.field_1351),(float)(position.field_1350-(float)position.field_1350),0).putMat4f(historyValid ? previousView : rotation).putMat4f(historyValid ? previousProjection : clip).putVec4((float)previousCamera.field_1352,(float)previousCamera.field_1351,(float)previousCamera.field_1350,historyValid ? 1 : 0);} try(var render = encoder.createRenderPass(() -> "Original Orbital at bounded pixel count", effect.method_71639(), OptionalInt.empty())) { render.setPipeline(pipeline); RenderSystem.bindDefaultUniforms(render); render.setUniform(FRAME, uniforms.method_71119()); render.bindTexture(SCENE, lowScene.method_71639(), linear); render.bindTexture(DEPTH, lowScene.method_71640(), nearest); if(pipeline.getSamplers().contains(DATA)) render.bindTexture(DATA, dataView, nearest); if(pipeline.getSamplers().contains(HISTORY)) render.bindTexture(HISTORY, history.method_71639(), linear); render.draw(0,3);} try(var compose = encoder.createRenderPass(() -> "Orbital depth-aware full-resolution world", main.method_71639(), OptionalInt.empty())) { compose.setPipeline(composePipeline); RenderSystem.bindDefaultUniforms(compose); compose.setUniform(FRAME, uniforms.method_71119()); compose.bindTexture("BudgetScene", scene.method_71639(), nearest); compose.bindTexture("BudgetDepth", main.method_71640(), nearest); compose.bindTexture("BudgetBase", lowScene.method_71639(), nearest); compose.bindTexture("BudgetEffect", effect.method_71639(), nearest); compose.bindTexture("BudgetLowDepth", lowScene.method_71640(), nearest); compose.draw(0,3); } encoder.copyTextureToTexture(effect.method_30277(), history.method_30277(), 0,0,0,0,0,width,height); previousView.set(rotation); previousProjection.set(clip); previousCamera=position; historyValid=true; uniforms.method_71121(); drawnFrames++; }
    /**
     * Counts only frames where draw reached its end; frames skipped early or interrupted by an
     * exception are not counted.
     */
    public static long drawnFrames() { return drawnFrames; }
    /**
     * Private so the class cannot be instantiated.
     */
    private OriginalStrikeRenderer() {}
}
