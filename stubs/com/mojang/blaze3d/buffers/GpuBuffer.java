/* Stand-in for the game's render system class of this name: a plain renderer stand-in that keeps sizes and names and draws nothing, only the members this project calls. */
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GpuBuffer implements AutoCloseable {
    private final ByteBuffer data;
    private boolean closed;

    public GpuBuffer(int size) { data = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder()); }

    public int size() { return data.capacity(); }
    public boolean isClosed() { return closed; }
    @Override public void close() { closed = true; }

    /** A mapped range of the buffer. */
    public record MappedView(ByteBuffer data) implements AutoCloseable {
        @Override public void close() { }
    }

    public MappedView map() {
        if (closed) throw new IllegalStateException("Buffer already closed");
        return new MappedView(data.duplicate().clear().order(ByteOrder.nativeOrder()));
    }
}
