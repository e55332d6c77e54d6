/* Stand-in for the Sable type of this name: not Sable itself, only the members this project calls. */
package dev.ryanhcode.sable.sublevel;

import net.minecraft.class_638;

/** A sub-level: a moving piece of a level. */
public class SubLevel {
    private final class_638 level;

    public SubLevel(class_638 level) { this.level = level; }

    public class_638 getLevel() { return level; }
}
