/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Queue;

/** The client: its level, screen, renderers and options, and a task queue drained on its thread. */
public class class_310 {
    private static final class_310 INSTANCE = new class_310();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final class_276 mainTarget = new class_276("Main", 854, 480, true);
    private final class_3300 resources = new class_3300();
    private final class_1060 textures = new class_1060();
    private final class_776 blocks = new class_776();
    public class_638 field_1687;
    public class_437 field_1755;
    public final class_757 field_1773 = new class_757();
    public final class_315 field_1690 = new class_315();
    public boolean paused;
    public int fps = 60;

    public static class_310 method_1551() { return INSTANCE; }
    public static boolean method_1588() { return true; }

    public boolean method_1493() { return paused; }
    public class_276 method_1522() { return mainTarget; }
    public class_3300 method_1478() { return resources; }
    public class_1060 method_1531() { return textures; }
    public class_776 method_1541() { return blocks; }
    public int method_47599() { return fps; }

    /** Sets the screen: the old one is dropped, the new one is sized to the main target. */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) screen.method_25423(mainTarget.field_1482, mainTarget.field_1481);
    }

    public void execute(Runnable task) { tasks.add(task); }

    /** Runs the queued tasks, as the client thread does each tick. */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }
}
