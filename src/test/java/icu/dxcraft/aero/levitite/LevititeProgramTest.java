/*
 * Checks how LevititeProgram.source assembles a shader stage from resources, and that the shipped
 * stages load into a linked program when a GL context exists.
 */
package icu.dxcraft.aero.levitite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import icu.dxcraft.TestHost;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_3300;

import org.junit.jupiter.api.Test;

class LevititeProgramTest {

    /**
     * An in-memory resource manager keyed by the id's text; an id it lacks throws
     * FileNotFoundException.
     */
    static class_3300 files(Map<String, String> files) {
        return new class_3300() {
            @Override public InputStream open(class_2960 id) throws FileNotFoundException {
                String text = files.get(id.toString());
                if (text == null) throw new FileNotFoundException(id.toString());
                return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
            }
        };
    }

    @Test
    void includesAreFlattenedOnceUnderTheFixedHeader() throws Exception {
        // Expected trace: the vertex stage's version line gives way to the fixed header; veil:fog,
        // served here from dxaero_levitite:include/fog.glsl, drops its own version line and pulls
        // in common, whose include of fog is skipped as already seen; the indented include of
        // common is skipped too, and CRLF endings come out as LF.
        var resources = files(Map.of(
                "aeronautics:pinwheel/shaders/program/levitite/levitite.vsh",
                "#version 150\r\n#include veil:fog\r\n  #include aeronautics:common\r\nvoid main() {}\r\n",
                "dxaero_levitite:include/fog.glsl", "#version 330\nfloat fog;\n#include aeronautics:common\n",
                "aeronautics:pinwheel/shaders/include/common.glsl", "float common;\n#include veil:fog\n"));
        assertEquals("#version 400 core\n#define TESSELLATION_SHADER 1\nfloat fog;\nfloat common;\nvoid main() {}\n",
                TestHost.call(LevititeProgram.class, "source", resources, "vsh"));
        var broken = files(Map.of("aeronautics:pinwheel/shaders/program/levitite/levitite.fsh", "#include nocolon\n"));
        // An include id without a colon is expected to end in StringIndexOutOfBoundsException.
        assertThrows(StringIndexOutOfBoundsException.class, () -> TestHost.call(LevititeProgram.class, "source", broken, "fsh"));
    }

    @Test
    void shippedStagesResolve() throws Exception {
        for (String stage : new String[]{"vsh", "tcsh", "tesh", "fsh"}) {
            // A default resource manager serves the shipped files, so each stage must resolve to a
            // source with a main function.
            String source = (String) TestHost.call(LevititeProgram.class, "source", new class_3300(), stage);
            assertTrue(source.contains("void main()"), stage);
        }
        assertTrue(((String) TestHost.call(LevititeProgram.class, "source", new class_3300(), "fsh")).contains("vec4 dx_fog("));
        TestHost.start();
        assumeTrue(TestHost.noGl == null, TestHost.noGl);
        var program = new LevititeProgram();
        assertTrue(program.load(new class_3300()), "the shipped stages compile and link");
        assertTrue(program.id() != 0);
        program.close();
        // An empty resource set fails the load, and the program's id is back to 0.
        assertFalse(program.load(files(Map.of())), "a missing stage is a failed load");
        assertEquals(0, program.id());
    }
}
