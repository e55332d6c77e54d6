/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

/** Frustum, reduced to an axis-aligned view box. */
public class class_4604 {
    private final class_238 view;

    public class_4604(class_238 view) { this.view = view; }

    public boolean method_23093(class_238 box) {
        return box.field_1320 >= view.field_1323 && box.field_1323 <= view.field_1320 && box.field_1325 >= view.field_1322
                && box.field_1322 <= view.field_1325 && box.field_1324 >= view.field_1321 && box.field_1321 <= view.field_1324;
    }
}
