/*
 * Stand-in host, the start example: does the loader's and the game's part, and no more. It reads
 * the client entry points from the mod's fabric.mod.json, creates each and calls
 * onInitializeClient, then runs the commands of the file given on the command line through the
 * stand-ins (ticks, payloads, render stages, screen input) and prints what the mod's code did.
 */
package host;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;

import foundry.veil.api.event.VeilRenderLevelStageEvent;
import foundry.veil.platform.VeilEventPlatform;

import icu.dxcraft.aero.levitite.LevititeClient;
import icu.dxcraft.aero.levitite.LevititeRenderer;
import icu.dxcraft.orbital.client.OrbitalFastStage;
import icu.dxcraft.orbital.client.OrbitalPayloads;
import icu.dxcraft.orbital.client.OriginalStrikeRenderer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.zip.GZIPOutputStream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.renderer.v1.mesh.QuadEmitter;
import net.minecraft.class_11909;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_238;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4604;
import net.minecraft.class_5819;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_7923;
import net.minecraft.class_8710;

import org.joml.Matrix4f;

public final class ExampleHost {
    private static final class_310 CLIENT = class_310.method_1551();
    private static String noGl;
    private static boolean started;

    private ExampleHost() {
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        start(line -> System.out.println("> " + line));
        RenderSystem.trace = line -> System.out.println("  render: " + line);
        System.out.println("  offscreen (OrbitalFastStage) path: " + (OrbitalFastStage.asynchronous()
                ? "available" : "unavailable: the stand-in device is no OpenGL device, passes run on the render thread"));
        for (String line : Files.readAllLines(Path.of(args.length > 0 ? args[0] : "stubs/example.txt"))) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            String[] parts = line.strip().split("\\s+", 2);
            try {
                run(parts[0], parts.length > 1 ? parts[1] : "");
            } catch (Exception | LinkageError e) {
                System.out.println("  rejected: " + e);
            }
        }
    }

    /**
     * Once: makes the OpenGL context, fills the registries as the game holds them before any mod
     * runs, then creates each client entry point of fabric.mod.json and calls onInitializeClient.
     * Without a context, levitite drawing is switched off, as its meshing would reach raw OpenGL
     * calls, which abort the JVM. Returns null when the context is current, else why it is not.
     */
    public static synchronized String start(Consumer<String> announce) throws Exception {
        if (started) return noGl;
        started = true;
        noGl = HeadlessGl.make();
        announce.accept("OpenGL: " + (noGl == null ? org.lwjgl.opengl.GL11C.glGetString(org.lwjgl.opengl.GL11C.GL_VERSION)
                : "no context (" + noGl + "): levitite drawing is switched off (LevititeRenderer.debugDisabled)"));
        for (String name : new String[]{"levitite", "pearlescent_levitite"}) {
            CLIENT.method_1541().models.put(class_7923.field_41175.register(class_2960.method_60655("aeronautics", name), new class_2248()), ExampleHost::cube);
        }
        class_7923.field_41178.register(class_2960.method_60655("minecraft", "stone"), new class_1792());
        var mod = JsonParser.parseReader(new InputStreamReader(
                ExampleHost.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        // Only the client entry points run; Fabric Loader also creates the main entry points and
        // calls onInitialize before any client one, which this host never does.
        for (var entry : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            announce.accept("entry point " + entry.getAsString());
            ((ClientModInitializer) Class.forName(entry.getAsString()).getConstructor().newInstance()).onInitializeClient();
        }
        if (noGl != null) LevititeRenderer.debugDisabled = true;
        return noGl;
    }

    /** One client tick: the queued tasks, then the end-of-tick event. */
    public static void tick() {
        CLIENT.runTasks();
        // A tick here is only the task queue and END_CLIENT_TICK; in the game, Fabric also fires
        // START_CLIENT_TICK at the start of each tick.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(CLIENT);
    }

    /** A payload from the server, handled on the client thread. */
    public static void receive(class_8710 payload) {
        ClientPlayNetworking.receive(payload);
        CLIENT.runTasks();
    }

    public static void disconnect() {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_634(), CLIENT);
        CLIENT.runTasks();
    }

    /** A Wheel payload carrying the gzip of the JSON text. */
    public static OrbitalPayloads.Wheel wheel(long id, long sequence, String json) throws IOException {
        byte[] raw = json.getBytes(StandardCharsets.UTF_8);
        var bytes = new ByteArrayOutputStream();
        try (var gzip = new GZIPOutputStream(bytes)) {
            gzip.write(raw);
        }
        return new OrbitalPayloads.Wheel(id, sequence, raw.length, bytes.toByteArray());
    }

    /** Fires every render stage of one frame; returns what the listeners threw, one a stage. */
    public static List<Throwable> frame() {
        List<Throwable> failures = new ArrayList<>();
        // Every frame uses a fixed 70 degree, 854 by 480 projection, where the game builds it from
        // the current field-of-view option and window size.
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70), 854f / 480f, 0.05f, 512f);
        var frustum = new class_4604(new class_238(-512, -512, -512, 512, 512, 512));
        for (var stage : VeilRenderLevelStageEvent.Stage.values()) {
            try {
                // The level renderer, buffer source and matrix stack go in as null and the frustum
                // matrix as identity, unlike the game's calls through Veil, which pass the live
                // objects.
                VeilEventPlatform.INSTANCE.renderLevelStage().onRenderLevelStage(stage, null, null, null,
                        new Matrix4f(), projection, 0, runsNormally -> 0.5F, CLIENT.field_1773.method_19418(), frustum);
            } catch (IllegalStateException e) {
                failures.add(e.getCause());
            }
        }
        return failures;
    }

    private static void printSent() {
        for (class_8710 sent : ClientPlayNetworking.sent) System.out.println("  sent to server: " + sent);
        ClientPlayNetworking.sent.clear();
    }

    private static void printScreen() {
        System.out.println("  screen: " + (CLIENT.field_1755 == null ? "none" : CLIENT.field_1755.getClass().getSimpleName()));
    }

    private static void run(String command, String rest) throws Exception {
        String[] a = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        switch (command) {
            case "level" -> CLIENT.field_1687 = a.length == 0 ? null : new class_638(class_2960.method_60654(a[0]));
            case "block" -> {
                class_2248 block = class_7923.field_41175.method_63535(class_2960.method_60654(a[0]));
                class_2338 pos = new class_2338(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
                CLIENT.field_1687.method_8501(pos, block.method_9564());
                System.out.println("  the game marks section " + (pos.method_10263() >> 4) + "," + (pos.method_10264() >> 4) + "," + (pos.method_10260() >> 4) + " dirty");
                LevititeClient.sectionDirty(pos.method_10263() >> 4, pos.method_10264() >> 4, pos.method_10260() >> 4);
            }
            case "tick" -> {
                tick();
                printSent();
            }
            case "sleep" -> Thread.sleep(Long.parseLong(a[0]));
            case "stage" -> {
                long before = OriginalStrikeRenderer.drawnFrames();
                var reasons = new LinkedHashSet<String>();
                for (Throwable failure : frame()) reasons.add(String.valueOf(failure).lines().findFirst().orElse(""));
                for (String reason : reasons) System.out.println("  stage failed: " + reason);
                if (noGl == null) System.out.println("  levitite: " + LevititeRenderer.debugStatus()
                        + " (drawn into the main target only where it is GL-backed; the stand-in's is not)");
                System.out.println("  strike frames composed this frame: " + (OriginalStrikeRenderer.drawnFrames() - before));
            }
            case "frame" -> receive(new OrbitalPayloads.Frame(Long.parseLong(a[0]), Long.parseLong(a[1]), a[2], a[3],
                    Long.parseLong(a[4]), floats(Arrays.copyOfRange(a, 5, a.length))));
            case "data" -> receive(new OrbitalPayloads.Data(Long.parseLong(a[0]), Long.parseLong(a[1]), Long.parseLong(a[2]),
                    Integer.parseInt(a[3]), Integer.parseInt(a[4]),
                    Arrays.stream(a, 5, a.length - 1).mapToInt(Integer::parseInt).toArray(), Boolean.parseBoolean(a[a.length - 1])));
            case "stop" -> receive(new OrbitalPayloads.Stop(Long.parseLong(a[0])));
            case "disconnect" -> disconnect();
            case "wheel" -> {
                receive(wheel(Long.parseLong(a[0]), Long.parseLong(a[1]), rest.split("\\s+", 3)[2]));
                printScreen();
            }
            case "render" -> {
                var graphics = new class_332();
                CLIENT.field_1755.method_25394(graphics, 0, 0, 0);
                graphics.drawn.forEach(line -> System.out.println("  drawn: " + line));
            }
            case "move" -> CLIENT.field_1755.method_16014(Double.parseDouble(a[0]), Double.parseDouble(a[1]));
            case "click" -> CLIENT.field_1755.method_25402(new class_11909(Double.parseDouble(a[0]), Double.parseDouble(a[1]), Integer.parseInt(a[2])), false);
            case "esc" -> {
                CLIENT.field_1755.method_25404(256, 0, 0);
                printSent();
                printScreen();
            }
            default -> throw new IllegalArgumentException("unknown command " + command);
        }
    }

    private static float[] floats(String[] values) {
        float[] result = new float[values.length];
        for (int i = 0; i < values.length; i++) result[i] = Float.parseFloat(values[i]);
        return result;
    }

    /** The game's model of a full cube: one quad on each face that the game does not cull. */
    public static void cube(QuadEmitter emitter, class_638 level, class_2338 pos, class_2680 state,
                            class_5819 random, Predicate<class_2350> cull) {
        for (class_2350 face : class_2350.values()) {
            if (cull.test(face)) continue;
            int axis = face.method_10166().ordinal();
            float side = face.method_10148() + face.method_10164() + face.method_10165() > 0 ? 1 : 0;
            for (int v = 0; v < 4; v++) {
                float[] p = new float[3];
                float s = v == 1 || v == 2 ? 1 : 0, t = v >= 2 ? 1 : 0;
                p[axis] = side;
                p[(axis + 1) % 3] = s;
                p[(axis + 2) % 3] = t;
                emitter.pos(v, p[0], p[1], p[2]).uv(v, s, t);
            }
            emitter.cullFace(face).emit();
        }
    }
}
