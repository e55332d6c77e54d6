/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

/** Native image: ARGB pixels. */
public class class_1011 implements AutoCloseable {
    private final int width, height;
    private int[] pixels;

    public class_1011(int width, int height, boolean clear) { this.width = width; this.height = height; pixels = new int[width * height]; }

    public void method_4305(int x, int y, int colour) {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        pixels[y * width + x] = colour;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }

    @Override public void close() { pixels = null; }

    /** Pixel format. */
    public enum class_1012 { field_4997 }
}
