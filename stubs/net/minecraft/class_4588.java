/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

import org.joml.Matrix3x2f;

/** Vertex consumer. */
public interface class_4588 {
    class_4588 method_70815(Matrix3x2f pose, float x, float y);
    class_4588 method_39415(int colour);
}
