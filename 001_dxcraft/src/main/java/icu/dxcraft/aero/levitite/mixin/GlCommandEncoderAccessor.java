/*
 * Generates setters for two private fields of class_10860, so other code can overwrite its stored
 * pipeline and program by casting an instance to this interface.
 */
package icu.dxcraft.aero.levitite.mixin;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.class_10860;
import net.minecraft.class_5944;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_10860.class)
public interface GlCommandEncoderAccessor {
    @Accessor("field_57847")
    void dxaero$setLastPipeline(RenderPipeline pipeline);

    @Accessor("field_57849")
    void dxaero$setLastProgram(class_5944 program);
}
