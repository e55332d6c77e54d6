/*
 * Redirects the second SimpleRegistry.Multi.get call inside SmartBlockEntity.initialize.
 * ExtraKinetics.ExtraKineticsBlockEntity instances receive an empty list, and every other block
 * entity gets the normal lookup result. Because of require = 0, the mixin still loads if that call
 * site is absent.
 */
package icu.dxcraft.aero.levitite.mixin;

import com.zurrtum.create.api.registry.SimpleRegistry;
import com.zurrtum.create.foundation.blockEntity.SmartBlockEntity;

import dev.simulated_team.simulated.util.extra_kinetics.ExtraKinetics;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = SmartBlockEntity.class, remap = false)
abstract class ExtraKineticsClientBehaviourGuardMixin {

    // Extra-kinetics block entities get no client behaviours from the registry lookup
    @Redirect(
        method = "initialize",
        require = 0,
        remap = false,
        at = @At(
            value = "INVOKE",
            ordinal = 1,
            remap = false,
            target = "Lcom/zurrtum/create/api/registry/SimpleRegistry$Multi;get(Ljava/lang/Object;)Ljava/util/List;"
        )
    )
    private List<?> dxaero$noOwnerClientBehaviours(SimpleRegistry.Multi<Object, Object> multi, Object blockEntityType) {
        // The cast through Object is needed because, to the compiler, the mixin class is not
        // related to ExtraKineticsBlockEntity; at runtime this is the SmartBlockEntity.
        if (((Object) this) instanceof ExtraKinetics.ExtraKineticsBlockEntity) {
            // The returned list is immutable.
            return List.of();
        }
        return multi.get(blockEntityType);
    }
}
