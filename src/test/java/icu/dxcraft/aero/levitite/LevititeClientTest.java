/*
 * Drives the levitite client through the test host, with ticks, frames and section-dirty calls
 * made as the level renderer would make them. Each test starts on a fresh level whose first frame
 * binds the meshes. The built sections are then read back as origin and vertex count to check that
 * motion follows ticks, that marked sections are rebuilt or dropped, and that render stages start
 * frames and skip passes already done.
 */
package icu.dxcraft.aero.levitite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import foundry.veil.api.event.VeilRenderLevelStageEvent.Stage;

import icu.dxcraft.TestHost;
import icu.dxcraft.aero.levitite.mixin.LevititeMixins;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_638;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LevititeClientTest {

    private class_638 level;

    @BeforeEach
    void start() throws Exception {
        TestHost.start();
        // CLIENT is shared by every test and levelChangeResetsMotionAndTicksMoveIt pauses it, so
        // it is unpaused here.
        TestHost.CLIENT.paused = false;
        level = TestHost.level("dx:levitite");
        TestHost.tick();
        // The first frame of a level binds the meshes to it.
        TestHost.stage(new ArrayList<>());
    }

    /**
     * One entry per built mesh, as originX,originY,originZ:vertexCount, so a whole mesh state
     * compares as a list of strings.
     */
    static List<String> sections() {
        List<String> out = new ArrayList<>();
        for (LevititeMeshes.Section s : LevititeMeshes.sections()) out.add(s.originX + "," + s.originY + "," + s.originZ + ":" + s.vertices);
        return out;
    }

    @Test
    void levelChangeResetsMotionAndTicksMoveIt() {
        var sub = new ClientSubLevel(level);
        var motion = LevititeMotion.get(sub);
        // The first tick only records the starting pose, so the motion stays still.
        TestHost.tick();
        sub.pose.position.set(1, 0, 0);
        TestHost.CLIENT.paused = true;
        // A paused tick must not observe the moved pose; if it did, the one-block step would read
        // as 20 blocks per second and needsLayers would be true.
        TestHost.tick();
        assertFalse(motion.needsLayers(), "no motion tick while paused");
        TestHost.CLIENT.paused = false;
        TestHost.tick();
        assertTrue(motion.needsLayers());
        assertSame(motion, LevititeMotion.get(sub));
        // A level change clears every followed sub-level, so get makes a fresh motion even for the
        // same instance.
        TestHost.level("dx:other");
        TestHost.tick();
        assertNotSame(motion, LevititeMotion.get(sub), "a new level drops the old motion");
    }

    @Test
    void dirtySectionsAreRebuiltOrDropped() throws Exception {
        assumeTrue(TestHost.noGl == null, TestHost.noGl);
        // Block 3,64,5 lies in section 0,4,0 (each coordinate shifted right by 4), whose origin is
        // 0,64,0.
        level.method_8501(new class_2338(3, 64, 5), TestHost.levitite());
        LevititeMixins.markDirty(0, 4, 0);
        TestHost.stage(new ArrayList<>());
        assertEquals(List.of("0,64,0:24"), sections(), "a lone block: six faces of four vertices");
        // Two neighbours have twelve faces less the two touching ones, ten faces of four vertices,
        // 40; block 20,64,5 lies in section 1,4,0, which is not marked.
        level.method_8501(new class_2338(4, 64, 5), TestHost.levitite());
        level.method_8501(new class_2338(20, 64, 5), TestHost.levitite());
        LevititeMixins.markDirty(0, 4, 0);
        TestHost.stage(new ArrayList<>());
        assertEquals(List.of("0,64,0:40"), sections(), "the shared faces are culled; an unmarked section waits");
        level.method_8501(new class_2338(3, 64, 5), class_2246.field_10124.method_9564());
        level.method_8501(new class_2338(4, 64, 5), class_2246.field_10124.method_9564());
        LevititeMixins.markDirty(0, 4, 0);
        // Section 0 now holds no levitite and is dropped; section 1 is built with its lone block,
        // 24 vertices.
        LevititeMixins.markDirty(1, 4, 0);
        TestHost.stage(new ArrayList<>());
        assertEquals(List.of("16,64,0:24"), sections(), "a section without levitite is dropped");
        TestHost.level("dx:next");
        TestHost.tick();
        assertEquals(List.of(), sections(), "a level change drops all meshes");
    }

    @Test
    void stagesStartFramesAndRunNoPassWhenNoneIsDue() throws Exception {
        assumeTrue(TestHost.noGl == null, TestHost.noGl);
        var last = TestHost.field(LevititeRenderer.class, "lastStage");
        var main = TestHost.field(LevititeRenderer.class, "mainDone");
        var ghosts = TestHost.field(LevititeRenderer.class, "ghostsDone");
        LevititeRenderer.debugDisabled = true;
        LevititeRenderer.onStage(Stage.AFTER_WEATHER, null, null, null, null, null);
        LevititeRenderer.debugDisabled = false;
        // Both passes forced done for this frame, so the next stage finds no pass due even with a
        // dirty section waiting.
        main.set(null, true);
        ghosts.set(null, true);
        level.method_8501(new class_2338(3, 64, 5), TestHost.levitite());
        LevititeMixins.markDirty(0, 4, 0);
        LevititeRenderer.onStage(Stage.AFTER_LEVEL, null, null, null, null, null);
        assertEquals(Stage.AFTER_LEVEL.ordinal(), last.get(null));
        assertEquals(List.of(), sections(), "both passes done: the stage updates nothing");
        LevititeRenderer.debugDisabled = true;
        // The test expects AFTER_PARTICLES, below the recorded stage, to start a new frame and
        // reset both done flags even while disabled.
        LevititeRenderer.onStage(Stage.AFTER_PARTICLES, null, null, null, null, null);
        assertEquals(false, main.get(null), "a lower stage starts a new frame");
        assertEquals(false, ghosts.get(null));
        assertEquals(List.of(), sections(), "disabled: nothing is updated");
        LevititeRenderer.debugDisabled = false;
        // An enabled frame finally builds the section marked earlier, one lone block of 24
        // vertices.
        TestHost.stage(new ArrayList<>());
        assertEquals(List.of("0,64,0:24"), sections());
    }
}
