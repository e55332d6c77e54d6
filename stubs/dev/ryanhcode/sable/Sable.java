/* Stand-in for the Sable type of this name: not Sable itself, only the members this project calls. */
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_638;

public final class Sable {
    public static final Helper HELPER = new Helper();

    private Sable() { }

    /** Finds the sub-level whose plot holds a position. */
    public static final class Helper {
        public SubLevel getContaining(class_638 level, class_2338 pos) {
            ClientSubLevelContainer container = SubLevelContainer.getContainer(level);
            LevelPlot plot = container == null ? null : container.getPlot(pos.method_10263() >> 4, pos.method_10260() >> 4);
            return plot == null ? null : plot.getSubLevel();
        }

        public ClientSubLevel getContainingClient(class_1297 entity) {
            class_238 box = entity.method_5829();
            return getContaining(entity.method_73189(), new class_2338((int) Math.floor(box.field_1323), (int) Math.floor(box.field_1322), (int) Math.floor(box.field_1321))) instanceof ClientSubLevel c ? c : null;
        }
    }
}
