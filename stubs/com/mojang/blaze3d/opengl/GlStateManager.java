/* Stand-in for the game's GL state manager: each call goes straight to OpenGL through LWJGL, so it needs a current GL context. Only the members this project calls. */
package com.mojang.blaze3d.opengl;

import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL13C;
import org.lwjgl.opengl.GL14C;
import org.lwjgl.opengl.GL15C;
import org.lwjgl.opengl.GL20C;
import org.lwjgl.opengl.GL30C;

/**
 * The game's GlStateManager asserts the render thread and skips calls that match its cached state.
 * Here each method calls OpenGL every time, with no check and no cache.
 */
public final class GlStateManager {
    private GlStateManager() { }

    public static int _glGenBuffers() { return GL15C.glGenBuffers(); }
    public static void _glDeleteBuffers(int buffer) { GL15C.glDeleteBuffers(buffer); }
    public static void _glBindFramebuffer(int target, int fbo) { GL30C.glBindFramebuffer(target, fbo); }
    public static void _viewport(int x, int y, int w, int h) { GL11C.glViewport(x, y, w, h); }
    public static void _glUseProgram(int program) { GL20C.glUseProgram(program); }
    public static void _activeTexture(int unit) { GL13C.glActiveTexture(unit); }
    public static void _bindTexture(int texture) { GL11C.glBindTexture(GL11C.GL_TEXTURE_2D, texture); }
    public static void _enableBlend() { GL11C.glEnable(GL11C.GL_BLEND); }
    public static void _disableBlend() { GL11C.glDisable(GL11C.GL_BLEND); }
    public static void _blendFuncSeparate(int srcRgb, int dstRgb, int srcA, int dstA) { GL14C.glBlendFuncSeparate(srcRgb, dstRgb, srcA, dstA); }
    public static void _enableDepthTest() { GL11C.glEnable(GL11C.GL_DEPTH_TEST); }
    public static void _disableDepthTest() { GL11C.glDisable(GL11C.GL_DEPTH_TEST); }
    public static void _depthFunc(int func) { GL11C.glDepthFunc(func); }
    public static void _depthMask(boolean mask) { GL11C.glDepthMask(mask); }
    public static void _enableCull() { GL11C.glEnable(GL11C.GL_CULL_FACE); }
    public static void _disableCull() { GL11C.glDisable(GL11C.GL_CULL_FACE); }
    public static void _colorMask(boolean r, boolean g, boolean b, boolean a) { GL11C.glColorMask(r, g, b, a); }
}
