/* Stand-in for the Sable type of this name: not Sable itself, only the members this project calls. */
package dev.ryanhcode.sable.api.sublevel;

import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.class_638;

/** The container of a level's sub-levels. */
public class SubLevelContainer {
    public static final Map<class_638, ClientSubLevelContainer> CONTAINERS = new WeakHashMap<>();

    public static ClientSubLevelContainer getContainer(class_638 level) { return level == null ? null : CONTAINERS.get(level); }
}
