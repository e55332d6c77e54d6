/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Packet buffer: big-endian fixed-size values, VarInts, and length-prefixed UTF-8 strings and byte
 * arrays. Written values are appended; reads start from the front.
 */
public class class_9129 {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private ByteBuffer in;

    private ByteBuffer in() {
        // Reads come from a copy taken at the first read, so bytes written after that are never
        // read back, unlike the game's buffer, where reads and writes share one backing buffer.
        if (in == null) in = ByteBuffer.wrap(out.toByteArray());
        return in;
    }

    /** Bytes left to read. */
    public int readableBytes() { return in().remaining(); }

    public class_9129 method_52974(long value) { for (int s = 56; s >= 0; s -= 8) out.write((int) (value >>> s)); return this; }
    public class_9129 method_53002(int value) { for (int s = 24; s >= 0; s -= 8) out.write(value >>> s); return this; }
    public class_9129 method_52941(float value) { return method_53002(Float.floatToIntBits(value)); }
    public class_9129 method_52964(boolean value) { out.write(value ? 1 : 0); return this; }
    public class_9129 method_52997(int value) { out.write(value); return this; }

    public class_9129 method_10804(int value) {
        while ((value & ~0x7F) != 0) { out.write(value & 0x7F | 0x80); value >>>= 7; }
        out.write(value);
        return this;
    }

    public class_9129 method_10813(byte[] bytes) { method_10804(bytes.length); out.writeBytes(bytes); return this; }

    public class_9129 method_10788(String text, int maxLength) {
        // Throws IllegalArgumentException here and in the reads below, where the game throws
        // Netty's EncoderException and DecoderException.
        if (text.length() > maxLength) throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        return method_10813(text.getBytes(StandardCharsets.UTF_8));
    }

    public long readLong() { return in().getLong(); }
    public int readInt() { return in().getInt(); }
    public float readFloat() { return in().getFloat(); }
    public boolean readBoolean() { return in().get() != 0; }
    public byte readByte() { return in().get(); }

    public int method_10816() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalArgumentException("VarInt too big");
            byte b = in().get();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public byte[] method_10803(int maxLength) {
        int length = method_10816();
        if (length < 0 || length > maxLength || length > in().remaining()) throw new IllegalArgumentException("ByteArray with size " + length + " is bigger than allowed " + maxLength);
        byte[] bytes = new byte[length];
        in().get(bytes);
        return bytes;
    }

    public String method_10800(int maxLength) {
        int length = method_10816();
        if (length < 0 || length > maxLength * 3 || length > in().remaining()) throw new IllegalArgumentException("The received encoded string buffer length is longer than maximum allowed");
        byte[] bytes = new byte[length];
        in().get(bytes);
        String text = new String(bytes, StandardCharsets.UTF_8);
        if (text.length() > maxLength) throw new IllegalArgumentException("The received string length is longer than maximum allowed");
        return text;
    }
}
