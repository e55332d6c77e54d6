/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Client level: block states by position, chunk columns, time and dimension. */
public class class_638 {
    final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final class_631 chunks = new class_631(this);
    private final class_5321 dimension;
    public long time;

    public class_638(class_2960 dimension) { this.dimension = new class_5321(dimension); }

    /** Sets a block and loads its chunk column, as the game's setBlockAndUpdate does. */
    public boolean method_8501(class_2338 pos, class_2680 state) {
        blocks.put(pos.method_10062(), state);
        chunks.loaded.add(class_4076.method_18685(pos.method_10263() >> 4, 0, pos.method_10260() >> 4));
        return true;
    }

    public class_2680 method_8320(class_2338 pos) { return blocks.getOrDefault(pos, class_2246.field_10124.method_9564()); }
    public class_631 method_2935() { return chunks; }

    /** Directional shade: down 0.5, up 1, north and south 0.8, west and east 0.6. */
    public float method_24852(class_2350 face, boolean shade) {
        if (!shade) return 1.0F;
        return switch (face) { case field_11033 -> 0.5F; case field_11036 -> 1.0F; case field_11043, field_11035 -> 0.8F; default -> 0.6F; };
    }

    public long method_75260() { return time; }
    public long method_8532() { return time; }
    public class_5321 method_27983() { return dimension; }
}
