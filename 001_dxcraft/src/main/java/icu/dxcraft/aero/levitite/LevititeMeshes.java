/*
 * Keeps GPU vertex buffers for each chunk section that holds levitite, rebuilding them from block
 * models as sections are marked dirty. markDirty queues a packed section key under a lock.
 * update() drains that queue within a time budget, rebuilding one section per step. Each rebuild
 * runs the section's levitite blocks through a Builder, which turns model quads into 32-byte
 * vertices with light and shade baked in and uploads them to the section's VAO and VBO. The
 * section map has no lock, so update, reset and sections() must share one thread.
 */
package icu.dxcraft.aero.levitite;

import com.mojang.blaze3d.opengl.GlStateManager;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;

import java.nio.ByteBuffer;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.renderer.v1.Renderer;
import net.fabricmc.fabric.api.renderer.v1.mesh.MutableMesh;
import net.fabricmc.fabric.api.renderer.v1.mesh.QuadView;
import net.fabricmc.fabric.api.renderer.v1.model.FabricBlockStateModel;
import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.class_1087;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2806;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_310;
import net.minecraft.class_4076;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_761;

import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL15C;
import org.lwjgl.opengl.GL20C;
import org.lwjgl.opengl.GL30C;
import org.lwjgl.system.MemoryUtil;

final class LevititeMeshes {

    // Vertex layout: position (3 floats), color (4 bytes), uv (2 floats), light (2 shorts), normal (4 bytes).
    static final int STRIDE = 32;

    /**
     * Volatile so a flip from another thread is seen by the next rebuild. When true, every quad
     * gets flat light and no corner shade.
     */
    public static volatile boolean debugNoAo;

    /**
     * Holds only sections that currently have vertices, because rebuild removes any section that
     * ends up empty.
     */
    private static final Long2ObjectOpenHashMap<Section> SECTIONS = new Long2ObjectOpenHashMap<>();
    /**
     * A linked set, so repeated marks of one section collapse into a single entry and rebuilds
     * follow first-mark order.
     */
    private static final LongLinkedOpenHashSet DIRTY = new LongLinkedOpenHashSet();

    private static class_638 level;

    /**
     * A vao or vbo of 0 means the GL object does not exist yet. vertices is the count last
     * uploaded.
     */
    static final class Section {
        final long key;
        final int originX;
        final int originY;
        final int originZ;
        int vao;
        int vbo;
        int vertices;

        Section(final long key) {
            this.key = key;
            // Origins are the block coordinates that local index 0 maps to in rebuild. Vertex
            // positions are stored relative to them.
            this.originX = class_4076.method_18688(class_4076.method_18686(key));
            this.originY = class_4076.method_18688(class_4076.method_18689(key));
            this.originZ = class_4076.method_18688(class_4076.method_18690(key));
        }

        int chunkX() {
            return class_4076.method_18686(key);
        }

        int chunkZ() {
            return class_4076.method_18690(key);
        }

        /**
         * Zeroes the handles after deleting them, so a repeated close does nothing and a later
         * upload would create fresh objects.
         */
        void close() {
            if (vbo != 0) GlStateManager._glDeleteBuffers(vbo);
            if (vao != 0) GL30C.glDeleteVertexArrays(vao);
            vao = vbo = 0;
            vertices = 0;
        }
    }

    private LevititeMeshes() {
    }

    static void markDirty(final int x, final int y, final int z) {
        synchronized (DIRTY) {
            DIRTY.add(class_4076.method_18685(x, y, z));
        }
    }

    static Iterable<Section> sections() {
        return SECTIONS.values();
    }

    /**
     * Deletes GL objects, so it needs the GL context that created them.
     */
    static void reset() {
        for (final Section section : SECTIONS.values()) {
            section.close();
        }
        SECTIONS.clear();
        synchronized (DIRTY) {
            DIRTY.clear();
        }
    }

    /**
     * Any change of level, including to null, first discards every mesh and every queued key. Keys
     * queued for the old level are not rebuilt against the new one.
     */
    static void update(final class_638 level, final long budgetNanos) {
        if (level != LevititeMeshes.level) {
            reset();
            LevititeMeshes.level = level;
        }
        // When levitite is unavailable, queued keys stay in DIRTY until a later call can handle
        // them.
        if (level == null || !LevititeBlocks.available()) {
            return;
        }
        // The deadline is checked only between rebuilds, so the last rebuild may run past it. A
        // budget of zero or less rebuilds nothing, and unprocessed keys wait for the next call.
        final long deadline = System.nanoTime() + budgetNanos;
        while (System.nanoTime() < deadline) {
            final long key;
            synchronized (DIRTY) {
                if (DIRTY.isEmpty()) {
                    return;
                }
                key = DIRTY.removeFirstLong();
            }
            // The rebuild runs outside the lock, so markDirty callers never wait on meshing.
            rebuild(level, key);
        }
    }

    /**
     * Returns null when the chunk lookup returns null or the key's Y falls outside the chunk's
     * section array.
     */
    private static class_2826 sectionOf(final class_638 level, final long key) {
        final class_2818 chunk = level.method_2935().method_2857(
                class_4076.method_18686(key), class_4076.method_18690(key), class_2806.field_12803, false);
        if (chunk == null) {
            return null;
        }
        // Section Y minus method_32891() gives the array index. For example, section Y 0 with
        // method_32891() returning -4 gives index 4.
        final int index = class_4076.method_18689(key) - chunk.method_32891();
        if (index < 0 || index >= chunk.method_32890()) {
            return null;
        }
        return chunk.method_38259(index);
    }

    private static void rebuild(final class_638 level, final long key) {
        final class_2826 chunkSection = sectionOf(level, key);
        // A missing section, one where method_38292() is true, or one with no levitite drops any
        // existing mesh and its GL objects.
        if (chunkSection == null || chunkSection.method_38292() || !chunkSection.method_19523(LevititeBlocks.IS)) {
            final Section dropped = SECTIONS.remove(key);
            if (dropped != null) {
                dropped.close();
            }
            return;
        }
        // computeIfAbsent reuses an existing Section, so a rebuild refills the same VAO and VBO
        // instead of allocating new ones.
        final Section section = SECTIONS.computeIfAbsent(key, Section::new);
        final Builder builder = new Builder(level, section);
        final class_2338.class_2339 pos = new class_2338.class_2339();
        for (int y = 0; y < 16; y++) {
            for (int z = 0; z < 16; z++) {
                for (int x = 0; x < 16; x++) {
                    final class_2680 state = chunkSection.method_12254(x, y, z);
                    if (LevititeBlocks.is(state)) {
                        pos.method_10103(section.originX + x, section.originY + y, section.originZ + z);
                        builder.block(pos.method_10062(), state);
                    }
                }
            }
        }
        builder.upload();
        // Blocks whose every face is culled can leave zero vertices, and such a section is freed
        // like a levitite-free one.
        if (section.vertices == 0) {
            SECTIONS.remove(key);
            section.close();
        }
    }

    /**
     * One Builder per rebuild. Its native buffer is freed in upload's finally block, so upload
     * must be called exactly once and the builder not used afterward.
     */
    private static final class Builder implements Consumer<QuadView> {

        final class_638 level;
        final Section target;
        final MutableMesh mesh = Renderer.get().mutableMesh();
        /**
         * Starts with room for 384 vertices, 12288 bytes, and grows through ensure.
         */
        ByteBuffer data = MemoryUtil.memAlloc(384 * STRIDE);
        int vertices;

        class_2338 pos;
        class_2680 state;

        final boolean dynamicShade;

        Builder(final class_638 level, final Section target) {
            this.level = level;
            this.target = target;
            // When the renderer asks for dynamic shade, the directional shade factor is left out
            // of the baked colours.
            this.dynamicShade = LevititeRenderer.dynamicShadeFor(level, target);
        }

        /**
         * Stores pos and state in fields because accept, which the mesh calls once per quad, reads
         * them.
         */
        void block(class_2338 pos, class_2680 state) {
            this.pos = pos;
            this.state = state;
            mesh.clear();
            final class_1087 model = class_310.method_1551().method_1541().method_3349(state);
            // Seeding from the state at this position gives the same random sequence on every
            // rebuild, so the model's quads stay the same between rebuilds.
            final class_5819 random = class_5819.method_43049(state.method_26190(pos));
            ((FabricBlockStateModel) model).emitQuads(mesh.emitter(), level, pos, state, random,
                    face -> face != null && !class_2248.method_9607(state, level.method_8320(pos.method_10093(face)), face));
            mesh.forEach(this);
        }

        @Override
        public void accept(final QuadView quad) {
            // Quads with no nominal face are treated as facing field_11036 for shade, light
            // sampling and fallback normals.
            final class_2350 face = quad.nominalFace() != null ? quad.nominalFace() : class_2350.field_11036;
            ensure(4);
            final float shade = !dynamicShade && quad.diffuseShade() ? level.method_24852(face, true) : 1.0F;
            // Smooth corner light needs debugNoAo off, method_1588() true, a method_26213() of 0
            // for the state, and a quad that does not turn off ambient occlusion.
            final boolean smooth = !debugNoAo && class_310.method_1588()
                    && state.method_26213() == 0 && quad.ambientOcclusion() != TriState.FALSE;
            // Flat light is sampled from the neighbour across the face. The exception is a quad
            // with no cull face that is not flush with the block boundary, which samples the block
            // itself.
            final int flatLight = smooth ? 0 : class_761.method_23793(class_761.class_10948.field_58200, level, state,
                    quad.cullFace() == null && !isFaceCubic(quad, face) ? pos : pos.method_10093(face));
            for (int v = 0; v < 4; v++) {
                final float px = quad.x(v);
                final float py = quad.y(v);
                final float pz = quad.z(v);
                // Slot 0 holds the packed light and slot 1 holds the raw bits of the corner shade
                // factor, which flat light fixes at 1.
                final int[] corner = smooth ? smooth(face, px, py, pz)
                        : new int[]{flatLight, Float.floatToRawIntBits(1.0F)};
                final float s = Float.intBitsToFloat(corner[1]);
                // Takes the maximum of the two sources separately in each 16-bit half, so the
                // quad's own lightmap can only raise the result. For example, a corner of
                // 0x00A00050 and a quad value of 0x00F00000 give 0x00F00050.
                final int light = Math.max(corner[0] & 0xFFFF, quad.lightmap(v) & 0xFFFF)
                        | Math.max(corner[0] >>> 16, quad.lightmap(v) >>> 16) << 16;
                final int color = quad.color(v);
                final float factor = shade * s;
                // Reads colour as alpha in the top byte, then red, green and blue. Only the colour
                // channels are scaled, so a red of 200 with a factor of 0.8 becomes 160.
                final int red = (int) ((color >> 16 & 0xFF) * factor);
                final int green = (int) ((color >> 8 & 0xFF) * factor);
                final int blue = (int) ((color & 0xFF) * factor);
                final int alpha = color >>> 24 & 0xFF;
                final int at = vertices * STRIDE;
                // Positions are relative to the section. A block at x 35 in a section with originX
                // 32 and a vertex at 0.5 gives 3.5.
                data.putFloat(at, pos.method_10263() - target.originX + px);
                data.putFloat(at + 4, pos.method_10264() - target.originY + py);
                data.putFloat(at + 8, pos.method_10260() - target.originZ + pz);
                data.put(at + 12, (byte) red).put(at + 13, (byte) green).put(at + 14, (byte) blue).put(at + 15, (byte) alpha);
                data.putFloat(at + 16, quad.u(v));
                data.putFloat(at + 20, quad.v(v));
                data.putShort(at + 24, (short) (light & 0xFFFF));
                data.putShort(at + 26, (short) (light >>> 16));
                final float nx = quad.hasNormal(v) ? quad.normalX(v) : face.method_10148();
                final float ny = quad.hasNormal(v) ? quad.normalY(v) : face.method_10164();
                final float nz = quad.hasNormal(v) ? quad.normalZ(v) : face.method_10165();
                // Normals map to signed bytes, with 1.0 becoming 127 and -1.0 becoming -127. The
                // fourth byte pads the vertex to the 32-byte stride.
                data.put(at + 28, (byte) (nx * 127.0F)).put(at + 29, (byte) (ny * 127.0F))
                        .put(at + 30, (byte) (nz * 127.0F)).put(at + 31, (byte) 0);
                vertices++;
            }
        }

        /**
         * True only when all four vertices lie within 0.0001 of the block's own face plane. For
         * field_11033 that means every y is near 0, and for field_11036 every y is near 1.
         */
        private static boolean isFaceCubic(final QuadView quad, final class_2350 face) {
            for (int i = 0; i < 4; i++) {
                final float component = switch (face) {
                    case field_11033 -> quad.y(i);
                    case field_11036 -> 1.0F - quad.y(i);
                    case field_11043 -> quad.z(i);
                    case field_11035 -> 1.0F - quad.z(i);
                    case field_11039 -> quad.x(i);
                    case field_11034 -> 1.0F - quad.x(i);
                };
                if (Math.abs(component) > 0.0001F) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Samples the block in front of the face, the two blocks beside it toward the vertex's
         * nearer edges, and their diagonal. For a face on field_11048 with the vertex at y 0.9 and
         * z 0.1, dirA is field_11036 and dirB is field_11043.
         */
        private int[] smooth(final class_2350 face, final float px, final float py, final float pz) {
            final class_2338 block = pos.method_10093(face);
            final class_2350.class_2351 axis = face.method_10166();
            class_2350 dirA;
            class_2350 dirB;
            switch (axis) {
                case field_11048 -> {
                    dirA = py > 0.5F ? class_2350.field_11036 : class_2350.field_11033;
                    dirB = pz > 0.5F ? class_2350.field_11035 : class_2350.field_11043;
                }
                case field_11052 -> {
                    dirA = px > 0.5F ? class_2350.field_11034 : class_2350.field_11039;
                    dirB = pz > 0.5F ? class_2350.field_11035 : class_2350.field_11043;
                }
                default -> {
                    dirA = px > 0.5F ? class_2350.field_11034 : class_2350.field_11039;
                    dirB = py > 0.5F ? class_2350.field_11036 : class_2350.field_11033;
                }
            }
            final class_2338 posA = block.method_10093(dirA);
            final class_2338 posB = block.method_10093(dirB);
            final class_2338 posC = posA.method_10093(dirB);
            final class_2680 stateA = level.method_8320(posA);
            final class_2680 stateB = level.method_8320(posB);
            // A side neighbour counts as open when method_26230 is false or method_26193 is 0.
            final boolean openA = !stateA.method_26230(level, posA) || stateA.method_26193() == 0;
            final boolean openB = !stateB.method_26230(level, posB) || stateB.method_26193() == 0;
            final class_2680 stateBlock = level.method_8320(block);
            final int lightBlock = class_761.method_23794(level, block);
            final int lightA = class_761.method_23794(level, posA);
            final int lightB = class_761.method_23794(level, posB);
            final float shadeBlock = stateBlock.method_26210(level, block);
            final float shadeA = stateA.method_26210(level, posA);
            final float shadeB = stateB.method_26210(level, posB);
            final float shadeC;
            final int lightC;
            // The diagonal corner only counts when at least one side neighbour lets light through.
            if (openA || openB) {
                shadeC = level.method_8320(posC).method_26210(level, posC);
                lightC = class_761.method_23794(level, posC);
            } else {
                shadeC = shadeA;
                lightC = lightA;
            }
            // Packing the shade as float bits lets one int array carry both results.
            return new int[]{
                    blend(lightA, lightB, lightC, lightBlock),
                    Float.floatToRawIntBits((shadeBlock + shadeA + shadeB + shadeC) * 0.25F)
            };
        }

        // Averages four packed block/sky light values, substituting the fallback for unlit samples.
        private static int blend(int a, int b, int c, int fallback) {
            // A sample counts as unlit only when the whole packed value is zero. Light in either
            // half keeps the sample as it is.
            if (a == 0) a = fallback;
            if (b == 0) b = fallback;
            if (c == 0) c = fallback;
            return (a + b + c + fallback) >> 2 & 0xFF00FF;
        }

        /**
         * Grows to the larger of the required size and double the capacity. At 384 vertices, a
         * 385th needs 12320 bytes, so the buffer becomes 24576 bytes. memRealloc may move the
         * memory, which is why data is reassigned.
         */
        private void ensure(final int vertices) {
            final int required = (this.vertices + vertices) * STRIDE;
            if (required > data.capacity()) {
                data = MemoryUtil.memRealloc(data, Math.max(required, data.capacity() * 2));
            }
        }

        void upload() {
            try {
                target.vertices = vertices;
                if (vertices == 0) {
                    return;
                }
                // Attribute layout is set only when the VAO is first created. The VAO keeps the
                // VBO binding from that setup, so later rebuilds only rebind the buffer and
                // replace its contents.
                if (target.vao == 0) {
                    target.vao = GL30C.glGenVertexArrays();
                    target.vbo = GlStateManager._glGenBuffers();
                    GL30C.glBindVertexArray(target.vao);
                    GL15C.glBindBuffer(GL15C.GL_ARRAY_BUFFER, target.vbo);
                    GL20C.glEnableVertexAttribArray(0);
                    GL20C.glVertexAttribPointer(0, 3, GL11C.GL_FLOAT, false, STRIDE, 0L);
                    GL20C.glEnableVertexAttribArray(1);
                    GL20C.glVertexAttribPointer(1, 4, GL11C.GL_UNSIGNED_BYTE, true, STRIDE, 12L);
                    GL20C.glEnableVertexAttribArray(2);
                    GL20C.glVertexAttribPointer(2, 2, GL11C.GL_FLOAT, false, STRIDE, 16L);
                    GL20C.glEnableVertexAttribArray(3);
                    // The integer pointer passes the two light shorts to the shader unconverted,
                    // while colour and normal are normalised.
                    GL30C.glVertexAttribIPointer(3, 2, GL11C.GL_SHORT, STRIDE, 24L);
                    GL20C.glEnableVertexAttribArray(4);
                    GL20C.glVertexAttribPointer(4, 3, GL11C.GL_BYTE, true, STRIDE, 28L);
                    GL30C.glBindVertexArray(0);
                } else {
                    GL15C.glBindBuffer(GL15C.GL_ARRAY_BUFFER, target.vbo);
                }
                // The absolute puts never moved the position, so limit and position are set here
                // to upload exactly vertices * STRIDE bytes from the start.
                data.limit(vertices * STRIDE).position(0);
                GL15C.glBufferData(GL15C.GL_ARRAY_BUFFER, data, GL15C.GL_STATIC_DRAW);
                GL15C.glBindBuffer(GL15C.GL_ARRAY_BUFFER, 0);
            } finally {
                // Runs even when vertices is 0 or a GL call throws, so the native buffer is freed
                // on every path.
                MemoryUtil.memFree(data);
            }
        }
    }
}
