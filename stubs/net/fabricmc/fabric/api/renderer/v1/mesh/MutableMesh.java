/* Stand-in for the Fabric API (or Loader) type of this name: not Fabric itself; it really holds and calls what is registered. Only the members this project calls. */
package net.fabricmc.fabric.api.renderer.v1.mesh;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.class_2350;

/** A mesh filled through its emitter, quad by quad. */
public final class MutableMesh {
    private final List<Quad> quads = new ArrayList<>();
    private final Quad emitter = new Quad();

    public QuadEmitter emitter() { return emitter; }
    public void clear() { quads.clear(); emitter.reset(); }
    public void forEach(Consumer<QuadView> action) { quads.forEach(action); }

    private final class Quad implements QuadEmitter {
        final float[] data = new float[20];
        final int[] colours = new int[4];
        class_2350 nominal, cull;

        Quad() { reset(); }

        void reset() { java.util.Arrays.fill(data, 0); java.util.Arrays.fill(colours, -1); nominal = cull = null; }

        Quad copy() { Quad q = new Quad(); System.arraycopy(data, 0, q.data, 0, 20); System.arraycopy(colours, 0, q.colours, 0, 4); q.nominal = nominal; q.cull = cull; return q; }

        @Override public QuadEmitter pos(int v, float x, float y, float z) { data[v * 5] = x; data[v * 5 + 1] = y; data[v * 5 + 2] = z; return this; }
        @Override public QuadEmitter color(int v, int colour) { colours[v] = colour; return this; }
        @Override public QuadEmitter uv(int v, float u, float w) { data[v * 5 + 3] = u; data[v * 5 + 4] = w; return this; }
        @Override public QuadEmitter nominalFace(class_2350 face) { nominal = face; return this; }
        @Override public QuadEmitter cullFace(class_2350 face) { cull = face; nominal = face; return this; }
        @Override public QuadEmitter emit() { quads.add(copy()); reset(); return this; }

        @Override public class_2350 nominalFace() { return nominal; }
        @Override public class_2350 cullFace() { return cull; }
        /**
         * Shade and ambient occlusion are fixed at true and DEFAULT, the values a new Fabric quad
         * starts with. The lightmap is always 0 and no normals are present, because this stub
         * stores none of them, whereas Fabric's quads keep what the emitter sets.
         */
        @Override public boolean diffuseShade() { return true; }
        @Override public TriState ambientOcclusion() { return TriState.DEFAULT; }
        @Override public float x(int v) { return data[v * 5]; }
        @Override public float y(int v) { return data[v * 5 + 1]; }
        @Override public float z(int v) { return data[v * 5 + 2]; }
        @Override public int color(int v) { return colours[v]; }
        @Override public float u(int v) { return data[v * 5 + 3]; }
        @Override public float v(int v) { return data[v * 5 + 4]; }
        @Override public int lightmap(int v) { return 0; }
        @Override public boolean hasNormal(int v) { return false; }
        @Override public float normalX(int v) { return 0; }
        @Override public float normalY(int v) { return 0; }
        @Override public float normalZ(int v) { return 0; }
    }
}
