/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Block render dispatcher: the model of each block; a block without one emits no quads. */
public class class_776 {
    public final Map<class_2248, class_1087> models = new HashMap<>();

    public class_1087 method_3349(class_2680 state) {
        return models.getOrDefault(state.method_26204(), (emitter, level, pos, s, random, cull) -> { });
    }
}
