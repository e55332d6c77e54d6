/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

/** Client chunk cache: the columns the level has loaded. */
public class class_631 {
    final Set<Long> loaded = new HashSet<>();
    private final class_638 level;

    class_631(class_638 level) { this.level = level; }

    public boolean method_12123(int x, int z) { return loaded.contains(class_4076.method_18685(x, 0, z)); }

    public class_2818 method_2857(int x, int z, class_2806 status, boolean create) {
        return method_12123(x, z) ? new class_2818(level, x, z) : null;
    }
}
