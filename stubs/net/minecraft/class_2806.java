/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

/** Chunk status. */
public enum class_2806 { field_12803 }
