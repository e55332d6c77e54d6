/*
 * Intercepts two methods of class_761 at their head so that sections inside sub-level plots use
 * the sub-level's own render data instead of the level's. Both handlers first get the sub-level
 * container for the shadowed field_4085. If there is no container, or no matching plot or bounds,
 * they return early and the original method runs. Marking a section dirty goes to
 * SubLevelRenderData.setDirty and the original call is cancelled; the compiled-state query is
 * answered from SubLevelRenderData.isSectionCompiled.
 */
package icu.dxcraft.sablesodium;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.render.SubLevelRenderData;

import net.minecraft.class_2338;
import net.minecraft.class_4076;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Priority 1100 is above the default of 1000.
 */
@Mixin(targets = "net.minecraft.class_761", priority = 1100, remap = false)
public abstract class LevelRendererSodiumFixMixin {
    @Shadow(remap = false)
    private class_638 field_4085;

    @Inject(method = "method_3295(IIIZ)V", at = @At("HEAD"), cancellable = true, remap = false)
    private void dxcraft$sableDirtySection(int sectionX, int sectionY, int sectionZ, boolean reRenderOnMainThread, CallbackInfo ci) {
        ClientSubLevelContainer container = SubLevelContainer.getContainer(this.field_4085);
        if (container == null) {
            return;
        }

        // Only section X and Z choose the plot; Y plays no part in the lookup.
        LevelPlot plot = container.getPlot(sectionX, sectionZ);
        if (plot == null) {
            return;
        }

        SubLevelRenderData data = ((ClientSubLevel) (Object) plot.getSubLevel()).getRenderData();
        if (data != null) {
            data.setDirty(sectionX, sectionY, sectionZ, reRenderOnMainThread);
        }
        // The original is cancelled whenever a plot was found, even when the render data is null,
        // so plot sections never reach the original dirtying.
        ci.cancel();
    }

    @Inject(method = "method_40050", at = @At("HEAD"), cancellable = true, remap = false)
    private void dxcraft$sableSectionCompiled(class_2338 pos, CallbackInfoReturnable<Boolean> cir) {
        ClientSubLevelContainer container = SubLevelContainer.getContainer(this.field_4085);
        if (container == null || !container.inBounds(pos)) {
            return;
        }

        // getContaining may still return null after the bounds check; the query then reports false
        // rather than falling through to the original.
        ClientSubLevel subLevel = (ClientSubLevel) (Object) Sable.HELPER.getContaining(this.field_4085, pos);
        class_4076 section = class_4076.method_18682(pos);
        // Any null along the chain yields false.
        cir.setReturnValue(subLevel != null && subLevel.getRenderData() != null && subLevel.getRenderData()
                .isSectionCompiled(section.method_18674(), section.method_18683(), section.method_18687()));
    }
}
