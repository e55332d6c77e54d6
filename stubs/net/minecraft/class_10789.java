/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

/** Uniform type. */
public enum class_10789 { field_60031 }
