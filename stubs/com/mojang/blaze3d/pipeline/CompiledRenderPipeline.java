/* Stand-in for the game's render system class of this name: a plain renderer stand-in that keeps sizes and names and draws nothing, only the members this project calls. */
package com.mojang.blaze3d.pipeline;

public record CompiledRenderPipeline(boolean isValid) { }
