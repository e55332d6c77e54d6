/* Stand-in for the Veil type of this name: not Veil itself; it really holds and calls the registered listeners. Only the members this project calls. */
package foundry.veil.api.event;

import net.minecraft.class_4184;
import net.minecraft.class_4604;
import net.minecraft.class_761;
import net.minecraft.class_9779;
import org.joml.Matrix4fc;

/** Called at each stage of drawing the level. */
@FunctionalInterface
public interface VeilRenderLevelStageEvent {
    void onRenderLevelStage(Stage stage, class_761 levelRenderer, Object bufferSource, Object matrixStack,
                            Matrix4fc frustumMatrix, Matrix4fc projectionMatrix, int renderTick,
                            class_9779 deltaTracker, class_4184 camera, class_4604 frustum);

    /** Stages in the order a frame reaches them. */
    enum Stage { AFTER_BLOCK_ENTITIES, AFTER_TRANSLUCENT_BLOCKS, AFTER_PARTICLES, AFTER_WEATHER, AFTER_LEVEL }
}
