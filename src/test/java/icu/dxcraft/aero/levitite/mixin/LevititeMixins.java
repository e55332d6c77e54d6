package icu.dxcraft.aero.levitite.mixin;

import icu.dxcraft.TestHost;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The game marking a section dirty, as the level renderer does once the mixin is applied. */
public final class LevititeMixins {
    private static final LevelRendererMixin LEVEL_RENDERER = new LevelRendererMixin() { };

    private LevititeMixins() {
    }

    public static void markDirty(int x, int y, int z) throws Exception {
        TestHost.call(LEVEL_RENDERER, "dxaero$levititeDirty", x, y, z, false, new CallbackInfo("method_3295", true));
    }
}
