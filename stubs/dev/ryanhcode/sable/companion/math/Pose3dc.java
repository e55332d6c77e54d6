/* Stand-in for the Sable type of this name: not Sable itself, only the members this project calls. */
package dev.ryanhcode.sable.companion.math;

import org.joml.Quaterniondc;
import org.joml.Vector3dc;

/** A read-only pose: the world position of the rotation point, orientation, rotation point in plot space, and scale. */
public interface Pose3dc {
    Vector3dc position();
    Quaterniondc orientation();
    Vector3dc rotationPoint();
    Vector3dc scale();
}
