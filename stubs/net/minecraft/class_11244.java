/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

/** GUI element render state. */
public interface class_11244 {
    RenderPipeline comp_4055();
    class_11231 comp_4056();
    void method_70917(class_4588 consumer);
    class_8030 comp_4274();
    class_8030 comp_4069();
}
