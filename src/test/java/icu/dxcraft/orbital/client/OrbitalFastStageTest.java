/*
 * Compiles the fast fragment shaders from the dxorbital resources and draws six passes into an
 * RGBA target on a headless OpenGL context, checking for a GL error after each pass. It then
 * checks that a Frame buffer one byte short is refused with IllegalArgumentException. It also
 * checks that a shader which fails to compile surfaces as IOException. The test is skipped when
 * TestHost reports no GL.
 */
package icu.dxcraft.orbital.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import icu.dxcraft.TestHost;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import net.minecraft.class_2960;
import net.minecraft.class_3300;

import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL30C;

/** The FAST passes drawn for real on the headless OpenGL context, from the shipped shaders. */
class OrbitalFastStageTest {

    /**
     * A depth internal format must be given GL_DEPTH_COMPONENT data, hence the switch of format
     * and type; null data only allocates the storage. Max level 0 makes the single level complete,
     * since the default minifying filter would otherwise need mipmaps.
     */
    static int texture(int format, int width, int height) {
        int id = GL11C.glGenTextures();
        GL11C.glBindTexture(GL11C.GL_TEXTURE_2D, id);
        GL11C.glTexImage2D(GL11C.GL_TEXTURE_2D, 0, format, width, height, 0,
                format == GL30C.GL_DEPTH_COMPONENT32F ? GL11C.GL_DEPTH_COMPONENT : GL11C.GL_RGBA,
                format == GL30C.GL_DEPTH_COMPONENT32F ? GL11C.GL_FLOAT : GL11C.GL_UNSIGNED_BYTE, (ByteBuffer) null);
        GL11C.glTexParameteri(GL11C.GL_TEXTURE_2D, GL30C.GL_TEXTURE_MAX_LEVEL, 0);
        return id;
    }

    static String read(String path) throws IOException {
        try (var in = new class_3300().open(class_2960.method_60655("dxorbital", path))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    void fastPassesDrawIntoTheEffectTarget() throws Exception {
        TestHost.start();
        assumeTrue(TestHost.noGl == null, TestHost.noGl);
        // The loader turns a cast and a pass into shaders/fast/<cast>-<pass>.fsh, read through
        // read.
        var stage = new OrbitalFastStage((cast, pass) -> read("shaders/fast/" + cast + "-" + pass + ".fsh"));
        int scene = texture(GL11C.GL_RGBA8, 64, 32), depth = texture(GL30C.GL_DEPTH_COMPONENT32F, 64, 32);
        int into = texture(GL11C.GL_RGBA8, 64, 32);
        // Direct and in native byte order; its 592 bytes are left at zero.
        ByteBuffer frame = ByteBuffer.allocateDirect(592).order(ByteOrder.nativeOrder());
        for (String pass : new String[]{"pass_payload_false", "pass_nuke_false", "pass_rod_false",
                "pass_supercell_false", "pass_volcano_false", "pass_carpet_false"}) {
            stage.drawIds(pass, 64, 32, scene, depth, 0, into, 0, 0, 0, frame);
            assertEquals(GL11C.GL_NO_ERROR, GL11C.glGetError(), pass);
        }
        assertThrows(IllegalArgumentException.class, () -> stage.drawIds("pass_nuke_false", 64, 32, scene, depth, 0, into, 0, 0, 0,
                ByteBuffer.allocateDirect(591)), "the Frame block is 592 bytes");
        var broken = new OrbitalFastStage((cast, pass) -> "#version 330\nvoid main() { nope; }");
        assertThrows(IOException.class, () -> broken.drawIds("pass_nuke_false", 64, 32, scene, depth, 0, into, 0, 0, 0, frame));
        stage.close();
    }
}
