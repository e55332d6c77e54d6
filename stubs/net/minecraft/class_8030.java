/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

import org.joml.Matrix3x2f;
import org.joml.Vector2f;

/** Screen rectangle. */
public record class_8030(int x, int y, int width, int height) {
    /** The axis-aligned box around the four corners carried through the pose. */
    public class_8030 method_71523(Matrix3x2f pose) {
        Vector2f a = pose.transformPosition(x, y, new Vector2f());
        Vector2f b = pose.transformPosition(x + width, y + height, new Vector2f());
        int minX = (int) Math.floor(Math.min(a.x, b.x)), minY = (int) Math.floor(Math.min(a.y, b.y));
        return new class_8030(minX, minY, (int) Math.ceil(Math.max(a.x, b.x)) - minX, (int) Math.ceil(Math.max(a.y, b.y)) - minY);
    }
}
