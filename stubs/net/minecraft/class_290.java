/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

import com.mojang.blaze3d.vertex.VertexFormat;

/** Default vertex formats: the empty one. */
public final class class_290 {
    public static final VertexFormat field_60033 = new VertexFormat();
    private class_290() { }
}
