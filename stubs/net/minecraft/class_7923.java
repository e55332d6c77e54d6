/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

/** Built-in registries. */
public final class class_7923 {
    public static final class_2378<class_2248> field_41175 = new class_2378<>(class_2246.field_10124);
    public static final class_2378<class_1792> field_41178 = new class_2378<>(class_1792.AIR);
    static { field_41175.register(class_2960.method_60655("minecraft", "air"), class_2246.field_10124); }
    private class_7923() { }
}
