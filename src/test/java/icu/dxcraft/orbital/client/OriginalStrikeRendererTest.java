/*
 * Calls OriginalStrikeRenderer.accept directly, without payloads. It passes an epoch, a sequence,
 * a world, a pass, sixteen params and an optional word table, then checks the drawn stage and the
 * uploaded table. It covers ordering by epoch then sequence, refused arguments, and the clearing
 * of a strike sent for another dimension.
 */
package icu.dxcraft.orbital.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import icu.dxcraft.TestHost;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class OriginalStrikeRendererTest {

    private static final float[] PARAMS = new float[16];

    @BeforeEach
    void connect() throws Exception {
        TestHost.start();
        TestHost.disconnect();
        TestHost.level("minecraft:overworld");
    }

    static String uploaded() {
        return OrbitalClientTest.uploaded();
    }

    @Test
    void framesAreOrderedByEpochThenSequence() {
        OriginalStrikeRenderer.accept(5, 10, "minecraft:overworld", "strike", PARAMS, new int[]{1});
        // This has the same epoch and sequence as the line before, so the table {1} stays and the
        // upload reads count 1, then word 1.
        OriginalStrikeRenderer.accept(5, 10, "minecraft:overworld", "strike", PARAMS, new int[]{2});
        assertEquals(1, TestHost.stage());
        assertTrue(uploaded().endsWith("texels: 1 1 0 0 0 0 0 0 0"), "a repeated sequence is ignored: " + uploaded());
        OriginalStrikeRenderer.accept(4, 99, "minecraft:overworld", "strike", PARAMS, new int[]{3});
        assertEquals(1, TestHost.stage());
        assertEquals("", uploaded(), "an older epoch is ignored");
        OriginalStrikeRenderer.accept(5, 11, "minecraft:overworld", "strike", PARAMS, new int[]{4, 4});
        // The result of this stage call is not checked; only the upload line read after it is.
        TestHost.stage();
        assertTrue(uploaded().endsWith("texels: 2 4 4 0 0 0 0 0 0"), uploaded());
        // Epoch 6 with sequence 0 is accepted even though 0 is below 11. The null table uploads as
        // a count of 0 with all texels zero.
        OriginalStrikeRenderer.accept(6, 0, "minecraft:overworld", "strike", PARAMS, null);
        assertEquals(1, TestHost.stage());
        assertTrue(uploaded().endsWith("texels: 0 0 0 0 0 0 0 0 0"), "a new epoch drops the old table: " + uploaded());
    }

    @Test
    void boundsAreEnforced() {
        // Each call breaks one bound: an unknown pass, fifteen params, 262,145 words, a
        // 129-character world or a NaN param. The stage of 0 after them shows that none was
        // stored.
        assertThrows(IllegalArgumentException.class, () -> OriginalStrikeRenderer.accept(1, 1, "minecraft:overworld", "pass_other", PARAMS, null));
        assertThrows(IllegalArgumentException.class, () -> OriginalStrikeRenderer.accept(1, 1, "minecraft:overworld", "strike", new float[15], null));
        assertThrows(IllegalArgumentException.class, () -> OriginalStrikeRenderer.accept(1, 1, "minecraft:overworld", "strike", PARAMS, new int[262_145]));
        assertThrows(IllegalArgumentException.class, () -> OriginalStrikeRenderer.accept(1, 1, "x".repeat(129), "strike", PARAMS, null));
        float[] nan = PARAMS.clone();
        nan[7] = Float.NaN;
        assertThrows(IllegalArgumentException.class, () -> OriginalStrikeRenderer.accept(1, 1, "minecraft:overworld", "strike", nan, null));
        assertEquals(0, TestHost.stage());
    }

    @Test
    void otherDimensionClearsTheStrike() {
        // The level is the overworld, so a strike for the nether draws nothing.
        OriginalStrikeRenderer.accept(1, 1, "minecraft:the_nether", "strike", PARAMS, null);
        assertEquals(0, TestHost.stage());
        OriginalStrikeRenderer.accept(1, 1, "minecraft:overworld", "pass_fold", PARAMS, null);
        assertEquals(1, TestHost.stage(), "cleared strikes restart at sequence -1, and pass_fold has its shader");
    }
}
