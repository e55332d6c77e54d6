/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

/** Section position and its packed long: 22 bits x, 22 bits z, 20 bits y. */
public class class_4076 {
    private final int x, y, z;

    private class_4076(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    public static int method_18688(int section) { return section << 4; }
    public static long method_18685(int x, int y, int z) { return ((long) x & 0x3FFFFFL) << 42 | ((long) y & 0xFFFFFL) | ((long) z & 0x3FFFFFL) << 20; }
    public static int method_18686(long key) { return (int) (key >> 42); }
    public static int method_18689(long key) { return (int) (key << 44 >> 44); }
    public static int method_18690(long key) { return (int) (key << 22 >> 42); }
    public static class_4076 method_18682(class_2338 pos) { return new class_4076(pos.method_10263() >> 4, pos.method_10264() >> 4, pos.method_10260() >> 4); }
    public int method_18674() { return x; }
    public int method_18683() { return y; }
    public int method_18687() { return z; }
}
