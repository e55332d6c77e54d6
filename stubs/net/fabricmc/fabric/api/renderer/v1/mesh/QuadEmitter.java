/* Stand-in for the Fabric API (or Loader) type of this name: not Fabric itself; it really holds and calls what is registered. Only the members this project calls. */
package net.fabricmc.fabric.api.renderer.v1.mesh;

import net.minecraft.class_2350;

/** Writes one quad at a time into a mesh; emit() keeps it and starts the next. */
public interface QuadEmitter extends QuadView {
    QuadEmitter pos(int vertex, float x, float y, float z);
    QuadEmitter color(int vertex, int colour);
    QuadEmitter uv(int vertex, float u, float v);
    QuadEmitter nominalFace(class_2350 face);
    QuadEmitter cullFace(class_2350 face);
    QuadEmitter emit();
}
