/* Stand-in for the Create type of this name: not Create itself, only the members this project calls. */
package com.zurrtum.create.api.registry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SimpleRegistry {
    /** Several values per key. */
    public static final class Multi<K, V> {
        private final Map<K, List<V>> values = new HashMap<>();

        public void add(K key, V value) { values.computeIfAbsent(key, k -> new ArrayList<>()).add(value); }
        public List<V> get(K key) { return List.copyOf(values.getOrDefault(key, List.of())); }
    }
}
