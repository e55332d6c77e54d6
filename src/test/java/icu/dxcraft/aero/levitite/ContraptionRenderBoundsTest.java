/*
 * Checks that project carries a plot-space box through a scaled, turned and moved pose into world
 * space, and returns null when the box or the level is missing.
 */
package icu.dxcraft.aero.levitite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.ryanhcode.sable.companion.math.Pose3d;

import net.minecraft.class_238;
import net.minecraft.class_2960;
import net.minecraft.class_638;

import org.junit.jupiter.api.Test;

class ContraptionRenderBoundsTest {

    static Pose3d pose() {
        var pose = new Pose3d();
        pose.rotationPoint.set(100, 64, 100);
        pose.position.set(0, 70, 0);
        pose.scale.set(2, 2, 2);
        pose.orientation.rotateY(Math.PI / 2);
        return pose;
    }

    @Test
    void plotBoxIsCarriedThroughThePose() {
        var level = new class_638(class_2960.method_60654("dx:bounds"));
        // Relative to the rotation point the box spans x 0..2, y 0..1, z 0..1; doubled, 0..4,
        // 0..2, 0..2; the quarter turn about Y maps (x, z) to (z, -x), giving x 0..2 and z -4..0;
        // the position then lifts y to 70..72.
        class_238 box = ContraptionRenderBounds.project(new class_238(100, 64, 100, 102, 65, 101), pose(), level);
        double[] expected = {0, 70, -4, 2, 72, 0};
        double[] actual = {box.field_1323, box.field_1322, box.field_1321, box.field_1320, box.field_1325, box.field_1324};
        for (int i = 0; i < 6; i++) assertEquals(expected[i], actual[i], 1e-9, box.toString());
        assertNull(ContraptionRenderBounds.project(null, pose(), level));
        assertNull(ContraptionRenderBounds.project(new class_238(0, 0, 0, 1, 1, 1), pose(), null));
    }
}
