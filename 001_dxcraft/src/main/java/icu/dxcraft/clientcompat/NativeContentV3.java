/*
 * Defines a fixed-size handshake message that carries a nonce, a client-family mask and a SHA-256
 * schema digest, and builds that digest from text schema rows. encode and decode mirror each other
 * byte for byte, and the fromServer flag must match on both ends or decode rejects the message.
 * fingerprint hashes a sorted, duplicate-free row set, so the digest does not depend on row order.
 * packetRows and serializerRows build some of those rows reflectively from classes loaded by name.
 */
package icu.dxcraft.clientcompat;

import java.lang.reflect.RecordComponent;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.ToIntFunction;

public final class NativeContentV3 {
    public static final String CHANNEL = "dxcraft:native_content_v3";
    /**
     * 4 magic bytes, 1 version byte, 1 direction byte, 16 nonce bytes, 1 mask byte and 32 digest
     * bytes add up to 55.
     */
    public static final int LENGTH = 55;
    /**
     * Upper bound on the rows accepted by fingerprint and by the client capture's add.
     */
    public static final int MAX_ROWS = 262_144;
    private static final int MAGIC = 0x44584E43;
    /**
     * The field is not final because the static block replaces it with immutable lists, each one
     * id longer. After class initialisation it holds eleven ids.
     */
    public static List<String> MOD_IDS = List.of("minecraft", "fabricloader", "create", "simulated", "aeronautics",
            "sable", "sablecompanion", "veil");

    static {
        var ids = new ArrayList<>(MOD_IDS);
        ids.add("offroad");
        MOD_IDS = List.copyOf(ids);
        ids = new ArrayList<>(MOD_IDS);
        ids.add("deeperdarker");
        MOD_IDS = List.copyOf(ids);
        ids = new ArrayList<>(MOD_IDS);
        ids.add("divinerpg");
        MOD_IDS = List.copyOf(ids);
    }

    /**
     * The compact constructor makes every Message encodable: mask is 0 or 1, and hash is exactly
     * 64 lowercase hex digits, which is 32 bytes.
     */
    public record Message(UUID nonce, int mask, String hash) {
        public Message {
            Objects.requireNonNull(nonce);
            if (mask != 0 && mask != 1) throw new IllegalArgumentException("client family");
            if (hash == null || !hash.matches("[0-9a-f]{64}")) {
                throw new IllegalArgumentException("schema digest");
            }
        }
    }

    private NativeContentV3() {
    }

    /**
     * Writes the fields in the order decode reads them. The direction byte is 1 for the server
     * side, so a message encoded for one direction fails decode for the other.
     */
    public static byte[] encode(Message message, boolean fromServer) {
        return ByteBuffer.allocate(LENGTH)
                .putInt(MAGIC)
                .put((byte) 3)
                .put((byte) (fromServer ? 1 : 0))
                .putLong(message.nonce().getMostSignificantBits())
                .putLong(message.nonce().getLeastSignificantBits())
                .put((byte) message.mask())
                .put(HexFormat.of().parseHex(message.hash()))
                .array();
    }

    /**
     * Rejects a wrong length, magic, version or direction before reading the payload. Any mask
     * byte other than 0 or 1 makes the Message constructor throw. formatHex produces lowercase
     * output, so any 32 digest bytes pass the hash check.
     */
    public static Message decode(byte[] bytes, boolean fromServer) {
        if (bytes.length != LENGTH) throw new IllegalArgumentException("schema message size");
        var buffer = ByteBuffer.wrap(bytes);
        if (buffer.getInt() != MAGIC || buffer.get() != 3 || buffer.get() != (fromServer ? 1 : 0)) {
            throw new IllegalArgumentException("schema message protocol");
        }
        var nonce = new UUID(buffer.getLong(), buffer.getLong());
        int mask = Byte.toUnsignedInt(buffer.get());
        var digest = new byte[32];
        buffer.get(digest);
        return new Message(nonce, mask, HexFormat.of().formatHex(digest));
    }

    /**
     * Prefix filter for captured ids, matched together with the colon. It covers every MOD_IDS
     * entry except fabricloader and sablecompanion.
     */
    public static boolean namespace(String id) {
        return id.startsWith("minecraft:") || id.startsWith("create:") || id.startsWith("simulated:")
                || id.startsWith("aeronautics:") || id.startsWith("sable:") || id.startsWith("veil:")
                || id.startsWith("offroad:") || id.startsWith("deeperdarker:")
                || id.startsWith("divinerpg:");
    }

    /**
     * Prefixes each string with its 4-byte big-endian UTF-8 length so adjacent values cannot run
     * together. Without the prefix, "ab","c" and "a","bc" would hash alike.
     */
    private static void update(MessageDigest digest, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        digest.update(ByteBuffer.allocate(4).putInt(bytes.length).array());
        digest.update(bytes);
    }

    /**
     * Callers may pass rows in any order because they are sorted before hashing. A null row, a row
     * longer than 4096 characters or a repeated row throws rather than being skipped.
     */
    public static String fingerprint(Collection<String> serverRows, int mask) {
        if ((mask != 0 && mask != 1) || serverRows.size() > MAX_ROWS) {
            throw new IllegalArgumentException("schema bounds");
        }
        try {
            var digest = MessageDigest.getInstance("SHA-256");
            // The fixed label and the mask are hashed before the rows, so the same rows under mask
            // 0 and mask 1 give different digests.
            update(digest, "mc1.21.11/create6.0.9-5/original-aeronautics/dx-numeric-v3");
            update(digest, Integer.toString(mask));
            var rows = new ArrayList<String>(serverRows.size());
            for (String row : serverRows) {
                if (row == null || row.length() > 4096) throw new IllegalArgumentException("schema row");
                rows.add(row);
            }
            // Sorting places equal rows side by side, which lets the duplicate check compare each
            // row only with the previous one.
            Collections.sort(rows);
            String last = null;
            for (String row : rows) {
                if (row.equals(last)) throw new IllegalArgumentException("duplicate schema row");
                update(digest, row);
                last = row;
            }
            return HexFormat.of().formatHex(digest.digest());
        } catch (NoSuchAlgorithmException exception) {
            throw new AssertionError(exception);
        }
    }

    /** Reads the keys of Create's registered packet-type maps. */
    public static List<String> packetRows() {
        // The ids follow each map's key iteration order. Each key must be a record with exactly
        // one component whose string form starts with create:. A row holds packet, the side, that
        // value and the running index, separated by tabs.
        try {
            var rows = new ArrayList<String>();
            var packets = Class.forName("com.zurrtum.create.AllPackets");
            for (String side : List.of("C2S", "S2C", "S2C_CONFIG")) {
                @SuppressWarnings("unchecked")
                var types = (Map<Object, Object>) packets.getField(side).get(null);
                // Numbering restarts at 0 for each side map.
                int id = 0;
                for (Object type : types.keySet()) {
                    String value = null;
                    RecordComponent[] components = type.getClass().getRecordComponents();
                    if (components == null) throw new IllegalStateException("native PacketType record absent");
                    for (RecordComponent component : components) {
                        String candidate = String.valueOf(component.getAccessor().invoke(type));
                        if (candidate.startsWith("create:")) {
                            if (value != null) throw new IllegalStateException("ambiguous native packet type");
                            value = candidate;
                        }
                    }
                    if (value == null) throw new IllegalStateException("native Create packet namespace absent");
                    rows.add("packet\t" + side + '\t' + value + '\t' + id++);
                }
            }
            return List.copyOf(rows);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("native Create packet schema", exception);
        }
    }

    /**
     * Extends the NativeContentV2 rows with two serializers read by reflection. The last
     * tab-separated field of each inherited row is parsed as its id. Each new id must lie in
     * 39..255 and must not already be taken, or the method throws.
     */
    public static List<String> serializerRows(ToIntFunction<Object> idOrThrow) {
        var rows = new ArrayList<>(NativeContentV2.serializerRows(idOrThrow));
        var ids = new HashSet<Integer>();
        for (String row : rows) ids.add(Integer.parseInt(row.substring(row.lastIndexOf('\t') + 1)));
        try {
            var helper = Class.forName("dev.simulated_team.simulated.index.SimEntityDataSerializers");
            for (String field : List.of("VEC3", "OPTIONAL_UUID")) {
                int id = idOrThrow.applyAsInt(helper.getField(field).get(null));
                if (id < 39 || id >= 256 || !ids.add(id)) {
                    throw new IllegalStateException("native Sim serializer ID");
                }
                rows.add("entitydataserializer\tsimulated:" + field.toLowerCase(Locale.ROOT) + '\t' + id);
            }
            return List.copyOf(rows);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("native Sim serializer schema", exception);
        }
    }
}
