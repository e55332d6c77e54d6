/* Stand-in for the Fabric API (or Loader) type of this name: not Fabric itself; it really holds and calls what is registered. Only the members this project calls. */
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Codecs of payload types, one registry per direction; a type is registered once. */
public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry S2C = new PayloadTypeRegistry(), C2S = new PayloadTypeRegistry();
    private final Map<class_8710.class_9154<?>, class_9139<? super class_9129, ?>> codecs = new HashMap<>();

    public static PayloadTypeRegistry playS2C() { return S2C; }
    public static PayloadTypeRegistry playC2S() { return C2S; }

    public <T extends class_8710> void register(class_8710.class_9154<T> type, class_9139<? super class_9129, T> codec) {
        if (codecs.putIfAbsent(type, codec) != null) throw new IllegalArgumentException("Packet type " + type + " is already registered!");
    }

    /** The codec of a type, or null; the networking stand-in encodes and decodes through it. */
    @SuppressWarnings("unchecked")
    public <T extends class_8710> class_9139<class_9129, T> codec(class_8710.class_9154<T> type) {
        return (class_9139<class_9129, T>) codecs.get(type);
    }
}
