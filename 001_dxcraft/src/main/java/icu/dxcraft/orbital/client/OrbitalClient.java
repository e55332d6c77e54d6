/*
 * Receives Orbital frame, data and stop payloads, moves each one to the client thread, and feeds
 * OriginalStrikeRenderer. Data payloads build an int table in chunks, either as a full table or as
 * a sparse patch over the committed revision. A frame is accepted only when its dataRevision
 * matches the committed table; otherwise the newest such frame waits until that revision commits.
 * Epochs order sessions: stale epochs are dropped, a newer epoch resets state, and Stop payloads
 * close epochs. Invalid data raises IllegalArgumentException, which guard turns into a reset.
 */
package icu.dxcraft.orbital.client;

import foundry.veil.api.event.VeilRenderLevelStageEvent;
import foundry.veil.platform.VeilEventPlatform;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

import org.joml.Matrix4f;
import org.slf4j.LoggerFactory;

public final class OrbitalClient implements ClientModInitializer {
    /**
     * The current epoch, -1 until one is accepted; closedEpoch is the highest epoch a Stop has
     * closed.
     */
    private static long epoch = -1L;
    private static long closedEpoch = -1L;
    private static long revision = -1L;
    /**
     * The revision being assembled, or -1 when none is; buildingBase is its base revision, 0 for a
     * full table.
     */
    private static long building = -1L;
    private static long buildingBase = -1L;
    private static int[] data = new int[0];
    /**
     * The table being filled; data keeps the last committed table until a commit replaces it.
     */
    private static int[] pending;
    /**
     * End of the last chunk written; for full tables this is the offset the next chunk must start
     * at.
     */
    private static int lastEnd;
    private static boolean full;
    /**
     * True until the newly committed table has been handed to the renderer once.
     */
    private static boolean tableDirty;
    private static OrbitalPayloads.Frame waiting;

    @Override public void onInitializeClient() {
        ClientTickEvents.END_CLIENT_TICK.register(OriginalStrikeRenderer::warmTick);
        // Once per frame, after the level is drawn: the frame's projection, then the strike over it.
        VeilEventPlatform.INSTANCE.onVeilRenderLevelStage(
                (stage, levelRenderer, bufferSource, stack, modelView, projection, tick, deltaTracker, camera, frustum) -> {
                    if (stage == VeilRenderLevelStageEvent.Stage.AFTER_LEVEL) {
                        OriginalStrikeRenderer.captureProjection(new Matrix4f(projection));
                        OriginalStrikeRenderer.render();
                    }
                });
        OrbitalWheelClient.register();
        PayloadTypeRegistry.playS2C().register(OrbitalPayloads.Frame.TYPE, OrbitalPayloads.Frame.CODEC);
        PayloadTypeRegistry.playS2C().register(OrbitalPayloads.Data.TYPE, OrbitalPayloads.Data.CODEC);
        PayloadTypeRegistry.playS2C().register(OrbitalPayloads.Stop.TYPE, OrbitalPayloads.Stop.CODEC);
        ClientPlayNetworking.registerGlobalReceiver(OrbitalPayloads.Frame.TYPE, (frame, context) ->
            {
                // All handlers run on the client thread, so the static state needs no locking.
                context.client().execute(() -> guard(() -> frame(frame)));
            });
        ClientPlayNetworking.registerGlobalReceiver(OrbitalPayloads.Data.TYPE, (packet, context) ->
                context.client().execute(() -> guard(() -> data(packet))));
        ClientPlayNetworking.registerGlobalReceiver(OrbitalPayloads.Stop.TYPE, (stop, context) ->
            {
                context.client().execute(() -> {
                    // closedEpoch only grows, so a late Stop cannot reopen an epoch; a Stop for
                    // the current or a newer epoch also clears its state.
                    closedEpoch = Math.max(closedEpoch, stop.epoch());
                    if (stop.epoch() >= epoch) { epoch = stop.epoch(); reset(false); }
                });
            });
        ClientPlayConnectionEvents.DISCONNECT.register(
            (handler, client) -> client.execute(() -> reset(true)));
    }

    /**
     * Only IllegalArgumentException is caught; any other exception still propagates.
     */
    private static void guard(Runnable operation) {
        try { operation.run(); }
        catch (IllegalArgumentException exception) {
            reset(false);
            LoggerFactory.getLogger("dxorbital").warn("Discarded invalid Orbital frame: {}", exception.getMessage());
        }
    }

    private static void reset(boolean disconnected) {
        OriginalStrikeRenderer.clear();
        // Without a disconnect, epoch and closedEpoch are kept so that stale payloads stay
        // rejected.
        if (disconnected) {
            epoch = -1L;
            closedEpoch = -1L;
            OriginalStrikeRenderer.resetConnection();
        }
        revision = -1L;
        building = -1L;
        buildingBase = -1L;
        data = new int[0];
        pending = null;
        waiting = null;
        lastEnd = 0;
        tableDirty = false;
    }

    private static boolean epoch(long incoming) {
        // Epochs at or below the last stopped one, or older than the current one, are stale;
        // a newer epoch discards the state of the previous one.
        if (incoming <= closedEpoch || incoming < epoch) return false;
        if (incoming > epoch) {
            reset(false);
            epoch = incoming;
        }
        return true;
    }

    private static void frame(OrbitalPayloads.Frame frame) {
        if (!epoch(frame.epoch())) return;
        if (frame.dataRevision() != revision) {
            // Only the frame with the highest sequence is held while its revision is not
            // committed.
            if (waiting == null || frame.sequence() > waiting.sequence()) waiting = frame;
            return;
        }
        OriginalStrikeRenderer.accept(frame.epoch(), frame.sequence(), frame.world(),
            frame.pass(), frame.params(), tableDirty ? data : null);
        tableDirty = false;
    }

    private static void data(OrbitalPayloads.Data packet) {
        if (!epoch(packet.epoch()) || packet.revision() <= revision) return;
        // A packet for any revision other than the one being built starts a new build, dropping
        // partial words.
        if (building != packet.revision()) {
            // A full table must start at offset 0, a patch must build on the committed revision,
            // and a patch must keep the table length.
            if (packet.offset() != 0 && packet.baseRevision() == 0L)
                throw new IllegalArgumentException("Incomplete original table");
            if (packet.total() < 0)
                throw new IllegalArgumentException("Negative original table length");
            if (packet.baseRevision() != 0L && packet.baseRevision() != revision)
                throw new IllegalArgumentException("Original table base changed");
            if (packet.baseRevision() != 0L && packet.total() != data.length)
                throw new IllegalArgumentException("Sparse original table length");
            // A full table starts zero-filled at total length; a patch starts from a copy of the
            // committed table, so words it skips keep their values.
            pending = packet.baseRevision() == 0L ? new int[packet.total()] : data.clone();
            building = packet.revision();
            buildingBase = packet.baseRevision();
            lastEnd = 0;
            full = packet.baseRevision() == 0L;
        }
        // Chunks of one build must keep the same base and total and never move backward; full
        // tables must also be contiguous. For the first chunk lastEnd is 0, so a negative offset
        // fails here.
        if (packet.baseRevision() != buildingBase || packet.total() != pending.length
                || packet.offset() < lastEnd || (full && packet.offset() != lastEnd))
            throw new IllegalArgumentException("Overlapping or missing original words");
        // The subtraction avoids int overflow in offset plus length; for example, with total 10
        // and 4 words, offset 6 passes and offset 7 throws.
        if (packet.offset() > pending.length - packet.words().length)
            throw new IllegalArgumentException("Original words outside table");
        System.arraycopy(packet.words(), 0, pending, packet.offset(), packet.words().length);
        lastEnd = packet.offset() + packet.words().length;
        if (!packet.commit()) return;
        // A full table must have been written up to its end before commit, while a patch may leave
        // gaps.
        if (full && lastEnd != pending.length) throw new IllegalArgumentException("Truncated original table");
        data = pending;
        pending = null;
        revision = building;
        building = -1L;
        tableDirty = true;
        // A frame held for this revision is replayed through frame, so the epoch check and the
        // single table handoff still apply.
        if (waiting != null && waiting.dataRevision() == revision) {
            OrbitalPayloads.Frame pendingFrame = waiting;
            waiting = null;
            frame(pendingFrame);
        }
    }
}
