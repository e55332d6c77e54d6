/* Stand-in for the Sable type of this name: not Sable itself, only the members this project calls. */
package dev.ryanhcode.sable.sublevel.plot;

import dev.ryanhcode.sable.sublevel.SubLevel;

/** A plot: the chunk columns that hold one sub-level. */
public record LevelPlot(SubLevel subLevel, int minChunkX, int minChunkZ, int maxChunkX, int maxChunkZ) {
    public SubLevel getSubLevel() { return subLevel; }
}
