/*
 * Calls the client mixins' injection methods directly with hand-built callback objects and checks
 * each decision: culling a contraption on a sub-level by its world box, handing out a cached
 * lightmap only while the simple group renderer runs, capturing fog distances for the levitite
 * pass, withholding client behaviours from extra-kinetics block entities, and guarding the physics
 * staff's locks. A cancelled callback carrying a value means the mixin decided; an uncancelled one
 * leaves the game's own code to run.
 */
package icu.dxcraft.aero.levitite.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.mojang.blaze3d.textures.GpuTextureView;
import com.zurrtum.create.api.registry.SimpleRegistry;
import com.zurrtum.create.content.contraptions.AbstractContraptionEntity;

import dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.simulated_team.simulated.util.SimpleSubLevelGroupRenderer;
import dev.simulated_team.simulated.util.extra_kinetics.ExtraKinetics;

import icu.dxcraft.TestHost;
import icu.dxcraft.aero.levitite.LevititeRenderer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_238;
import net.minecraft.class_2960;
import net.minecraft.class_4604;
import net.minecraft.class_638;

import org.joml.Vector4f;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

class LevititeMixinsTest {

    /**
     * Cancellable and with no return value set, so a test can tell whether the injection cancelled
     * and what it set.
     */
    static <R> CallbackInfoReturnable<R> returnable() {
        return new CallbackInfoReturnable<>("target", true);
    }

    @Test
    void contraptionOnASubLevelIsCulledByItsWorldBox() throws Exception {
        var level = new class_638(class_2960.method_60654("dx:contraption"));
        // The level gets a container whose plot belongs to the sub-level, giving the contraption's
        // plot-space box a pose to be carried through.
        var container = new ClientSubLevelContainer(4, 4);
        SubLevelContainer.CONTAINERS.put(level, container);
        var sub = new ClientSubLevel(level);
        sub.pose.rotationPoint.set(100, 64, 100);
        sub.pose.position.set(0, 70, 0);
        container.plots.add(new LevelPlot(sub, 6, 6, 7, 7));
        boolean[] affects = {true};
        // method_62406 answers from affects[0], so the test can switch it off at the end.
        var mixin = new ContraptionRenderBoundsMixin() {
            @Override protected boolean method_62406(class_1297 entity) { return affects[0]; }
        };
        var contraption = new AbstractContraptionEntity(new class_238(100, 64, 100, 102, 65, 101), level);
        // nearWorld frames the spot around the pose position where the carried box lands; nearPlot
        // frames the box where it sits in plot space.
        var nearWorld = new class_4604(new class_238(-1, 69, -1, 3, 72, 2));
        var nearPlot = new class_4604(new class_238(99, 63, 99, 103, 66, 102));
        CallbackInfoReturnable<Boolean> seen = returnable();
        // Inside the world-space frustum, the call is settled with true.
        TestHost.call(mixin, "dxaero$wholeContraptionBounds", contraption, nearWorld, 0.0, 0.0, 0.0, seen);
        assertEquals(true, seen.getReturnValue());
        CallbackInfoReturnable<Boolean> hidden = returnable();
        TestHost.call(mixin, "dxaero$wholeContraptionBounds", contraption, nearPlot, 0.0, 0.0, 0.0, hidden);
        assertEquals(false, hidden.getReturnValue(), "the plot-space box is not what is tested");
        // A plain entity with the same box and a contraption with another box are both left
        // uncancelled, so the game's check runs for them.
        for (class_1297 other : new class_1297[]{new class_1297(contraption.method_5829(), level),
                new AbstractContraptionEntity(new class_238(0, 0, 0, 1, 1, 1), level)}) {
            CallbackInfoReturnable<Boolean> untouched = returnable();
            TestHost.call(mixin, "dxaero$wholeContraptionBounds", other, nearWorld, 0.0, 0.0, 0.0, untouched);
            assertFalse(untouched.isCancelled());
        }
        // Once method_62406 is false the injection leaves the call alone.
        affects[0] = false;
        CallbackInfoReturnable<Boolean> skipped = returnable();
        TestHost.call(mixin, "dxaero$wholeContraptionBounds", contraption, nearWorld, 0.0, 0.0, 0.0, skipped);
        assertFalse(skipped.isCancelled());
    }

    @Test
    void diagramLightmapOnlyWhileRenderingSimple() throws Exception {
        var mixin = new DiagramViewLightmapMixin() { };
        CallbackInfoReturnable<GpuTextureView> plain = returnable();
        // Outside simple-group rendering the game's own lightmap is kept.
        TestHost.call(mixin, "dxaero$diagramLightmap", plain);
        assertFalse(plain.isCancelled());
        SimpleSubLevelGroupRenderer.RENDERING_SIMPLE = true;
        try {
            CallbackInfoReturnable<GpuTextureView> first = returnable();
            CallbackInfoReturnable<GpuTextureView> second = returnable();
            TestHost.call(mixin, "dxaero$diagramLightmap", first);
            TestHost.call(mixin, "dxaero$diagramLightmap", second);
            assertEquals("Simulated diagram lightmap", first.getReturnValue().texture().getLabel());
            // The same view both times: the lightmap is made once and reused.
            assertSame(first.getReturnValue(), second.getReturnValue());
        } finally {
            // RENDERING_SIMPLE is static, so it is reset even when an assertion fails.
            SimpleSubLevelGroupRenderer.RENDERING_SIMPLE = false;
        }
    }

    @Test
    void fogIsCapturedForTheLevititePass() throws Exception {
        // Of the six distances passed, the first four are expected in the renderer's env and
        // render-distance fog fields, in that order.
        TestHost.call(new FogRendererMixin() { }, "dxaero$captureFog", null, 0, new Vector4f(0.1f, 0.2f, 0.3f, 1f),
                20f, 60f, 100f, 120f, 500f, 600f, new CallbackInfo("method_71110", false));
        assertEquals(20f, TestHost.field(LevititeRenderer.class, "fogEnvStart").get(null));
        assertEquals(60f, TestHost.field(LevititeRenderer.class, "fogEnvEnd").get(null));
        assertEquals(100f, TestHost.field(LevititeRenderer.class, "fogRdStart").get(null));
        assertEquals(120f, TestHost.field(LevititeRenderer.class, "fogRdEnd").get(null));
    }

    @Test
    void extraKineticsBlockEntitiesGetNoClientBehaviours() throws Exception {
        var registry = new SimpleRegistry.Multi<Object, Object>();
        registry.add("type", "behaviour");
        // A local class joins the mixin to ExtraKineticsBlockEntity, so the same call can be tried
        // with and without that interface.
        abstract class Extra extends ExtraKineticsClientBehaviourGuardMixin implements ExtraKinetics.ExtraKineticsBlockEntity { }
        assertEquals(List.of(), TestHost.call(new Extra() { }, "dxaero$noOwnerClientBehaviours", registry, "type"));
        // Any other owner gets the registry's entries for the type unchanged.
        assertEquals(List.of("behaviour"), TestHost.call(new ExtraKineticsClientBehaviourGuardMixin() { }, "dxaero$noOwnerClientBehaviours", registry, "type"));
    }

    @Test
    void physicsStaffLocksGuard() throws Exception {
        var mixin = new PhysicsStaffLocksGuardMixin() { };
        Map<Object, List<UUID>> locks = new HashMap<>();
        TestHost.field(mixin, "locks").set(mixin, locks);
        CallbackInfoReturnable<List<UUID>> empty = returnable();
        // With no value set, the injection supplies an empty list.
        TestHost.call(mixin, "dxaero$emptyLocks", empty);
        assertEquals(List.of(), empty.getReturnValue());
        var list = List.of(UUID.randomUUID());
        CallbackInfoReturnable<List<UUID>> kept = new CallbackInfoReturnable<>("getLocks", true, list);
        // A list already returned is kept as the same instance.
        TestHost.call(mixin, "dxaero$emptyLocks", kept);
        assertSame(list, kept.getReturnValue());
        var level = new class_638(class_2960.method_60654("dx:staff"));
        var sub = new ClientSubLevel(level);
        CallbackInfoReturnable<Boolean> unknown = returnable();
        // The sub-level's dimension is not yet a key in locks, so the answer is false.
        TestHost.call(mixin, "dxaero$unknownDimension", sub, unknown);
        assertEquals(false, unknown.getReturnValue());
        // With the level's method_27983 key in locks, the injection stands aside and sets nothing.
        locks.put(level.method_27983(), list);
        CallbackInfoReturnable<Boolean> known = returnable();
        TestHost.call(mixin, "dxaero$unknownDimension", sub, known);
        assertFalse(known.isCancelled());
        assertNull(known.getReturnValue());
    }
}
