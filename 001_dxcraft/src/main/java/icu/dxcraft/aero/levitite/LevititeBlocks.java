/*
 * Finds the two aeronautics levitite blocks in the block registry and answers three questions:
 * whether a block state is one of them, whether the block is present at all, and which floating
 * material the physics helper gives it. Every entry point calls resolve() first, so the lookups
 * happen lazily on first use. A lookup result of class_2246.field_10124 is treated as absent
 * throughout.
 */
package icu.dxcraft.aero.levitite;

import dev.ryanhcode.sable.physics.config.block_properties.PhysicsBlockPropertyHelper;
import dev.ryanhcode.sable.physics.floating_block.FloatingBlockMaterial;

import java.util.function.Predicate;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

final class LevititeBlocks {

    private static class_2248 levitite;

    private static class_2248 pearlescent;

    static final Predicate<class_2680> IS = LevititeBlocks::is;

    private LevititeBlocks() {
    }

    private static void resolve() {
        // Caching depends on levitite alone: once it holds anything non-null, including
        // class_2246.field_10124, both fields stay as they are for good.
        if (levitite != null) {
            return;
        }
        levitite = class_7923.field_41175.method_63535(class_2960.method_60655("aeronautics", "levitite"));
        pearlescent = class_7923.field_41175.method_63535(class_2960.method_60655("aeronautics", "pearlescent_levitite"));
    }

    static boolean is(final class_2680 state) {
        resolve();
        final class_2248 block = state.method_26204();
        // Ruling out class_2246.field_10124 first stops states of that block from matching when a
        // lookup returned it.
        return block != class_2246.field_10124 && (block == levitite || block == pearlescent);
    }

    static boolean available() {
        resolve();
        return levitite != null && levitite != class_2246.field_10124;
    }

    static FloatingBlockMaterial material() {
        resolve();
        if (levitite == null || levitite == class_2246.field_10124) {
            return null;
        }
        // Any Throwable from the helper, errors included, becomes null, so callers must expect a
        // null material.
        try {
            return PhysicsBlockPropertyHelper.getFloatingMaterial(levitite.method_9564());
        } catch (final Throwable ignored) {
            return null;
        }
    }
}
