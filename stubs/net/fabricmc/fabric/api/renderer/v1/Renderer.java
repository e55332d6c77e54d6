/* Stand-in for the Fabric API (or Loader) type of this name: not Fabric itself; it really holds and calls what is registered. Only the members this project calls. */
package net.fabricmc.fabric.api.renderer.v1;

import net.fabricmc.fabric.api.renderer.v1.mesh.MutableMesh;

public final class Renderer {
    private static final Renderer INSTANCE = new Renderer();

    public static Renderer get() { return INSTANCE; }

    public MutableMesh mutableMesh() { return new MutableMesh(); }
}
