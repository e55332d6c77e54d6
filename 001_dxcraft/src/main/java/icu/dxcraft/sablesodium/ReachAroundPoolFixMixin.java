/*
 * After getSectionRenderDispatcher returns, reads the returned class_846's field_46907 by
 * reflection. Unless that field already holds an instance of exactly class_8901, it is replaced
 * with a new one from method_54643(2). The Field is looked up once and cached in a static.
 */
package icu.dxcraft.sablesodium;

import java.lang.reflect.Field;

import net.minecraft.class_638;
import net.minecraft.class_761;
import net.minecraft.class_846;
import net.minecraft.class_8901;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "dev.ryanhcode.sable.sublevel.render.dispatcher.ReachAroundSubLevelRenderDispatcher", remap = false)
public abstract class ReachAroundPoolFixMixin {
    /**
     * Null until the first non-null dispatcher arrives, then reused on every later call.
     */
    private static Field dxcraft$poolField;

    @Inject(method = "getSectionRenderDispatcher", at = @At("RETURN"), remap = false)
    private void dxcraft$realPool(class_761 levelRenderer, class_638 level, CallbackInfoReturnable<class_846> cir) {
        class_846 dispatcher = cir.getReturnValue();
        if (dispatcher == null) {
            return;
        }

        try {
            Field field = dxcraft$poolField;
            if (field == null) {
                field = class_846.class.getDeclaredField("field_46907");
                field.setAccessible(true);
                dxcraft$poolField = field;
            }

            // Keep the pool if it already is a plain class_8901, otherwise swap in a fresh one
            Object pool = field.get(dispatcher);
            // The check compares the exact class, so a subclass of class_8901 is still replaced.
            if (pool != null && pool.getClass() == class_8901.class) {
                return;
            }

            field.set(dispatcher, class_8901.method_54643(2));
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown unchecked, so a missing or inaccessible field
            // surfaces as an error from the injected call.
            throw new IllegalStateException("DXCraft Sable/Sodium pool fix failed", e);
        }
    }
}
