package icu.dxcraft;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;

import foundry.veil.api.event.VeilRenderLevelStageEvent;
import foundry.veil.platform.VeilEventPlatform;

import icu.dxcraft.orbital.client.OriginalStrikeRenderer;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2248;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4604;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_7923;
import net.minecraft.class_8710;

import org.joml.Matrix4f;

/** Does the loader's and the game's part for the tests: entry points once, ticks, stages, payloads. */
public final class TestHost {
    public static final class_310 CLIENT = class_310.method_1551();
    /** Render-system trace lines since the last {@link #stage}. */
    public static final List<String> trace = new ArrayList<>();
    private static boolean started;
    /** Null when a headless OpenGL context is current on the test thread, else why not. */
    public static String noGl;
    /** The levitite block, as the game's block registry holds it once Aeronautics is loaded. */
    public static final class_2248 LEVITITE = class_7923.field_41175.register(class_2960.method_60655("aeronautics", "levitite"), new class_2248());

    static {
        class_7923.field_41175.register(class_2960.method_60655("aeronautics", "pearlescent_levitite"), new class_2248());
        // Its model: a quad on each face the game does not cull.
        CLIENT.method_1541().models.put(LEVITITE, (emitter, level, pos, state, random, cull) -> {
            for (class_2350 face : class_2350.values()) {
                if (cull.test(face)) continue;
                for (int v = 0; v < 4; v++) emitter.pos(v, v & 1, v >> 1, 0.5f).color(v, 0xFFFFFFFF);
                emitter.cullFace(face).emit();
            }
        });
    }

    private TestHost() {
    }

    /** Calls each client entry point of fabric.mod.json once, as the loader does. */
    public static synchronized void start() throws Exception {
        if (started) return;
        started = true;
        noGl = host.HeadlessGl.make();
        // Without a context the levitite pass would reach raw OpenGL calls, which abort the JVM.
        if (noGl != null) icu.dxcraft.aero.levitite.LevititeRenderer.debugDisabled = true;
        RenderSystem.trace = trace::add;
        var mod = JsonParser.parseReader(new InputStreamReader(
                TestHost.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (var entry : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(entry.getAsString()).getConstructor().newInstance()).onInitializeClient();
        }
    }

    public static class_638 level(String dimension) {
        CLIENT.field_1687 = new class_638(class_2960.method_60654(dimension));
        return CLIENT.field_1687;
    }

    public static void tick() {
        CLIENT.runTasks();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(CLIENT);
    }

    public static void receive(class_8710 payload) {
        ClientPlayNetworking.receive(payload);
        CLIENT.runTasks();
    }

    public static void disconnect() {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_634(), CLIENT);
        CLIENT.runTasks();
    }

    /**
     * Fires one frame's stages; returns the strike frames composed. Failures of listeners that need
     * a GL context (none here) are returned through {@code failures}.
     */
    public static long stage(List<Throwable> failures) {
        trace.clear();
        long before = OriginalStrikeRenderer.drawnFrames();
        for (var stage : VeilRenderLevelStageEvent.Stage.values()) {
            try {
                VeilEventPlatform.INSTANCE.renderLevelStage().onRenderLevelStage(stage, null, null, null, new Matrix4f(),
                        new Matrix4f().perspective(1.2f, 16f / 9f, 0.05f, 512f), 0, normal -> 0.5f,
                        CLIENT.field_1773.method_19418(), new class_4604(new class_238(-1e4, -1e4, -1e4, 1e4, 1e4, 1e4)));
            } catch (IllegalStateException e) {
                if (failures != null) failures.add(e.getCause());
            }
        }
        return OriginalStrikeRenderer.drawnFrames() - before;
    }

    public static long stage() {
        return stage(null);
    }

    /** Calls a private member as the mixin's injection would. */
    public static Object call(Object target, String name, Object... args) throws Exception {
        for (Class<?> type = target instanceof Class<?> c ? c : target.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    method.setAccessible(true);
                    try {
                        return method.invoke(target instanceof Class<?> ? null : target, args);
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        if (e.getCause() instanceof Exception ex) throw ex;
                        throw e;
                    }
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Reads or writes a private field (static when target is a Class). */
    public static Field field(Object target, String name) throws Exception {
        for (Class<?> type = target instanceof Class<?> c ? c : target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException next) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
