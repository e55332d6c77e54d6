/*
 * Opens the wheel screen with payloads that ExampleHost builds from JSON primitives. Draw calls
 * are read from a recording graphics object, and replies from the ClientPlayNetworking sent list.
 * Primitives that fail validation are refused and the old ones stay. A payload the client cannot
 * draw closes the screen and replies with button 2. Pointer input is sent at most once per server
 * answer and once per 200 ms, while a close is sent at once.
 */
package icu.dxcraft.orbital.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import host.ExampleHost;

import icu.dxcraft.TestHost;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_11909;
import net.minecraft.class_332;
import net.minecraft.class_8710;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class OrbitalWheelTest {

    static void wheel(long id, long sequence, String json) throws Exception {
        TestHost.receive(ExampleHost.wheel(id, sequence, json));
    }

    /**
     * Renders the current screen into a fresh graphics object, so each call returns only the lines
     * of that one render.
     */
    static List<String> drawn() {
        var graphics = new class_332();
        TestHost.CLIENT.field_1755.method_25394(graphics, 0, 0, 0);
        return graphics.drawn;
    }

    /**
     * Copies the sent list, then clears it, so each assertion sees only what was sent since the
     * previous call.
     */
    static List<class_8710> sent() {
        var sent = List.copyOf(ClientPlayNetworking.sent);
        ClientPlayNetworking.sent.clear();
        return sent;
    }

    @BeforeEach
    void connect() throws Exception {
        TestHost.start();
        TestHost.disconnect();
        ClientPlayNetworking.sent.clear();
        // Waits past the 200 ms send interval so that a send time left over from an earlier test
        // cannot hold back the first send here.
        Thread.sleep(210);
    }

    @Test
    void wheelPayloadOpensTheScreenWithItsPrimitives() throws Exception {
        wheel(1, 1, "[{\"kind\":\"fill\",\"rect\":[0,0,10,5],\"colour\":4278190335},"
                + "{\"kind\":\"quad\",\"points\":[[0,0],[4,0],[4,4],[0,4]]},{\"kind\":\"text\",\"at\":[1,2],\"text\":\"Hi\",\"centred\":true}]");
        assertInstanceOf(OriginalWheelScreen.class, TestHost.CLIENT.field_1755);
        var drawn = drawn();
        // Rect 0,0,10,5 shifted by the screen origin 427,240 gives 427,240 to 437,245. Colour
        // 4278190335 is 0xff0000ff.
        assertEquals("fill (427,240)-(437,245) #ff0000ff", drawn.get(0));
        assertTrue(drawn.get(1).startsWith("element (427,240)#ffffffff (431,240)"), drawn.get(1));
        // Text placed at 1,2 starts from 428,242, and centring moves it 6 to the left.
        assertEquals("text (422,242) #ffffffff \"Hi\"", drawn.get(2));
    }

    @Test
    void badPrimitivesAreRefusedAndKeepTheOldOnes() throws Exception {
        wheel(2, 1, "[{\"kind\":\"text\",\"at\":[0,0],\"text\":\"Old\",\"centred\":false}]");
        var screen = (OriginalWheelScreen) TestHost.CLIENT.field_1755;
        for (String bad : new String[]{"[{\"kind\":\"fill\",\"rect\":[0,0,-1,1]}]", "[{\"kind\":\"fill\",\"rect\":[0,0,1]}]",
                "[{\"kind\":\"text\",\"at\":[9000,0],\"text\":\"x\",\"centred\":true}]", "[{\"kind\":\"circle\"}]",
                "[{\"kind\":\"item\",\"at\":[0,0],\"name\":\"other:stone\",\"model\":\"orbital:m\",\"scale\":1}]",
                "[{\"kind\":\"item\",\"at\":[0,0],\"name\":\"minecraft:stone\",\"model\":\"orbital:m\",\"scale\":9}]"}) {
            assertThrows(IllegalArgumentException.class, () -> screen.replace(JsonParser.parseString(bad).getAsJsonArray()), bad);
            assertEquals("text (427,240) #ffffffff \"Old\"", drawn().get(0));
        }
        // The same bad fill, arriving this time as a payload, closes the screen. It also sends
        // button 2 with zero coordinates, the same reply the Escape close gives below.
        wheel(2, 2, "[{\"kind\":\"fill\",\"rect\":[0,0,-1,1]}]");
        assertNull(TestHost.CLIENT.field_1755, "the client stops a wheel it cannot draw");
        assertEquals(List.of(new OrbitalPayloads.WheelInput(2, 0, 0, 2)).toString(), sent().toString());
    }

    @Test
    void pointerInputIsThrottledAndCloseIsSentAtOnce() throws Exception {
        wheel(3, 1, "[]");
        var screen = TestHost.CLIENT.field_1755;
        screen.method_16014(437, 250);
        TestHost.tick();
        // The move to 437,250 is sent relative to the origin 427,240, giving 10,10, with button -1
        // for a plain move.
        assertEquals("[WheelInput[id=3, x=10.0, y=10.0, button=-1]]", sent().toString());
        screen.method_25402(new class_11909(427, 250, 1), false);
        screen.method_16014(500, 250);
        TestHost.tick();
        assertEquals(List.of(), sent(), "nothing more until the server answers");
        wheel(3, 2, "[]");
        TestHost.tick();
        assertEquals(List.of(), sent(), "at most one send every 200 ms");
        Thread.sleep(210);
        TestHost.tick();
        // The click at 427,250 was followed by a move to 500,250, yet the held send still reports
        // the click: 0,10 with button 1.
        assertEquals("[WheelInput[id=3, x=0.0, y=10.0, button=1]]", sent().toString(), "a click is not overwritten by a move");
        // Key 256 is GLFW's Escape.
        screen.method_25404(256, 0, 0);
        assertEquals("[WheelInput[id=3, x=0.0, y=0.0, button=2]]", sent().toString());
        assertNull(TestHost.CLIENT.field_1755);
        wheel(3, 3, "[]");
        assertNull(TestHost.CLIENT.field_1755, "a closed wheel stays closed");
    }
}
