/*
 * Carries a contraption's box from a sub-level's plot space into world space for frustum culling.
 * Each of the box's eight corners goes through the render pose: taken relative to the rotation
 * point, scaled, rotated by the orientation and moved to the pose position. The box around the
 * eight results is returned.
 */
package icu.dxcraft.aero.levitite;

import dev.ryanhcode.sable.companion.math.Pose3dc;

import net.minecraft.class_238;
import net.minecraft.class_638;

import org.joml.Vector3d;

public final class ContraptionRenderBounds {

    private ContraptionRenderBounds() {
    }

    /**
     * @param level the contraption's level; without a box, a pose or a level there is nothing
     *              to carry, and null is returned so the game's own test runs
     */
    public static class_238 project(class_238 box, Pose3dc pose, class_638 level) {
        if (box == null || pose == null || level == null) {
            return null;
        }
        double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY, minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY, maxZ = Double.NEGATIVE_INFINITY;
        Vector3d corner = new Vector3d();
        for (int i = 0; i < 8; i++) {
            corner.set((i & 1) == 0 ? box.field_1323 : box.field_1320,
                    (i & 2) == 0 ? box.field_1322 : box.field_1325,
                    (i & 4) == 0 ? box.field_1321 : box.field_1324)
                    .sub(pose.rotationPoint()).mul(pose.scale());
            pose.orientation().transform(corner).add(pose.position());
            minX = Math.min(minX, corner.x); minY = Math.min(minY, corner.y); minZ = Math.min(minZ, corner.z);
            maxX = Math.max(maxX, corner.x); maxY = Math.max(maxY, corner.y); maxZ = Math.max(maxZ, corner.z);
        }
        if (!Double.isFinite(minX + minY + minZ + maxX + maxY + maxZ)) {
            return null;
        }
        return new class_238(minX, minY, minZ, maxX, maxY, maxZ);
    }
}
