/*
 * Client entry point that hooks levitite drawing and motion into client events. Each level render
 * stage is forwarded to LevititeRenderer.onStage. At the end of every client tick, a change of
 * current level notifies the renderer, and LevititeMotion ticks while a level exists and
 * method_1493() is false.
 */
package icu.dxcraft.aero.levitite;

import foundry.veil.platform.VeilEventPlatform;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_638;

public final class LevititeClient implements ClientModInitializer {

    /**
     * Compared by identity, so leaving a world (becoming null) and switching worlds both count as
     * a change.
     */
    private static class_638 tickedLevel;

    @Override
    public void onInitializeClient() {
        VeilEventPlatform.INSTANCE.onVeilRenderLevelStage(
                (stage, levelRenderer, bufferSource, stack, modelView, projection, tick, deltaTracker, camera, frustum) ->
                        LevititeRenderer.onStage(stage, modelView, projection, deltaTracker, camera, frustum));
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (client.field_1687 != tickedLevel) {
                tickedLevel = client.field_1687;
                LevititeRenderer.onLevelChange();
            }
            if (client.field_1687 != null && !client.method_1493()) {
                LevititeMotion.tick();
            }
        });
        LevititeProgram.LOG.info("[dxaero_levitite] original levitite layers registered");
    }

    /**
     * Only queues the section for a later rebuild. No mesh work happens on the caller's thread.
     */
    public static void sectionDirty(final int sectionX, final int sectionY, final int sectionZ) {
        LevititeMeshes.markDirty(sectionX, sectionY, sectionZ);
    }
}
