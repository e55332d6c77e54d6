/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** Resource manager: reads assets/&lt;namespace&gt;/&lt;path&gt; from the class path, where the mod's resources lie. */
public class class_3300 {
    public InputStream open(class_2960 id) throws IOException {
        InputStream stream = class_3300.class.getClassLoader().getResourceAsStream("assets/" + id.method_12836() + "/" + id.method_12832());
        if (stream == null) throw new FileNotFoundException(id.toString());
        return stream;
    }
}
