/*
 * Checks that each payload codec decodes exactly what it encodes. It also checks that bounds are
 * enforced both by the record constructors and during decoding. For decoding, hand-written buffers
 * carry values that no constructor would accept.
 */
package icu.dxcraft.orbital.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import net.minecraft.class_9129;
import net.minecraft.class_9139;

import org.junit.jupiter.api.Test;

class OrbitalPayloadsTest {

    /**
     * Decodes from the same buffer it encoded into and requires no byte left over, so a field that
     * is written but not read fails here.
     */
    static <T> T roundTrip(class_9139<class_9129, T> codec, T value) {
        class_9129 buffer = new class_9129();
        codec.encode(buffer, value);
        T read = codec.decode(buffer);
        assertEquals(0, buffer.readableBytes());
        return read;
    }

    @Test
    void payloadsRoundTrip() {
        float[] params = new float[16];
        // Only the last of the sixteen floats is set, so a dropped or shifted tail shows up in the
        // array compare.
        params[15] = 3.5f;
        var frame = roundTrip(OrbitalPayloads.Frame.CODEC, new OrbitalPayloads.Frame(1, 2, "minecraft:overworld", "strike", 3, params));
        assertEquals("strike", frame.pass());
        assertArrayEquals(params, frame.params());
        // A word of -1 checks that negative words survive the round trip.
        var data = roundTrip(OrbitalPayloads.Data.CODEC, new OrbitalPayloads.Data(1, 2, 1, 10, 6, new int[]{-1, 2, 3, 4}, true));
        assertArrayEquals(new int[]{-1, 2, 3, 4}, data.words());
        assertEquals(true, data.commit());
        assertEquals(9L, roundTrip(OrbitalPayloads.Stop.CODEC, new OrbitalPayloads.Stop(9)).epoch());
        var wheel = roundTrip(OrbitalPayloads.Wheel.CODEC, new OrbitalPayloads.Wheel(4, 5, 3, new byte[]{1, 2}));
        assertArrayEquals(new byte[]{1, 2}, wheel.compressed());
        assertEquals(-1, roundTrip(OrbitalPayloads.WheelInput.CODEC, new OrbitalPayloads.WheelInput(4, 1.5f, -2f, -1)).button());
    }

    @Test
    void outOfBoundValuesAreRejected() {
        assertThrows(IllegalArgumentException.class, () -> new OrbitalPayloads.Frame(1, 1, "w", "strike", 0, new float[15]));
        // Offset 7 plus 4 words is 11, which is past the total of 10.
        assertThrows(IllegalArgumentException.class, () -> new OrbitalPayloads.Data(1, 1, 0, 10, 7, new int[4], false));
        // 262,145 is one over 262,144, the total that the hand-written buffer below uses, where
        // only its count is at fault.
        assertThrows(IllegalArgumentException.class, () -> new OrbitalPayloads.Data(1, 1, 0, 262_145, 0, new int[0], false));
        assertThrows(IllegalArgumentException.class, () -> new OrbitalPayloads.Wheel(1, 1, 0, new byte[1]));
        assertThrows(IllegalArgumentException.class, () -> new OrbitalPayloads.Wheel(1, 1, 262_145, new byte[1]));
        // A decoded count above 4096 is refused before any array is made.
        class_9129 buffer = new class_9129().method_52974(1).method_52974(1).method_52974(0)
                .method_10804(262_144).method_10804(0).method_10804(4097);
        assertThrows(IllegalArgumentException.class, () -> OrbitalPayloads.Data.CODEC.decode(buffer));
        // Offset 8 and count 3 end at 11, past the total of 10. The constructor would refuse these
        // values, so they are written by hand.
        class_9129 over = new class_9129().method_52974(1).method_52974(1).method_52974(0)
                .method_10804(10).method_10804(8).method_10804(3);
        assertThrows(IllegalArgumentException.class, () -> OrbitalPayloads.Data.CODEC.decode(over));
        // The writer's own limit of 200 lets a 129-character world onto the buffer, so decode, not
        // encode, has to refuse it.
        class_9129 longWorld = new class_9129().method_52974(1).method_52974(1).method_10788("w".repeat(129), 200);
        assertThrows(IllegalArgumentException.class, () -> OrbitalPayloads.Frame.CODEC.decode(longWorld));
    }
}
