/*
 * Exercises LevititeMotion without a GL context: following a sub-level across ticks, dropping it
 * once removed, and turning a fixed motion's shift into the rotated frame the program is given.
 */
package icu.dxcraft.aero.levitite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import icu.dxcraft.TestHost;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import net.minecraft.class_2960;
import net.minecraft.class_638;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

class LevititeMotionTest {

    /** A program whose motion uniforms are known to be absent, so no GL call is made. */
    @SuppressWarnings("unchecked")
    static LevititeProgram program() throws Exception {
        var program = new LevititeProgram();
        var locations = (Object2IntOpenHashMap<String>) TestHost.field(program, "locations").get(program);
        for (String name : new String[]{"DxMotionVelocity", "DxMotionAngular", "DxMotionAcceleration"}) locations.put(name, -1);
        return program;
    }

    @Test
    void tickFollowsEachSubLevelAndDropsRemovedOnes() {
        // FOLLOWED is static, so sub-levels from earlier tests are cleared first.
        LevititeMotion.clear();
        var sub = new ClientSubLevel(new class_638(class_2960.method_60654("dx:motion")));
        var motion = LevititeMotion.get(sub);
        LevititeMotion.tick();
        assertFalse(motion.needsLayers(), "the first tick only records the pose");
        sub.pose.orientation.rotateY(0.1);
        // A 0.1 radian turn in one tick reads as 2 radians per second about Y, squared 4, far
        // above STILL.
        LevititeMotion.tick();
        assertTrue(motion.needsLayers(), "turning needs layers");
        // No change since the last tick gives zero velocity and zero turn, so the motion is still
        // again.
        LevititeMotion.tick();
        assertFalse(motion.needsLayers(), "still again");
        sub.removed = true;
        LevititeMotion.tick();
        assertNotSame(motion, LevititeMotion.get(sub));
    }

    @Test
    void preparedShiftIsCameraRelativeInTheRotatedFrame() throws Exception {
        var orientation = new Quaterniond().rotateY(Math.PI / 2).rotateX(0.3);
        var motion = LevititeMotion.fixed(new Vector3d(0.5, 0, 0), new Vector3d(), new Vector3d(0, -11, 0));
        assertTrue(motion.needsLayers());
        // The shift less the camera is (8, 6, -5); the method returns it in the sub-level's
        // rotated frame, so turning it back by the orientation must restore it.
        Vector3d pre = motion.prepareSublevel(new Vector3d(10, 70, -4), orientation, program(), 0.5f, 2, 64, 1);
        Vector3d world = orientation.transform(new Vector3d(pre));
        assertEquals(8, world.x, 1e-9);
        assertEquals(6, world.y, 1e-9);
        assertEquals(-5, world.z, 1e-9);
        // needsLayers looks only at velocity and turn, so acceleration alone draws no ghost
        // layers.
        assertFalse(LevititeMotion.fixed(new Vector3d(), new Vector3d(), new Vector3d(0, -11, 0)).needsLayers());
    }
}
