/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.TextureFormat;
import java.util.HashMap;
import java.util.Map;

/** Texture manager: one texture per location, made on first request. */
public class class_1060 {
    private final Map<class_2960, class_1044> textures = new HashMap<>();

    public class_1044 method_4619(class_2960 id) {
        return textures.computeIfAbsent(id, key -> new class_1044(RenderSystem.getDevice().createTexture(key.toString(), 5, TextureFormat.RGBA8, 16, 16, 1, 1)));
    }

    /** Abstract texture. */
    public static final class class_1044 {
        private final GpuTexture texture;
        class_1044(GpuTexture texture) { this.texture = texture; }
        public GpuTexture method_68004() { return texture; }
    }
}
