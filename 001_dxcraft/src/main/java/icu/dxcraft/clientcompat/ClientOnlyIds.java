/*
 * Maps a registry entry to the index it would have if entries in client-only namespaces were
 * absent. It does this by counting how many skipped entries sit below the entry's raw index. The
 * skipped indices are collected once per registry and cached.
 */
package icu.dxcraft.clientcompat;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2378;
import net.minecraft.class_2960;

/** Registry indices with the entries of client-only namespaces left out. */
public final class ClientOnlyIds {
    /**
     * Keyed by registry identity, this holds each registry's skipped raw indices in ascending
     * order. It is built on the first lookup and never rebuilt, so entries registered later are
     * not reflected.
     */
    private static final Map<Object, int[]> SKIPPED = new IdentityHashMap<>();

    private ClientOnlyIds() {
    }

    static boolean clientOnly(String namespace) {
        return "automodpack".equals(namespace);
    }

    public static <T> int id(class_2378<T> registry, T value) {
        int rawIndex = registry.method_10206(value);
        int[] skipped = SKIPPED.computeIfAbsent(registry, key -> {
            List<Integer> ids = new ArrayList<>();
            for (T current : registry) {
                class_2960 identifier = registry.method_10221(current);
                if (identifier != null && clientOnly(identifier.method_12836())) {
                    ids.add(registry.method_10206(current));
                }
            }
            return ids.stream().mapToInt(Integer::intValue).sorted().toArray();
        });
        // Because skipped is sorted, the loop can stop at the first index that is not below
        // rawIndex. For example, with skipped {2, 5}, rawIndex 7 gives 7 - 2 = 5 and rawIndex 3
        // gives 3 - 1 = 2.
        int removed = 0;
        for (int rawRemoved : skipped) {
            if (rawRemoved < rawIndex) {
                removed++;
            } else {
                break;
            }
        }
        return rawIndex - removed;
    }
}
