/* Stand-in for the game's render system class of this name: a plain renderer stand-in that keeps sizes and names and draws nothing, only the members this project calls. */
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;
import org.joml.Matrix4fc;

/** Writes std140 values in order: a mat4 as 16 column-major floats, a vec4 as 4 floats. */
public final class Std140Builder {
    private final ByteBuffer buffer;

    private Std140Builder(ByteBuffer buffer) { this.buffer = buffer; }

    public static Std140Builder intoBuffer(ByteBuffer buffer) { return new Std140Builder(buffer); }

    public Std140Builder putMat4f(Matrix4fc matrix) {
        matrix.get(buffer.position(), buffer);
        buffer.position(buffer.position() + 64);
        return this;
    }

    public Std140Builder putVec4(float x, float y, float z, float w) {
        buffer.putFloat(x).putFloat(y).putFloat(z).putFloat(w);
        return this;
    }
}
