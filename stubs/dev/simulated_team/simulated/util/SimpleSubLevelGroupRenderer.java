/* Stand-in for the Simulated type of this name: not Simulated itself, only the members this project calls. */
package dev.simulated_team.simulated.util;

public final class SimpleSubLevelGroupRenderer {
    /** Set while simple sub-level groups are drawn. */
    public static boolean RENDERING_SIMPLE;
}
