/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Registry: values in raw-id order, each under one identifier. */
public class class_2378<T> implements Iterable<T> {
    private final List<T> values = new ArrayList<>();
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final T fallback;

    public class_2378(T fallback) { this.fallback = fallback; }

    /** What the game's registration does: the next raw id goes to this value. */
    public T register(class_2960 id, T value) { values.add(value); byId.put(id, value); return value; }

    /** Value by id, or the registry's default value when absent. */
    public T method_63535(class_2960 id) { return byId.getOrDefault(id, fallback); }

    public int method_10206(T value) { return values.indexOf(value); }

    public class_2960 method_10221(T value) {
        for (var entry : byId.entrySet()) if (entry.getValue() == value) return entry.getKey();
        return null;
    }

    @Override public Iterator<T> iterator() { return values.iterator(); }
}
