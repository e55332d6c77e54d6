/* Stand-in for the game's render system class of this name: a plain renderer stand-in that keeps sizes and names and draws nothing, only the members this project calls. */
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import java.nio.ByteBuffer;
import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.function.Supplier;
import net.minecraft.class_1011;

/** Checks each command's textures and regions as the device would, and draws nothing. */
public class CommandEncoder {
    /**
     * Only checks that the texture is open and large enough; unlike the game's encoder, no pixels
     * reach the texture.
     */
    public void writeToTexture(GpuTexture texture, class_1011 image) {
        live(texture);
        if (image.getWidth() > texture.getWidth(0) || image.getHeight() > texture.getHeight(0)) throw new IllegalArgumentException("Image larger than texture");
    }

    public void writeToTexture(GpuTexture texture, ByteBuffer data, class_1011.class_1012 format, int mip, int depth, int x, int y, int width, int height) {
        live(texture);
        if (data.remaining() < width * height * 4 || x + width > texture.getWidth(mip) || y + height > texture.getHeight(mip)) throw new IllegalArgumentException("Upload outside texture");
        ByteBuffer words = data.duplicate().order(java.nio.ByteOrder.LITTLE_ENDIAN);
        StringBuilder line = new StringBuilder("upload '" + texture.getLabel() + "' " + width + "x" + height + ", texels:");
        for (int i = 0; i < 9 && words.remaining() >= 4; i++) line.append(' ').append(words.getInt());
        RenderSystem.trace.accept(line.toString());
    }

    public void copyTextureToTexture(GpuTexture source, GpuTexture target, int mip, int dx, int dy, int sx, int sy, int width, int height) {
        live(source);
        live(target);
        if (sx + width > source.getWidth(mip) || sy + height > source.getHeight(mip) || dx + width > target.getWidth(mip) || dy + height > target.getHeight(mip))
            throw new IllegalArgumentException("Copy outside texture");
    }

    /**
     * The clear colour is ignored in this stub, while the game's pass clears the target with it
     * when present.
     */
    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView colour, OptionalInt clear) {
        live(colour.texture());
        RenderSystem.trace.accept("pass '" + label.get() + "' into '" + colour.texture().getLabel() + "'");
        return new RenderPass();
    }

    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView colour, OptionalInt clear, GpuTextureView depth, OptionalDouble clearDepth) {
        live(depth.texture());
        return createRenderPass(label, colour, clear);
    }

    /**
     * The read and write flags are ignored here; the game maps the buffer with that access.
     */
    public GpuBuffer.MappedView mapBuffer(GpuBuffer buffer, boolean read, boolean write) { return buffer.map(); }

    private static void live(GpuTexture texture) {
        if (texture == null || texture.isClosed()) throw new IllegalStateException("Texture closed");
    }
}
