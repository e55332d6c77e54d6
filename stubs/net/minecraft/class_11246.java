/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

import java.util.List;
import org.joml.Matrix3x2f;
import org.joml.Vector2f;

/** GUI render state: takes submitted elements and records their vertices. */
public class class_11246 {
    private final List<String> drawn;

    class_11246(List<String> drawn) { this.drawn = drawn; }

    public void method_70919(class_11244 element) {
        StringBuilder line = new StringBuilder("element");
        element.method_70917(new class_4588() {
            private Vector2f last;
            @Override public class_4588 method_70815(Matrix3x2f pose, float x, float y) {
                last = pose.transformPosition(x, y, new Vector2f());
                return this;
            }
            @Override public class_4588 method_39415(int colour) {
                line.append(String.format(" (%d,%d)#%08x", Math.round(last.x), Math.round(last.y), colour));
                return this;
            }
        });
        drawn.add(line.append(" bounds ").append(element.comp_4274()).toString());
    }
}
