/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

import icu.dxcraft.orbital.client.mixin.OrbitalGuiGraphicsAccessor;
import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * GUI graphics: each draw is written as one line to {@link #drawn}, in screen coordinates.
 * It implements the project's accessor mixin, as the mixin does to the game class at load.
 */
public class class_332 implements OrbitalGuiGraphicsAccessor {
    public final List<String> drawn = new ArrayList<>();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final class_11246 state = new class_11246(drawn);

    public Matrix3x2fStack method_51448() { return pose; }

    @Override public class_11246 dxorbital$state() { return state; }

    public void method_25294(int x1, int y1, int x2, int y2, int colour) {
        drawn.add(String.format("fill %s-%s #%08x", at(x1, y1), at(x2, y2), colour));
    }

    public void method_51433(class_327 font, String text, int x, int y, int colour, boolean shadow) {
        drawn.add(String.format("text %s #%08x \"%s\"", at(x, y), colour, text));
    }

    public void method_25300(class_327 font, String text, int x, int y, int colour) {
        method_51433(font, text, x - font.method_1727(text) / 2, y, colour, true);
    }

    public void method_51427(class_1799 stack, int x, int y) {
        drawn.add("item " + at(x, y) + " " + stack);
    }

    private String at(float x, float y) {
        Vector2f p = pose.transformPosition(x, y, new Vector2f());
        return "(" + Math.round(p.x) + "," + Math.round(p.y) + ")";
    }
}
