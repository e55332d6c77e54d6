/* Stand-in for the Fabric API (or Loader) type of this name: not Fabric itself; it really holds and calls what is registered. Only the members this project calls. */
package net.fabricmc.fabric.api.renderer.v1.model;

import java.util.function.Predicate;
import net.fabricmc.fabric.api.renderer.v1.mesh.QuadEmitter;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_5819;
import net.minecraft.class_638;

/** A block model that emits its quads; cullTest says whether a face is culled. */
@FunctionalInterface
public interface FabricBlockStateModel {
    void emitQuads(QuadEmitter emitter, class_638 level, class_2338 pos, class_2680 state, class_5819 random, Predicate<class_2350> cullTest);
}
