/*
 * Turns three server payloads into renderer updates: Frame carries per-frame parameters, Data
 * builds a versioned table of int words in chunks, and Stop ends an epoch. Every handler runs its
 * work through the client's execute, so the static state below is changed from that one queue. An
 * epoch number gates all packets, and a table revision must commit before frames naming it reach
 * OriginalStrikeRenderer.accept; the newest early frame is parked until then. Bad data throws
 * IllegalArgumentException, which guard turns into a reset and a warning.
 */
package icu.dxcraft.orbital.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

import org.slf4j.LoggerFactory;

public final class OrbitalClient implements ClientModInitializer {
    /**
     * -1 means none: epoch is the accepted epoch, closedEpoch the highest stopped one, revision
     * the committed table, building and buildingBase the revision being assembled and its base.
     */
    private static long epoch=-1,closedEpoch=-1,revision=-1,building=-1,buildingBase=-1;
    /**
     * data is the committed table; pending is the copy being filled for building.
     */
    private static int[] data=new int[0],pending;
    private static int lastEnd;
    /**
     * full marks a build from base 0 that must arrive contiguously; tableDirty marks a committed
     * table not yet handed to the renderer.
     */
    private static boolean full,tableDirty;
    private static OrbitalPayloads.Frame waiting;

    @Override public void onInitializeClient(){
        OrbitalWheelClient.register();
        PayloadTypeRegistry.playS2C().register(OrbitalPayloads.Frame.TYPE,OrbitalPayloads.Frame.CODEC);
        PayloadTypeRegistry.playS2C().register(OrbitalPayloads.Data.TYPE,OrbitalPayloads.Data.CODEC);
        PayloadTypeRegistry.playS2C().register(OrbitalPayloads.Stop.TYPE,OrbitalPayloads.Stop.CODEC);
        ClientPlayNetworking.registerGlobalReceiver(OrbitalPayloads.Frame.TYPE,(p,c)->c.client().execute(()->guard(()->frame(p))));
        ClientPlayNetworking.registerGlobalReceiver(OrbitalPayloads.Data.TYPE,(p,c)->c.client().execute(()->guard(()->data(p))));
        ClientPlayNetworking.registerGlobalReceiver(OrbitalPayloads.Stop.TYPE,(p,c)->c.client().execute(()->{
            // Stop skips guard: it always raises closedEpoch so later packets at or below it are
            // refused, but clears state only when it is for the current or a newer epoch.
            closedEpoch=Math.max(closedEpoch,p.epoch()); if(p.epoch()>=epoch){ epoch=p.epoch(); reset(false); }}));
        // Disconnect also forgets both epochs, so a new session may start at any epoch number.
        ClientPlayConnectionEvents.DISCONNECT.register((handler,client)->client.execute(()->reset(true)));
    }

    /**
     * Only IllegalArgumentException is caught; any other exception from frame or data is not
     * handled here.
     */
    private static void guard(Runnable work){ try { work.run(); } catch(IllegalArgumentException e){ reset(false); LoggerFactory.getLogger("dxorbital").warn("Discarded invalid Orbital frame: {}",e.getMessage()); } }

    private static void reset(boolean connectionChanged){ OriginalStrikeRenderer.clear(); if(connectionChanged){ epoch=-1; closedEpoch=-1; OriginalStrikeRenderer.resetConnection(); } revision=-1; building=-1; buildingBase=-1; data=new int[0]; pending=null; waiting=null; lastEnd=0; tableDirty=false; }
    // Accepts only epochs newer than the last stopped one; a newer epoch discards all current state.
    private static boolean epoch(long next){ if(next<=closedEpoch||next<epoch) return false; if(next>epoch){ reset(false); epoch=next; } return true; }

    private static void frame(OrbitalPayloads.Frame frame){
        // With closedEpoch 3 and epoch 4, epoch 3 is refused, 4 keeps the state and 5 resets it
        // and becomes current.
        if(!epoch(frame.epoch())) return;
        // Frames for a table revision not yet received are held until that revision commits.
        if(frame.dataRevision()!=revision){ if(waiting==null||frame.sequence()>waiting.sequence()) waiting=frame; return; }
        // The table goes out only with the first frame after a commit; later frames pass null.
        OriginalStrikeRenderer.accept(frame.epoch(),frame.sequence(),frame.world(),frame.pass(),frame.params(),tableDirty?data:null);
        tableDirty=false;
    }

    private static void data(OrbitalPayloads.Data packet){
        // Packets for an already committed or older revision are dropped without error.
        if(!epoch(packet.epoch())||packet.revision()<=revision) return;
        // Starting a build: a full table (base 0) must begin at offset 0, while a delta must name
        // the committed revision, keep its length and starts from a copy of data so untouched
        // words keep their values.
        if(building!=packet.revision()){ if(packet.offset()!=0&&packet.baseRevision()==0) throw new IllegalArgumentException("Incomplete original table"); if(packet.baseRevision()!=0&&packet.baseRevision()!=revision) throw new IllegalArgumentException("Original table base changed"); if(packet.baseRevision()!=0&&packet.total()!=data.length) throw new IllegalArgumentException("Sparse original table length"); pending=packet.baseRevision()==0?new int[packet.total()]:data.clone(); building=packet.revision(); buildingBase=packet.baseRevision(); lastEnd=0; full=packet.baseRevision()==0; }
        // Offsets never go back; full tables must be exactly contiguous, e.g. total 10 as 0..4
        // then 4..10, while deltas may skip words.
        if(packet.baseRevision()!=buildingBase||packet.total()!=pending.length||packet.offset()<lastEnd||(full&&packet.offset()!=lastEnd)) throw new IllegalArgumentException("Overlapping or missing original words");
        // Data's constructor keeps offset plus length within total, and total equals
        // pending.length here, so this copy stays in bounds.
        System.arraycopy(packet.words(),0,pending,packet.offset(),packet.words().length); lastEnd=packet.offset()+packet.words().length;
        // On commit a full table must reach its end; the parked frame is replayed only if it names
        // this revision, and its frame call consumes tableDirty.
        if(packet.commit()){ if(full&&lastEnd!=pending.length) throw new IllegalArgumentException("Truncated original table"); data=pending; pending=null; revision=building; building=-1; tableDirty=true; if(waiting!=null&&waiting.dataRevision()==revision){ OrbitalPayloads.Frame pendingFrame=waiting; waiting=null; frame(pendingFrame); } }
    }
}
