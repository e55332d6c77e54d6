/* Stand-in for the Sable type of this name: not Sable itself, only the members this project calls. */
package dev.ryanhcode.sable.sublevel.render;

import java.util.HashSet;
import java.util.Set;

/** Which sections of a sub-level are dirty and which are compiled. */
public class SubLevelRenderData {
    public final Set<String> dirty = new HashSet<>();
    public final Set<String> compiled = new HashSet<>();

    public void setDirty(int x, int y, int z, boolean important) { dirty.add(x + "," + y + "," + z); compiled.remove(x + "," + y + "," + z); }
    public boolean isSectionCompiled(int x, int y, int z) { return compiled.contains(x + "," + y + "," + z); }
}
