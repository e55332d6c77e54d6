/* Stand-in for the game's render system class of this name: a plain renderer stand-in that keeps sizes and names and draws nothing, only the members this project calls. */
package com.mojang.blaze3d.textures;

public class GpuTextureView implements AutoCloseable {
    private final GpuTexture texture;
    private boolean closed;

    public GpuTextureView(GpuTexture texture) { this.texture = texture; }

    public GpuTexture texture() { return texture; }
    public boolean isClosed() { return closed; }
    @Override public void close() { closed = true; }
}
