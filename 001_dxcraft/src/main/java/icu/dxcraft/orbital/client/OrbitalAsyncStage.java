/*
 * Runs offscreen effect draws on a single low-priority daemon worker thread that owns a hidden
 * GLFW window, whose OpenGL context shares objects with the render thread's current context. The
 * render thread calls submit, which resolves texture ids, copies the frame block and fences its own
 * commands. The worker waits on that fence, draws through a lazily created OrbitalFastStage, and
 * records a finish time or a failure. busy allows one outstanding job, and actions deferred while
 * busy run on the render thread through check, cleanup or reap. A static lease allows only one
 * such context at a time and is released only after close's worker task tears it down.
 */
package icu.dxcraft.orbital.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_10868;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL32;

public final class OrbitalAsyncStage implements AutoCloseable {
    /**
     * Set by the constructor with compareAndSet and cleared at the end of close's worker task, so
     * a new stage cannot be built until the previous worker context has been released.
     */
    private static final AtomicBoolean lease = new AtomicBoolean();
    /**
     * Window handles released by worker threads; reap destroys them on the render thread, since
     * GLFW requires windows to be destroyed on the main thread.
     */
    private static final Queue<Long> retired = new ConcurrentLinkedQueue<>();
    /**
     * Closed stages whose deferred actions have not run yet; reap runs them once the stage is no
     * longer busy.
     */
    private static final Queue<OrbitalAsyncStage> closingStages = new ConcurrentLinkedQueue<>();

    private final long window;
    private final OrbitalFastStage.Sources sources;
    private final Map<String, String> texts = new ConcurrentHashMap<>();
    /**
     * A single thread runs tasks in order, so close's teardown task always runs after any draw
     * already queued.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Orbital offscreen effects");
        thread.setDaemon(true);
        thread.setPriority(Thread.MIN_PRIORITY);
        return thread;
    });
    /**
     * Touched only on the worker thread; it is created in the first draw task, while the worker
     * context is current.
     */
    private OrbitalFastStage stage;
    private volatile boolean busy;
    private volatile boolean closed;
    private volatile Throwable failure;
    private volatile long submitted;
    private volatile long finished;
    private volatile String resultKey;
    /**
     * Touched only on the render thread, so a plain list is enough.
     */
    private final List<Runnable> deferred = new ArrayList<>();

    public static boolean hasContext() { return lease.get(); }

    public static void reap() {
        RenderSystem.assertOnRenderThread();
        Long handle;
        while ((handle = retired.poll()) != null) GLFW.glfwDestroyWindow(handle);
        // A stage that is still busy stays queued and is retried on a later reap.
        closingStages.removeIf(stage -> {
            if (stage.busy) return false;
            stage.clean();
            return true;
        });
    }

    public OrbitalAsyncStage(OrbitalFastStage.Sources sources) {
        RenderSystem.assertOnRenderThread();
        this.sources = sources;
        // Reaping first destroys windows left by earlier stages; the lease check below still fails
        // if an earlier stage's close task has not run yet.
        reap();
        long shared = GLFW.glfwGetCurrentContext();
        // Fails when there is no current context to share with, or while another stage still holds
        // the lease.
        if (shared == 0L || !lease.compareAndSet(false, true)) {
            throw new IllegalStateException("Orbital graphics context still retiring");
        }
        GLFW.glfwDefaultWindowHints();
        try {
            GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
            GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
            GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 3);
            GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
            GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
            // The 32x32 window is never shown; it only owns a GL 3.3 core context that shares
            // objects with the shared context.
            this.window = GLFW.glfwCreateWindow(32, 32, "Orbital offscreen effects", 0L, shared);
        } catch (RuntimeException e) {
            // If window creation throws, the lease and the unused executor are released so that a
            // later construction can try again.
            lease.set(false);
            executor.shutdown();
            throw e;
        } finally {
            // Restoring default hints keeps these hints from applying to windows created later by
            // other code.
            GLFW.glfwDefaultWindowHints();
        }
        if (window == 0L) {
            lease.set(false);
            executor.shutdown();
            throw new IllegalStateException("Shared OpenGL context unavailable");
        }
    }

    /**
     * Caches both the "half" and "join" texts for a key and reads only missing entries, so an
     * IOException here is thrown before busy is set.
     */
    private void load(String key) throws IOException {
        for (String part : List.of("half", "join")) {
            String textKey = key + "/" + part;
            if (!texts.containsKey(textKey)) texts.put(textKey, sources.read(key, part));
        }
    }

    public boolean busy() { return busy; }

    /**
     * finished is 0 before the first job ends and after forget, so completed is false then.
     */
    public boolean completed() { return !busy && finished != 0L; }

    /**
     * Example: a finished job submitted 80 ms ago is fresh; at 120 ms it is not, because the limit
     * is 100,000,000 ns.
     */
    public boolean fresh() { return completed() && System.nanoTime() - submitted <= 100_000_000L; }

    public long durationNanos() { return finished == 0L ? 0L : finished - submitted; }

    /**
     * While a job runs this does nothing; otherwise it runs deferred actions and rethrows a worker
     * failure once, clearing it so the next check does not throw again.
     */
    public void check() throws IOException {
        RenderSystem.assertOnRenderThread();
        if (busy) return;
        clean();
        if (failure != null) {
            Throwable current = failure; failure = null;
            throw new IOException("Original offscreen effect failed for " + resultKey, current);
        }
    }

    public void cleanup() {
        RenderSystem.assertOnRenderThread();
        if (!busy) clean();
    }

    private void clean() {
        for (Runnable action : deferred) action.run();
        deferred.clear();
    }

    /**
     * Actions that must wait until the worker stops using shared resources are queued while busy,
     * and run at once on the render thread otherwise.
     */
    public void defer(Runnable action) {
        RenderSystem.assertOnRenderThread();
        if (busy) deferred.add(action);
        else action.run();
    }

    /**
     * Makes completed and fresh false until the next job ends, without touching a running job.
     */
    public void forget() {
        RenderSystem.assertOnRenderThread();
        finished = 0L;
        failure = null;
    }

    /**
     * null maps to 0; any texture that is not a live class_10868 is rejected, and the value passed
     * to the worker comes from method_68427.
     */
    private static int id(GpuTexture texture) {
        if (texture == null) return 0;
        if (!(texture instanceof class_10868 live) || live.isClosed()) {
            throw new IllegalArgumentException("Expected live OpenGL texture");
        }
        return live.method_68427();
    }

    public void submit(String key, int width, int height, GpuTexture scene, GpuTexture depth,
                       GpuTexture data, GpuTexture into, GpuTexture history,
                       ByteBuffer frame) throws IOException {
        RenderSystem.assertOnRenderThread();
        if (busy || closed) throw new IllegalStateException("Orbital offscreen queue full");
        // Texts and texture ids are resolved on the render thread before anything is queued, so
        // failures here leave the stage idle.
        load(key);
        int sceneId = id(scene), depthId = id(depth), dataId = id(data), intoId = id(into), historyId = id(history);
        // frame must hold exactly 592 bytes from its position; copying through duplicate leaves
        // frame's own position unchanged.
        if (frame.remaining() != 592) throw new IllegalArgumentException("Frame ABI");
        ByteBuffer packet = ByteBuffer.allocateDirect(592).order(ByteOrder.nativeOrder());
        packet.put(frame.duplicate()).flip();
        // The worker context waits on this fence so it sees the render thread's finished commands
        long fence = GL32.glFenceSync(GL32.GL_SYNC_GPU_COMMANDS_COMPLETE, 0);
        // Flushing submits the fence, so the worker context's glWaitSync can see it signal.
        GL11.glFlush();
        // State is set before queuing so busy is already true when the worker starts, and finished
        // reset to 0 keeps completed false in the meantime.
        busy = true; failure = null; finished = 0L; submitted = System.nanoTime(); resultKey = key;
        try {
            executor.execute(() -> {
            boolean ready = false;
            boolean waited = false;
            try {
                GLFW.glfwMakeContextCurrent(window);
                GL.createCapabilities();
                ready = true;
                // A server-side wait: the worker's GL commands queue behind the render thread's
                // commands up to the fence without blocking the CPU.
                GL32.glWaitSync(fence, 0, GL32.GL_TIMEOUT_IGNORED);
                GL32.glDeleteSync(fence);
                waited = true;
                // The text lookup reads the cache filled by load, keyed as family + "/" + role.
                if (stage == null) stage = new OrbitalFastStage((family, role) -> texts.get(family + "/" + role));
                stage.drawWorker(key, width, height, sceneId, depthId, dataId, intoId, historyId, packet);
                GL11.glFinish();
                int error = GL11.glGetError();
                if (error != GL11.GL_NO_ERROR) throw new IOException("Offscreen OpenGL error: " + error);
            } catch (Throwable error) {
                // Any error, including a GL error found above, is stored for check to rethrow on
                // the render thread.
                failure = error;
            } finally {
                if (ready) {
                    // ready means the context was made current; the fence is deleted here only if
                    // the wait path did not already delete it.
                    if (!waited) GL32.glDeleteSync(fence);
                    GL11.glFinish();
                }
                GLFW.glfwMakeContextCurrent(0L);
                GL.setCapabilities(null);
                // finished is written before busy is cleared, so a render thread that sees busy
                // false also sees the finish time.
                finished = System.nanoTime();
                busy = false;
            }
            });
        } catch (RuntimeException e) {
            // If the executor rejects the task, the job state is undone and the fence is deleted
            // here on the render thread.
            busy = false;
            GL32.glDeleteSync(fence);
            throw e;
        }
    }

    @Override
    public void close() {
        RenderSystem.assertOnRenderThread();
        if (closed) return;
        closed = true;
        // Registered so that reap runs the remaining deferred actions once any running job ends.
        closingStages.add(this);
        // Queued behind any pending draw; it tears down the stage on the worker context, then
        // hands the window to reap and frees the lease.
        executor.execute(() -> {
            try {
                GLFW.glfwMakeContextCurrent(window);
                GL.createCapabilities();
                if (stage != null) stage.closeWorker();
                GL11.glFinish();
            } finally {
                GLFW.glfwMakeContextCurrent(0L);
                GL.setCapabilities(null);
                retired.add(this.window);
                lease.set(false);
            }
        });
        // shutdown still lets the queued teardown task run.
        executor.shutdown();
    }
}
