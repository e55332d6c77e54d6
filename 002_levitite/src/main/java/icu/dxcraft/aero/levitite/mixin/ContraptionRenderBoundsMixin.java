/*
 * Overrides the result of class_897.method_3933 for AbstractContraptionEntity instances that sit
 * inside a client sub-level. The entity's method_5829 box, the sub-level's render pose and
 * entity.method_73189() go to ContraptionRenderBounds.project, and the frustum's method_23093
 * test on the projected box becomes the return value. Other entities, ones failing method_62406,
 * ones outside a sub-level, or a null projection all fall through to the original logic.
 */
package icu.dxcraft.aero.levitite.mixin;

import com.zurrtum.create.content.contraptions.AbstractContraptionEntity;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import icu.dxcraft.aero.levitite.ContraptionRenderBounds;

import net.minecraft.class_1297;
import net.minecraft.class_238;
import net.minecraft.class_4604;
import net.minecraft.class_897;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Priority 1500 is above Mixin's default of 1000.
 */
@Mixin(value = class_897.class, priority = 1500)
abstract class ContraptionRenderBoundsMixin {

    @Shadow
    protected abstract boolean method_62406(class_1297 entity);

    @Inject(method = "method_3933", at = @At("HEAD"), cancellable = true)
    private void dxaero$wholeContraptionBounds(class_1297 entity, class_4604 frustum, double x, double y, double z, CallbackInfoReturnable<Boolean> returnable) {
        if (!(entity instanceof AbstractContraptionEntity) || !this.method_62406(entity)) {
            return;
        }

        ClientSubLevel subLevel = Sable.HELPER.getContainingClient(entity);
        if (subLevel == null) {
            return;
        }

        // Cull against the contraption's bounds projected through the sub-level's render pose
        class_238 bounds = ContraptionRenderBounds.project(entity.method_5829(), subLevel.renderPose(), entity.method_73189());
        if (bounds != null) {
            // Setting the return value cancels the original method, so its own check never runs
            // for this entity.
            returnable.setReturnValue(frustum.method_23093(bounds));
        }
    }
}
