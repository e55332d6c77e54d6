/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/** Item stack with data components. */
public class class_1799 {
    private final class_1792 item;
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

    public class_1799(class_1792 item) { this.item = item; }

    public <T> T method_57379(class_9331<T> type, T value) {
        @SuppressWarnings("unchecked") T old = (T) components.put(type, value);
        return old;
    }

    @Override public String toString() {
        return class_7923.field_41178.method_10221(item) + " " + components.values();
    }
}
