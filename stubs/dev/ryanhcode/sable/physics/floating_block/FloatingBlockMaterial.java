/* Stand-in for the Sable type of this name: not Sable itself, only the members this project calls. */
package dev.ryanhcode.sable.physics.floating_block;

/** How a floating block lifts. */
public record FloatingBlockMaterial(double lift) { }
