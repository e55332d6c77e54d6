/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

import com.mojang.blaze3d.systems.GpuDevice;

/** OpenGL device; the stand-in render system never makes one, as no GL context is had. */
public class class_10865 extends GpuDevice {
    public Object method_68401() { return this; }
}
