/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

/** Render pipelines: the GUI one. */
public final class class_10799 {
    public static final RenderPipeline field_56879 = RenderPipeline.builder().withLocation(class_2960.method_60655("minecraft", "pipeline/gui")).build();
    private class_10799() { }
}
