/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

import org.joml.Quaternionf;

/** Camera: a position and a rotation. */
public class class_4184 {
    public class_243 position = class_243.field_1353;
    public final Quaternionf rotation = new Quaternionf();

    public class_243 method_71156() { return position; }
    public Quaternionf method_23767() { return rotation; }
}
