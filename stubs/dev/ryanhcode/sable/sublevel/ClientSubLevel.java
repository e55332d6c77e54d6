/* Stand-in for the Sable type of this name: not Sable itself, only the members this project calls. */
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.render.SubLevelRenderData;
import net.minecraft.class_638;

/** A sub-level on the client: its render pose, render data and sky light. */
public class ClientSubLevel extends SubLevel {
    public final Pose3d pose = new Pose3d();
    public SubLevelRenderData renderData = new SubLevelRenderData();
    public boolean removed;
    public float skyLight = 15;

    public ClientSubLevel(class_638 level) { super(level); }

    public Pose3dc renderPose() { return pose; }
    public SubLevelRenderData getRenderData() { return renderData; }
    public boolean isRemoved() { return removed; }
    public float getLatestSkyLightScale() { return skyLight; }
}
