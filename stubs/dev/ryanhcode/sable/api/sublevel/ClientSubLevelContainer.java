/* Stand-in for the Sable type of this name: not Sable itself, only the members this project calls. */
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_2338;

/** Client container: its plots, and the bounds in which plots may lie. */
public class ClientSubLevelContainer extends SubLevelContainer {
    public final List<LevelPlot> plots = new ArrayList<>();
    private final int minChunkX, minChunkZ;

    /** Plots lie at chunk x and z from these upward. */
    public ClientSubLevelContainer(int minChunkX, int minChunkZ) { this.minChunkX = minChunkX; this.minChunkZ = minChunkZ; }

    public LevelPlot getPlot(int chunkX, int chunkZ) {
        for (LevelPlot p : plots)
            if (chunkX >= p.minChunkX() && chunkX <= p.maxChunkX() && chunkZ >= p.minChunkZ() && chunkZ <= p.maxChunkZ()) return p;
        return null;
    }

    public boolean inBounds(class_2338 pos) { return pos.method_10263() >> 4 >= minChunkX && pos.method_10260() >> 4 >= minChunkZ; }
}
