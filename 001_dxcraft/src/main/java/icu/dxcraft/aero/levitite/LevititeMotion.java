/*
 * Keeps the motion of each sub-level that levitite is drawn on, so the tessellated program can
 * stretch its ghost layers along that motion. A motion holds three vectors: velocity in blocks per
 * second, angular velocity in radians per second (axis times rate), and acceleration in blocks per
 * second squared. get() starts following a sub-level; tick() reads each followed sub-level's pose
 * once per client tick and derives the three from the change since the last tick, and drops
 * sub-levels that were removed. fixed() makes a motion that follows nothing. All state is touched
 * on the client thread only.
 */
package icu.dxcraft.aero.levitite;

import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

import org.joml.AxisAngle4d;
import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

final class LevititeMotion {

    /** Client ticks per second, turning per-tick changes into per-second rates. */
    private static final double TICKS = 20.0;
    /**
     * Below this speed (blocks or radians per second, squared) a sub-level counts as still and
     * gets no ghost layers.
     */
    private static final double STILL = 1.0E-6;

    /** Keyed by instance, like the renderer's per-sublevel lists. */
    private static final Map<ClientSubLevel, LevititeMotion> FOLLOWED = new IdentityHashMap<>();

    private final Vector3d velocity = new Vector3d();
    private final Vector3d angular = new Vector3d();
    private final Vector3d acceleration = new Vector3d();
    /** Velocity of the tick before, so a frame between ticks can blend the two. */
    private final Vector3d previousVelocity = new Vector3d();
    private final Vector3d lastPosition = new Vector3d();
    private final Quaterniond lastOrientation = new Quaterniond();
    /** False until a first pose has been read; the first tick only records it. */
    private boolean seen;

    private LevititeMotion() {
    }

    /** Reads every followed sub-level's pose, and forgets the removed ones. */
    static void tick() {
        for (Iterator<Map.Entry<ClientSubLevel, LevititeMotion>> it = FOLLOWED.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<ClientSubLevel, LevititeMotion> entry = it.next();
            if (entry.getKey().isRemoved()) {
                it.remove();
            } else {
                entry.getValue().observe(entry.getKey().renderPose());
            }
        }
    }

    static void clear() {
        FOLLOWED.clear();
    }

    /** The motion of a sub-level, followed from now on. */
    static LevititeMotion get(ClientSubLevel subLevel) {
        return FOLLOWED.computeIfAbsent(subLevel, key -> new LevititeMotion());
    }

    /** A motion that follows no sub-level. */
    static LevititeMotion fixed(Vector3dc velocity, Vector3dc angular, Vector3dc acceleration) {
        LevititeMotion motion = new LevititeMotion();
        motion.velocity.set(velocity);
        motion.previousVelocity.set(velocity);
        motion.angular.set(angular);
        motion.acceleration.set(acceleration);
        return motion;
    }

    private void observe(Pose3dc pose) {
        if (seen) {
            Vector3d next = new Vector3d(pose.position()).sub(lastPosition).mul(TICKS);
            previousVelocity.set(velocity);
            acceleration.set(next).sub(velocity).mul(TICKS);
            velocity.set(next);
            // The turn since the last tick, as axis times angle, per second.
            AxisAngle4d turn = new AxisAngle4d(new Quaterniond(pose.orientation()).mul(lastOrientation.conjugate(new Quaterniond())));
            angular.set(turn.x, turn.y, turn.z).mul(turn.angle * TICKS);
            if (!angular.isFinite()) angular.zero();
        }
        lastPosition.set(pose.position());
        lastOrientation.set(pose.orientation());
        seen = true;
    }

    /** Whether the ghost pass draws this motion at layers 1 and -1: only while it moves or turns. */
    boolean needsLayers() {
        return velocity.lengthSquared() > STILL || angular.lengthSquared() > STILL;
    }

    /** Live terrain does not move. */
    static void prepareWorld(LevititeProgram program, double camX, double camY, double camZ) {
        program.vec3("DxMotionVelocity", 0f, 0f, 0f);
        program.vec3("DxMotionAngular", 0f, 0f, 0f);
        program.vec3("DxMotionAcceleration", 0f, 0f, 0f);
    }

    /**
     * Sets this motion's uniforms in the sub-level's rotated frame, the velocity blended between
     * the last two ticks by partialTick, and returns the shift relative to the camera in that
     * frame.
     */
    Vector3d prepareSublevel(Vector3dc shift, Quaterniondc orientation, LevititeProgram program,
                             float partialTick, double camX, double camY, double camZ) {
        Quaterniond inverse = orientation.conjugate(new Quaterniond());
        Vector3d v = inverse.transform(new Vector3d(previousVelocity).lerp(velocity, partialTick));
        Vector3d w = inverse.transform(new Vector3d(angular));
        Vector3d a = inverse.transform(new Vector3d(acceleration));
        program.vec3("DxMotionVelocity", (float) v.x, (float) v.y, (float) v.z);
        program.vec3("DxMotionAngular", (float) w.x, (float) w.y, (float) w.z);
        program.vec3("DxMotionAcceleration", (float) a.x, (float) a.y, (float) a.z);
        return inverse.transform(new Vector3d(shift.x() - camX, shift.y() - camY, shift.z() - camZ));
    }
}
