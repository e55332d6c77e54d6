/* Stand-in for the Sable type of this name: not Sable itself, only the members this project calls. */
package dev.ryanhcode.sable.companion.math;

import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/** A mutable pose. */
public final class Pose3d implements Pose3dc {
    public final Vector3d position = new Vector3d(), rotationPoint = new Vector3d(), scale = new Vector3d(1, 1, 1);
    public final Quaterniond orientation = new Quaterniond();

    @Override public Vector3dc position() { return position; }
    @Override public Quaterniondc orientation() { return orientation; }
    @Override public Vector3dc rotationPoint() { return rotationPoint; }
    @Override public Vector3dc scale() { return scale; }
}
