/* Stand-in for the Veil type of this name: not Veil itself; it really holds and calls the registered listeners. Only the members this project calls. */
package foundry.veil.platform;

import foundry.veil.api.event.VeilRenderLevelStageEvent;
import java.util.ArrayList;
import java.util.List;

public final class VeilEventPlatform {
    public static final VeilEventPlatform INSTANCE = new VeilEventPlatform();
    private final List<VeilRenderLevelStageEvent> stageListeners = new ArrayList<>();

    public void onVeilRenderLevelStage(VeilRenderLevelStageEvent listener) { stageListeners.add(listener); }

    /**
     * What the renderer does at a stage: calls every registered listener in order. A listener that
     * throws does not stop the later ones; the first failure is thrown once all have run.
     */
    public VeilRenderLevelStageEvent renderLevelStage() {
        return (stage, lr, bs, ms, frustum, projection, tick, delta, camera, f) -> {
            RuntimeException failure = null;
            for (VeilRenderLevelStageEvent l : stageListeners) {
                try {
                    l.onRenderLevelStage(stage, lr, bs, ms, frustum, projection, tick, delta, camera, f);
                } catch (RuntimeException | LinkageError e) {
                    if (failure == null) failure = new IllegalStateException(stage + ": " + e, e);
                    else failure.addSuppressed(e);
                }
            }
            if (failure != null) throw failure;
        };
    }
}
