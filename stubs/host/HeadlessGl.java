/*
 * Stand-in for the game window's OpenGL context: a headless context through EGL (Mesa's
 * surfaceless platform), made current on the calling thread, so the mod's raw OpenGL work can run
 * where no display is. Where EGL or a 4.x core context cannot be had, make() says why.
 */
package host;

import java.nio.IntBuffer;

import org.lwjgl.PointerBuffer;
import org.lwjgl.egl.EGL;
import org.lwjgl.egl.EGL15;
import org.lwjgl.opengl.GL;
import org.lwjgl.system.JNI;
import org.lwjgl.system.Configuration;
import org.lwjgl.system.MemoryStack;

public final class HeadlessGl {
    private static final int EGL_PLATFORM_SURFACELESS_MESA = 0x31DD;
    private static String failure;
    private static boolean made;

    private HeadlessGl() {
    }

    /** Makes the context current on this thread; null when it is, else why it is not. */
    public static synchronized String make() {
        if (made) return failure;
        made = true;
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // Surfaceless takes no native display (EGL_DEFAULT_DISPLAY), which the binding's null check refuses.
            long display = JNI.callPPP(EGL_PLATFORM_SURFACELESS_MESA, 0L, stack.pointers(EGL15.EGL_NONE).address(),
                    EGL.getCapabilities().eglGetPlatformDisplay);
            IntBuffer major = stack.mallocInt(1), minor = stack.mallocInt(1);
            if (display == 0L || !EGL15.eglInitialize(display, major, minor)) return failure = "no EGL display";
            EGL15.eglBindAPI(EGL15.EGL_OPENGL_API);
            PointerBuffer config = stack.mallocPointer(1);
            IntBuffer count = stack.mallocInt(1);
            if (!EGL15.eglChooseConfig(display, stack.ints(EGL15.EGL_SURFACE_TYPE, EGL15.EGL_PBUFFER_BIT,
                    EGL15.EGL_RENDERABLE_TYPE, EGL15.EGL_OPENGL_BIT, EGL15.EGL_NONE), config, count)
                    || count.get(0) == 0) return failure = "no EGL config for OpenGL";
            long context = EGL15.eglCreateContext(display, config.get(0), 0L, stack.ints(EGL15.EGL_CONTEXT_MAJOR_VERSION, 4,
                    EGL15.EGL_CONTEXT_MINOR_VERSION, 0, EGL15.EGL_CONTEXT_OPENGL_PROFILE_MASK, EGL15.EGL_CONTEXT_OPENGL_CORE_PROFILE_BIT, EGL15.EGL_NONE));
            if (context == 0L || !EGL15.eglMakeCurrent(display, 0L, 0L, context)) return failure = "no OpenGL 4.0 core context";
            Configuration.OPENGL_EXPLICIT_INIT.set(true);
            GL.create(EGL.getFunctionProvider());
            GL.createCapabilities();
            return null;
        } catch (RuntimeException | LinkageError e) {
            return failure = e.toString();
        }
    }
}
