/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

/** Delta tracker: the partial tick of the frame. */
@FunctionalInterface
public interface class_9779 {
    float method_60637(boolean runsNormally);
}
