/* Stand-in for the Veil type of this name: not Veil itself; it really holds and calls the registered listeners. Only the members this project calls. */
package foundry.veil.platform;

import foundry.veil.api.event.VeilRenderLevelStageEvent;
import java.util.ArrayList;
import java.util.List;

public final class VeilEventPlatform {
    public static final VeilEventPlatform INSTANCE = new VeilEventPlatform();
    private final List<VeilRenderLevelStageEvent> stageListeners = new ArrayList<>();

    public void onVeilRenderLevelStage(VeilRenderLevelStageEvent listener) { stageListeners.add(listener); }

    /** What the renderer does at a stage: calls every registered listener in order. */
    public VeilRenderLevelStageEvent renderLevelStage() {
        return (stage, lr, bs, ms, frustum, projection, tick, delta, camera, f) ->
                stageListeners.forEach(l -> l.onRenderLevelStage(stage, lr, bs, ms, frustum, projection, tick, delta, camera, f));
    }
}
