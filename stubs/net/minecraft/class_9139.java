/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

/** Stream codec: writes a value to a buffer and reads it back. */
public interface class_9139<B, V> {
    V decode(B buffer);
    void encode(B buffer, V value);

    static <B, V> class_9139<B, V> method_56437(Encoder<B, V> encoder, Decoder<B, V> decoder) {
        return new class_9139<>() {
            @Override public V decode(B buffer) { return decoder.decode(buffer); }
            @Override public void encode(B buffer, V value) { encoder.encode(buffer, value); }
        };
    }

    /** Writer half. */
    @FunctionalInterface interface Encoder<B, V> { void encode(B buffer, V value); }
    /** Reader half. */
    @FunctionalInterface interface Decoder<B, V> { V decode(B buffer); }
}
