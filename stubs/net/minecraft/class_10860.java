/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

/** OpenGL command encoder. */
public class class_10860 {
}
