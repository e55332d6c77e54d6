/* Stand-in for the game's render system class of this name: a plain renderer stand-in that keeps sizes and names and draws nothing, only the members this project calls. */
package com.mojang.blaze3d.textures;

public class GpuTexture implements AutoCloseable {
    private final String label;
    private final int width, height;
    private boolean closed;

    public GpuTexture(String label, int width, int height) { this.label = label; this.width = width; this.height = height; }

    public int getWidth(int mip) { return width >> mip; }
    public int getHeight(int mip) { return height >> mip; }
    public String getLabel() { return label; }
    public boolean isClosed() { return closed; }
    @Override public void close() { closed = true; }
}
