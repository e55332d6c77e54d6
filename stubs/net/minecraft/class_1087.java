/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

import net.fabricmc.fabric.api.renderer.v1.model.FabricBlockStateModel;

/** Block state model; Fabric API gives it the quad-emitting interface. */
public interface class_1087 extends FabricBlockStateModel {
}
