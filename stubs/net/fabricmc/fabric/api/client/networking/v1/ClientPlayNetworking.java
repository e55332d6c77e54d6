/* Stand-in for the Fabric API (or Loader) type of this name: not Fabric itself; it really holds and calls what is registered. Only the members this project calls. */
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9129;

/**
 * Client play networking over one connection: received payloads are written through their
 * registered codec, read back and handed to their receiver; sent payloads are written through
 * their codec, read back and kept in {@link #sent}.
 */
public final class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    /** Payloads sent to the server, as the server would read them. */
    public static final List<class_8710> sent = new ArrayList<>();
    /** Whether a connection is open. */
    public static boolean connected = true;

    private ClientPlayNetworking() { }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static boolean canSend(class_8710.class_9154<?> type) {
        return connected && PayloadTypeRegistry.playC2S().codec(type) != null;
    }

    public static void send(class_8710 payload) {
        if (!canSend(payload.method_56479())) throw new IllegalStateException("Cannot send " + payload.method_56479());
        sent.add(roundTrip(PayloadTypeRegistry.playC2S(), payload));
    }

    /** A payload arriving from the server: decoded through its codec, then handed to its receiver. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void receive(T payload) {
        T read = roundTrip(PayloadTypeRegistry.playS2C(), payload);
        var handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479());
        if (handler == null) throw new IllegalStateException("No receiver for " + payload.method_56479());
        handler.receive(read, () -> class_310.method_1551());
    }

    @SuppressWarnings("unchecked")
    private static <T extends class_8710> T roundTrip(PayloadTypeRegistry registry, T payload) {
        var codec = registry.codec((class_8710.class_9154<T>) payload.method_56479());
        if (codec == null) throw new IllegalStateException("Unregistered payload " + payload.method_56479());
        class_9129 buffer = new class_9129();
        codec.encode(buffer, payload);
        T read = codec.decode(buffer);
        if (buffer.readableBytes() != 0) throw new IllegalStateException("Payload left " + buffer.readableBytes() + " bytes unread");
        return read;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        class_310 client();
    }
}
