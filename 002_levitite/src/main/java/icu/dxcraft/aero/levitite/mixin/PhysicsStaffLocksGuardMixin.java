/*
 * Guards two methods of PhysicsStaffClientHandler, whose target is named by a string. The class is
 * marked @Pseudo so the mixin is skipped when that class is absent. A null result from getLocks is
 * replaced with an empty list. isLocked returns false up front whenever the shadowed locks map has
 * no entry for the sub-level's level key.
 */
package icu.dxcraft.aero.levitite.mixin;

import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "dev.simulated_team.simulated.content.physics_staff.PhysicsStaffClientHandler", remap = false)
abstract class PhysicsStaffLocksGuardMixin {

    /**
     * Keyed by the level's method_27983 value and only read here.
     */
    @Shadow(remap = false)
    @Final
    private Map<Object, List<UUID>> locks;

    @Inject(method = "getLocks", at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private void dxaero$emptyLocks(CallbackInfoReturnable<List<UUID>> returnable) {
        // Runs at RETURN, so only a null produced by the original body is replaced, and non-null
        // lists pass unchanged.
        if (returnable.getReturnValue() == null) {
            returnable.setReturnValue(List.of());
        }
    }

    @Inject(method = "isLocked", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void dxaero$unknownDimension(SubLevel level, CallbackInfoReturnable<Boolean> returnable) {
        // A missing key yields false without entering the original method; when an entry exists,
        // the original isLocked runs as usual.
        if (locks.get(level.getLevel().method_27983()) == null) {
            returnable.setReturnValue(false);
        }
    }
}
