/* Stand-in for the Fabric API (or Loader) type of this name: not Fabric itself; it really holds and calls what is registered. Only the members this project calls. */
package net.fabricmc.fabric.api.renderer.v1.mesh;

import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.class_2350;

/** One emitted quad: four vertices with position, colour, uv and light. */
public interface QuadView {
    class_2350 nominalFace();
    class_2350 cullFace();
    boolean diffuseShade();
    TriState ambientOcclusion();
    float x(int vertex);
    float y(int vertex);
    float z(int vertex);
    int color(int vertex);
    float u(int vertex);
    float v(int vertex);
    int lightmap(int vertex);
    boolean hasNormal(int vertex);
    float normalX(int vertex);
    float normalY(int vertex);
    float normalZ(int vertex);
}
