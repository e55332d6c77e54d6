/* Stand-in for the Sable type of this name: not Sable itself, only the members this project calls. */
package dev.ryanhcode.sable.physics.config.block_properties;

import dev.ryanhcode.sable.physics.floating_block.FloatingBlockMaterial;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_2680;

/** Floating materials configured per block state. */
public final class PhysicsBlockPropertyHelper {
    public static final Map<class_2680, FloatingBlockMaterial> FLOATING = new HashMap<>();

    public static FloatingBlockMaterial getFloatingMaterial(class_2680 state) { return FLOATING.get(state); }
}
