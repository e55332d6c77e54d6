/*
 * Builds one 16 by 16 RGBA lightmap texture from a fixed colour curve and hands out a view of it.
 * The first call to view() creates the texture, fills a temporary image, uploads it, and keeps the
 * texture and view in static fields. Every later call returns the cached view without touching the
 * device again.
 */
package icu.dxcraft.aero.levitite;

import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

import net.minecraft.class_1011;

import org.joml.Vector3f;

public final class DiagramLighting {

    /**
     * Set together with view on the first call, and never cleared or closed in this class.
     */
    private static GpuTexture texture;

    private static GpuTextureView view;

    private DiagramLighting() {
    }

    /**
     * Maps a level from 0 to 15 onto 0..1 along a curve that stays low until near the top. For
     * example, index 5 gives v = 1/3 and then (1/3)/(4 - 1) = 1/9, while index 15 gives exactly 1.
     */
    private static float brightness(final int index) {
        final float value = index / 15.0F;
        return value / (4.0F - 3.0F * value);
    }

    /**
     * Lifts a 0..1 value as 1 - (1 - v)^4, so 0.5 becomes 0.9375 while 0 and 1 stay where they
     * are.
     */
    private static float notGamma(final float value) {
        final float inverted = 1.0F - value;
        return 1.0F - inverted * inverted * inverted * inverted;
    }

    private static void clamp(final Vector3f vector) {
        vector.set(Math.clamp(vector.x, 0.0F, 1.0F), Math.clamp(vector.y, 0.0F, 1.0F), Math.clamp(vector.z, 0.0F, 1.0F));
    }

    public static GpuTextureView view() {
        if (view != null) {
            return view;
        }
        final GpuDevice device = RenderSystem.getDevice();
        texture = device.createTexture(() -> "Simulated diagram lightmap", 5, TextureFormat.RGBA8, 16, 16, 1, 1);
        try (final class_1011 image = new class_1011(16, 16, false)) {
            final Vector3f color = new Vector3f();
            // Only skyLevel feeds the colour, and blockLevel only picks the second coordinate
            // written, so every blockLevel pass stores the same sixteen colours.
            for (int blockLevel = 0; blockLevel < 16; blockLevel++) {
                for (int skyLevel = 0; skyLevel < 16; skyLevel++) {
                    // base runs from 0.15 at skyLevel 0 to 0.75 at skyLevel 15. Green and blue
                    // multiply it by factors below 1, so they never exceed red.
                    final float base = brightness(skyLevel) * 0.6F + 0.15F;
                    color.set(
                            base,
                            base * ((base * 0.6F + 0.4F) * 0.6F + 0.4F),
                            base * (base * base * 0.6F + 0.4F)
                    );
                    color.lerp(new Vector3f(0.99F, 1.12F, 1.0F), 0.25F);
                    clamp(color);
                    color.lerp(new Vector3f(notGamma(color.x), notGamma(color.y), notGamma(color.z)), 0.55F);
                    color.lerp(new Vector3f(0.75F, 0.75F, 0.75F), 0.04F);
                    clamp(color);
                    // Worked trace of red at skyLevel 15: 0.75, then 25% toward 0.99 gives 0.81,
                    // notGamma gives about 0.9987, the 55% blend gives about 0.9138, and the 4%
                    // pull toward 0.75 gives about 0.9072. Scaling by 255 and 0.65 then gives 150
                    // after truncation, and no channel can exceed 165.
                    color.mul(255.0F);
                    color.mul(0.65F);
                    final int red = (int) color.x();
                    final int green = (int) color.y();
                    final int blue = (int) color.z();
                    // Packs opaque alpha with blue in bits 16 to 23, green in 8 to 15 and red in 0
                    // to 7, stored at (skyLevel, blockLevel).
                    image.method_4305(skyLevel, blockLevel, 0xFF000000 | blue << 16 | green << 8 | red);
                }
            }
            // The upload happens inside the try block, so it runs before the image is closed.
            device.createCommandEncoder().writeToTexture(texture, image);
        }
        view = device.createTextureView(texture);
        return view;
    }
}
