/*
 * Walks every registry and then every block state in small, time-limited steps on the thread that
 * created the object. It records tab-separated rows with numeric ids for entries whose namespace
 * passes NativeContentV3.namespace. advance is called repeatedly with a deadline and returns null
 * until the walk ends. It then appends mod versions, packet rows, wire-packet ids and serializer
 * rows once and returns an immutable copy.
 */
package icu.dxcraft.clientcompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2680;
import net.minecraft.class_2769;
import net.minecraft.class_2941;
import net.minecraft.class_2943;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_9095;
import net.minecraft.class_9157;

/** Client-only Registry and BlockState walk retaining numeric protocol IDs. */
public final class NativeNumericCaptureV3 {
    /**
     * Captured at construction; advance throws when called from any other thread.
     */
    private final Thread owner = Thread.currentThread();
    private final List<String> rows = new ArrayList<>();
    private final Iterator<class_2960> registries =
            class_7923.field_41167.method_10235().iterator();
    /**
     * Starts empty so that the first step moves on to the first registry.
     */
    private Iterator<?> values = Collections.emptyIterator();
    private class_2378 registry;
    private String registryKey;
    private final Iterator<class_2680> states =
            class_2248.field_10651.iterator();
    /**
     * 0 while walking registries, 1 while walking block states and adding the closing rows, and 2
     * once finished.
     */
    private int stage;
    /**
     * Per-block caches of the property list sorted by name and of the block id string. Both are
     * filled together on the first state seen for each block.
     */
    private final IdentityHashMap<class_2248, List<class_2769<?>>> properties =
            new IdentityHashMap<>();
    private final IdentityHashMap<class_2248, String> blockKeys =
            new IdentityHashMap<>();

    /**
     * Builds a key such as ns:block[a=x,b=y] with properties in name order, so the key does not
     * depend on the state's own property order. A block without properties gives just its id.
     */
    private String stateKey(class_2680 state) {
        var block = state.method_26204();
        var properties = this.properties.get(block);
        if (properties == null) {
            var propertyList = new ArrayList<>(state.method_11656().keySet());
            propertyList.sort(Comparator.comparing(class_2769::method_11899));
            properties = List.copyOf(propertyList);
            this.properties.put(block, properties);
            blockKeys.put(block, class_7923.field_41175.method_10221(block).toString());
        }
        var blockKey = blockKeys.get(block);
        if (properties.isEmpty()) return blockKey;
        var value = new StringBuilder(blockKey.length() + 64).append(blockKey).append('[');
        Map<?, ?> values = state.method_11656();
        boolean first = true;
        for (class_2769 property : properties) {
            if (!first) value.append(',');
            first = false;
            value.append(property.method_11899()).append('=')
                    .append(property.method_11901((Comparable) values.get(property)));
        }
        return value.append(']').toString();
    }

    /** Returns the finished rows, or null while the capture is still in progress. */
    public List<String> advance(long deadline) {
        if (Thread.currentThread() != owner) {
            throw new IllegalStateException("numeric capture off client owner");
        }
        // Each call runs at most 512 steps and none once the deadline has passed. Each step
        // handles one entry or one transition, so an expired deadline returns null without doing
        // any work.
        for (int processed = 0; processed < 512 && System.nanoTime() < deadline; processed++) {
            if (stage == 0) {
                if (values.hasNext()) {
                    Object value = values.next();
                    String id = registry.method_10221(value).toString();
                    // Registry entries take their id from ClientOnlyIds, so entries in client-only
                    // namespaces do not shift the ids of later entries.
                    if (NativeContentV3.namespace(id)) {
                        add(registryKey + '\t' + id + '\t'
                                + ClientOnlyIds.id(registry, value));
                    }
                } else if (registries.hasNext()) {
                    var key = registries.next();
                    registryKey = key.toString();
                    registry = class_7923.field_41167.method_63535(key);
                    values = registry.iterator();
                } else {
                    stage = 1;
                }
                continue;
            }
            // Block states are recorded with their raw index, with nothing skipped.
            if (states.hasNext()) {
                var state = states.next();
                String block = class_7923.field_41175
                        .method_10221(state.method_26204()).toString();
                if (NativeContentV3.namespace(block)) {
                    add("blockstate\t" + stateKey(state) + '\t'
                            + class_2248.field_10651.method_10206(state));
                }
                continue;
            }
            // Reached only after both walks are exhausted. The closing rows are added in the same
            // call that returns the result.
            if (stage == 1) {
                for (String id : NativeContentV3.MOD_IDS) {
                    // orElseThrow makes any MOD_IDS entry without a loaded container fail the
                    // capture.
                    ModContainer container = FabricLoader.getInstance().getModContainer(id).orElseThrow();
                    rows.add("modversion\t" + id + '\t'
                            + container.getMetadata().getVersion().getFriendlyString());
                }
                rows.addAll(NativeContentV3.packetRows());
                // Each of the three wire-packet walks receives a type and its numeric id and keeps
                // only types in the accepted namespaces.
                class_9095.field_48173.method_68854().method_61108((type, id) -> {
                    if (NativeContentV3.namespace(type.comp_2231().toString())) {
                        add("wirepacket\tplay/clientbound\t" + type.comp_2231() + '\t' + id);
                    }
                });
                class_9095.field_48172.method_68854().method_61108((type, id) -> {
                    if (NativeContentV3.namespace(type.comp_2231().toString())) {
                        add("wirepacket\tplay/serverbound\t" + type.comp_2231() + '\t' + id);
                    }
                });
                class_9157.field_52195.method_68854().method_61108((type, id) -> {
                    if (NativeContentV3.namespace(type.comp_2231().toString())) {
                        add("wirepacket\tconfiguration/clientbound\t" + type.comp_2231() + '\t' + id);
                    }
                });
                rows.addAll(NativeContentV3.serializerRows(type ->
                        class_2943.method_12719((class_2941<?>) type)));
            }
            // Also reached on calls made after completion, which return the same rows again
            // without adding to them.
            stage = 2;
            return List.copyOf(rows);
        }
        return null;
    }

    /**
     * Caps the rows added through this method at MAX_ROWS and throws rather than growing past it.
     */
    private void add(String row) {
        if (rows.size() >= NativeContentV3.MAX_ROWS) {
            throw new IllegalStateException("client numeric schema size");
        }
        rows.add(row);
    }
}
