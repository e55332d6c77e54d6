/*
 * Mixin accessor that reads field_59826 from the GUI graphics class, letting OriginalWheelScreen
 * submit its Quad elements there.
 */
package icu.dxcraft.orbital.client.mixin;

import net.minecraft.class_11246;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the GUI render state held by the GUI graphics object. */
@Mixin(class_332.class)
public interface OrbitalGuiGraphicsAccessor {
    @Accessor("field_59826")
    class_11246 dxorbital$state();
}
