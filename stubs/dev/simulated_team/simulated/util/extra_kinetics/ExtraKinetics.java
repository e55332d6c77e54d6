/* Stand-in for the Simulated type of this name: not Simulated itself, only the members this project calls. */
package dev.simulated_team.simulated.util.extra_kinetics;

public final class ExtraKinetics {
    /** Marks the block entity that carries extra kinetics. */
    public interface ExtraKineticsBlockEntity { }
}
