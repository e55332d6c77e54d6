/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

/** Level renderer: the packed light of a position (sky in the high half, block in the low). */
public class class_761 {
    public static int method_23794(class_638 level, class_2338 pos) {
        return level.method_8320(pos).method_26204() == class_2246.field_10124 ? 0xF000F0 : 0;
    }

    public static int method_23793(class_10948 getter, class_638 level, class_2680 state, class_2338 pos) {
        return method_23794(level, pos);
    }

    /** Brightness getter. */
    public static final class class_10948 {
        public static final class_10948 field_58200 = new class_10948();
    }
}
