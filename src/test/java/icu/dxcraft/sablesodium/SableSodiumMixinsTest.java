/*
 * Builds two mixin classes as anonymous subclasses and calls their handlers by name through
 * TestHost.call, passing callback objects. In the level renderer, dirtying and compiled checks
 * that fall in a sub-level plot go to that sub-level's render data. Levels without a container,
 * and positions outside the bounds, are left to the game. In the reach-around dispatcher, a pool
 * that is not exactly the plain pool class is swapped for a new plain one.
 */
package icu.dxcraft.sablesodium;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import icu.dxcraft.TestHost;

import java.util.Set;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_638;
import net.minecraft.class_846;
import net.minecraft.class_8901;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

class SableSodiumMixinsTest {

    /**
     * Sets the level field by reflection, since whether a container exists depends on the level
     * held here.
     */
    static LevelRendererSodiumFixMixin renderer(class_638 level) throws Exception {
        var mixin = new LevelRendererSodiumFixMixin() { };
        TestHost.field(mixin, "field_4085").set(mixin, level);
        return mixin;
    }

    static boolean dirty(LevelRendererSodiumFixMixin mixin, int x, int y, int z) throws Exception {
        var info = new CallbackInfo("method_3295", true);
        TestHost.call(mixin, "dxcraft$sableDirtySection", x, y, z, true, info);
        return info.isCancelled();
    }

    /**
     * Returns null when the handler leaves the result unset, which the tests read as the game
     * answering.
     */
    static Boolean compiled(LevelRendererSodiumFixMixin mixin, class_2338 pos) throws Exception {
        var info = new CallbackInfoReturnable<Boolean>("method_40050", true);
        TestHost.call(mixin, "dxcraft$sableSectionCompiled", pos, info);
        return info.getReturnValue();
    }

    @Test
    void plotSectionsUseTheSubLevelsRenderData() throws Exception {
        var plain = new class_638(class_2960.method_60654("dx:plain"));
        assertFalse(dirty(renderer(plain), 0, 0, 0), "no container: the game's own dirtying");
        assertEquals(null, compiled(renderer(plain), new class_2338(0, 0, 0)));

        var level = new class_638(class_2960.method_60654("dx:plots"));
        var container = new ClientSubLevelContainer(100, 100);
        SubLevelContainer.CONTAINERS.put(level, container);
        var sub = new ClientSubLevel(level);
        container.plots.add(new LevelPlot(sub, 100, 100, 101, 101));
        var mixin = renderer(level);
        // Section 5,4,5 lies in no plot, while 101,4,100 lies in this one. The dirty section is
        // recorded under the coordinates as given.
        assertFalse(dirty(mixin, 5, 4, 5), "outside every plot");
        assertTrue(dirty(mixin, 101, 4, 100));
        assertEquals(Set.of("101,4,100"), sub.renderData.dirty);

        assertEquals(null, compiled(mixin, new class_2338(0, 64, 0)), "out of bounds: the game answers");
        // Block 1700,64,1700 is in section 106,4,106, which is in no plot. The handler still
        // answers false rather than leaving it to the game.
        assertEquals(false, compiled(mixin, new class_2338(1700, 64, 1700)), "in bounds, no sub-level");
        sub.renderData.compiled.add("100,4,101");
        // Block 1605,70,1620 shifted right by 4 gives section 100,4,101, the key just added, so
        // this reads true. At y 90 the section is 100,5,101, which is not compiled.
        assertEquals(true, compiled(mixin, new class_2338(1605, 70, 1620)));
        assertEquals(false, compiled(mixin, new class_2338(1605, 90, 1620)));

        // With no render data the handlers still take the call: dirtying is cancelled and the
        // compiled check reads false.
        sub.renderData = null;
        assertTrue(dirty(mixin, 100, 4, 100), "a plot without render data is still kept from the game");
        assertEquals(false, compiled(mixin, new class_2338(1605, 70, 1620)));
    }

    @Test
    void reachAroundDispatcherGetsAPlainPool() throws Exception {
        var mixin = new ReachAroundPoolFixMixin() { };
        var field = class_846.class.getDeclaredField("field_46907");
        field.setAccessible(true);
        TestHost.call(mixin, "dxcraft$realPool", null, null, new CallbackInfoReturnable<class_846>("get", false, null));
        var plain = class_8901.method_54643(2);
        var keeps = new class_846(plain);
        TestHost.call(mixin, "dxcraft$realPool", null, null, new CallbackInfoReturnable<>("get", false, keeps));
        // A pool made by the plain factory is kept as the very same object.
        assertSame(plain, field.get(keeps));
        // Both a null pool and an anonymous subclass of the pool class are replaced by a new
        // instance whose class is exactly the pool class.
        for (Object pool : new Object[]{null, new class_8901(4) { }}) {
            var replaced = new class_846(pool);
            TestHost.call(mixin, "dxcraft$realPool", null, null, new CallbackInfoReturnable<>("get", false, replaced));
            assertSame(class_8901.class, field.get(replaced).getClass());
            assertNotSame(plain, field.get(replaced));
        }
    }
}
