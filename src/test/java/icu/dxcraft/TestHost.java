package icu.dxcraft;

import com.mojang.blaze3d.systems.RenderSystem;

import host.ExampleHost;

import icu.dxcraft.orbital.client.OriginalStrikeRenderer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_7923;
import net.minecraft.class_8710;

/** The host's part for the tests, through the start example's host: entry points once, ticks, frames, payloads. */
public final class TestHost {
    public static final class_310 CLIENT = class_310.method_1551();
    /** Render-system trace lines since the last {@link #stage}. */
    public static final List<String> trace = new ArrayList<>();
    /** Null when a headless OpenGL context is current on the test thread, else why not. */
    public static String noGl;

    private TestHost() {
    }

    public static synchronized void start() throws Exception {
        noGl = ExampleHost.start(line -> { });
        RenderSystem.trace = trace::add;
    }

    /** The levitite block's state, as the game's registry holds it. */
    public static class_2680 levitite() {
        return class_7923.field_41175.method_63535(class_2960.method_60655("aeronautics", "levitite")).method_9564();
    }

    public static class_638 level(String dimension) {
        CLIENT.field_1687 = new class_638(class_2960.method_60654(dimension));
        return CLIENT.field_1687;
    }

    public static void tick() {
        ExampleHost.tick();
    }

    public static void receive(class_8710 payload) {
        ExampleHost.receive(payload);
    }

    public static void disconnect() {
        ExampleHost.disconnect();
    }

    /** Fires one frame's stages; returns the strike frames composed, and adds what listeners threw to failures. */
    public static long stage(List<Throwable> failures) {
        trace.clear();
        long before = OriginalStrikeRenderer.drawnFrames();
        List<Throwable> thrown = ExampleHost.frame();
        if (failures != null) failures.addAll(thrown);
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
