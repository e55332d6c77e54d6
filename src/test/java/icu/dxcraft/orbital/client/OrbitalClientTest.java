/*
 * Sends Frame, Data and Stop payloads through TestHost.receive and checks the drawn stage count
 * and the first upload trace line. Data payloads fill a table revision in chunks, or patch an
 * earlier base revision. A Frame naming a revision waits until that revision commits, while
 * revision -1 draws at once. Epochs order the frames, Stop closes an epoch, and a disconnect
 * forgets every epoch.
 */
package icu.dxcraft.orbital.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import icu.dxcraft.TestHost;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Orbital payloads as received through the networking stand-in, seen where they reach the renderer. */
class OrbitalClientTest {

    /**
     * The three arguments are the epoch, the sequence and the table revision the frame needs. The
     * frame is always for the overworld and carries sixteen params, the first set to 0.5.
     */
    static OrbitalPayloads.Frame frame(long epoch, long sequence, long revision) {
        float[] params = new float[16];
        params[0] = 0.5f;
        return new OrbitalPayloads.Frame(epoch, sequence, "minecraft:overworld", "strike", revision, params);
    }

    /**
     * Unlike the Data record, commit comes before the words here so that the words can be a
     * trailing varargs list.
     */
    static OrbitalPayloads.Data data(long epoch, long revision, long base, int total, int offset, boolean commit, int... words) {
        return new OrbitalPayloads.Data(epoch, revision, base, total, offset, words, commit);
    }

    /**
     * When no upload happened, the empty string is returned, so a missing upload is checked by
     * comparing with "".
     */
    static String uploaded() {
        return TestHost.trace.stream().filter(line -> line.startsWith("upload 'Orbital original words'")).findFirst().orElse("");
    }

    /**
     * Restarts and disconnects so that no epoch, sequence or table from an earlier test survives.
     * The level is then set to the dimension that every frame built here names.
     */
    @BeforeEach
    void connect() throws Exception {
        TestHost.start();
        TestHost.disconnect();
        TestHost.level("minecraft:overworld");
    }

    @Test
    void fullTableInChunksThenFrameIsDrawnAfterTheLevel() {
        TestHost.receive(data(1, 1, 0, 6, 0, false, 10, 20, 30));
        TestHost.receive(frame(1, 1, 1));
        assertEquals(0, TestHost.stage(), "a frame waits for its revision");
        // Offset 3 plus three words reaches the total of 6 and commits, so the parked frame for
        // revision 1 draws. The expected line holds the count 6, then the six words, then zero
        // padding.
        TestHost.receive(data(1, 1, 0, 6, 3, true, 40, 50, 60));
        assertEquals(1, TestHost.stage());
        assertTrue(uploaded().endsWith("texels: 6 10 20 30 40 50 60 0 0"), uploaded());
        TestHost.receive(frame(1, 2, 1));
        assertEquals(1, TestHost.stage());
        assertEquals("", uploaded(), "the table is handed over once");
    }

    @Test
    void sparsePatchKeepsTheWordsItSkips() {
        TestHost.receive(data(1, 1, 0, 6, 0, true, 10, 20, 30, 40, 50, 60));
        // Revision 2 patches base revision 1 at offsets 1 and 4. So 10 20 30 40 50 60 becomes 10
        // 21 30 40 99 60, with the words that were not sent taken from the base.
        TestHost.receive(data(1, 2, 1, 6, 1, false, 21));
        TestHost.receive(data(1, 2, 1, 6, 4, true, 99));
        TestHost.receive(frame(1, 1, 2));
        assertEquals(1, TestHost.stage());
        assertTrue(uploaded().endsWith("texels: 6 10 21 30 40 99 60 0 0"), uploaded());
    }

    @Test
    void parkedFrameKeepsOnlyTheNewest() {
        // Sequence 2 is parked first, so the later sequence 1 is older and does not replace it.
        TestHost.receive(frame(1, 2, 1));
        TestHost.receive(frame(1, 1, 1));
        TestHost.receive(data(1, 1, 0, 1, 0, true, 7));
        assertEquals(1, TestHost.stage());
        TestHost.receive(frame(1, 2, 1));
        assertEquals(1, TestHost.stage(), "sequence 2 was replayed, so a repeat of it still draws the stored frame");
        TestHost.receive(frame(1, 3, 1));
        assertEquals("", uploaded());
    }

    @Test
    void epochsStopAndDisconnect() {
        TestHost.receive(frame(5, 1, -1));
        assertEquals(1, TestHost.stage());
        TestHost.receive(frame(4, 9, -1));
        TestHost.receive(new OrbitalPayloads.Stop(5));
        assertEquals(0, TestHost.stage(), "Stop clears the strike");
        TestHost.receive(frame(5, 2, -1));
        assertEquals(0, TestHost.stage(), "a stopped epoch stays closed");
        TestHost.receive(frame(6, 1, -1));
        assertEquals(1, TestHost.stage(), "a newer epoch opens");
        TestHost.disconnect();
        assertEquals(0, TestHost.stage());
        TestHost.receive(frame(2, 1, -1));
        assertEquals(1, TestHost.stage(), "after a disconnect lower epochs are new again");
    }

    @Test
    void invalidTablesResetTheStrike() {
        // Every case opens with a revision -1 frame, which would draw by itself, so a stage of 0
        // shows that the bad table cleared the strike. Because a cleared strike needs a fresh
        // frame, each case uses the next sequence.
        TestHost.receive(frame(1, 1, -1));
        TestHost.receive(data(1, 1, 0, 4, 2, true, 1));
        assertEquals(0, TestHost.stage(), "Incomplete original table");
        TestHost.receive(frame(1, 2, -1));
        TestHost.receive(data(1, 2, 0, 4, 0, true, 1));
        assertEquals(0, TestHost.stage(), "Truncated original table");
        TestHost.receive(frame(1, 3, -1));
        TestHost.receive(data(1, 3, 0, 4, 0, false, 1, 2));
        TestHost.receive(data(1, 3, 0, 4, 1, true, 3));
        assertEquals(0, TestHost.stage(), "Overlapping original words");
        TestHost.receive(frame(1, 4, -1));
        TestHost.receive(data(1, 4, 0, 2, 0, true, 1, 2));
        TestHost.receive(data(1, 5, 3, 2, 0, true, 1));
        assertEquals(0, TestHost.stage(), "Original table base changed");
        TestHost.receive(frame(1, 5, 4));
        TestHost.receive(data(1, 4, 0, 2, 0, true, 1, 2));
        TestHost.receive(data(1, 5, 4, 3, 0, true, 1));
        assertEquals(0, TestHost.stage(), "Sparse original table length");
    }
}
