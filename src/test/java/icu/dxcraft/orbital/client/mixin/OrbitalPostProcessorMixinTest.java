/*
 * Calls the mixin's dxorbital$readyPost handler through TestHost.call with a callback object. For
 * dxorbital:post/strike, the unchanged source comes back as the return value. For a null id, a
 * dxorbital id outside post/, or another namespace's post shader, the callback is left
 * uncancelled.
 */
package icu.dxcraft.orbital.client.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.mojang.blaze3d.shaders.ShaderType;

import icu.dxcraft.TestHost;

import net.minecraft.class_2960;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

class OrbitalPostProcessorMixinTest {

    @Test
    void onlyThisModsPostShadersSkipProcessing() throws Exception {
        var post = new CallbackInfoReturnable<String>("process", true);
        TestHost.call(OrbitalPostProcessorMixin.class, "dxorbital$readyPost", class_2960.method_60655("dxorbital", "post/strike"), ShaderType.FRAGMENT, "src", post);
        assertEquals("src", post.getReturnValue());
        for (class_2960 other : new class_2960[]{null, class_2960.method_60655("dxorbital", "fast/x"), class_2960.method_60655("minecraft", "post/blur")}) {
            var info = new CallbackInfoReturnable<String>("process", true);
            TestHost.call(OrbitalPostProcessorMixin.class, "dxorbital$readyPost", other, ShaderType.FRAGMENT, "src", info);
            assertFalse(info.isCancelled());
        }
    }
}
