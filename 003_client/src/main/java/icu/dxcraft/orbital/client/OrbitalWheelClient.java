/*
 * Shows a server-driven wheel screen and reports pointer input back. Wheel payloads hold
 * gzip-compressed JSON arrays keyed by id and sequence; receive unpacks them and opens or updates
 * OriginalWheelScreen, whose callbacks feed input. Input waits in pending until the tick handler
 * sends it, and waiting is cleared by the next accepted wheel update. closed holds the last ended
 * id, so stale or closed ids are ignored.
 */
package icu.dxcraft.orbital.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_310;

import org.slf4j.LoggerFactory;

public final class OrbitalWheelClient {
    /**
     * id is the current wheel, sequence its last applied update, closed the highest ended id,
     * lastSent the nanoTime of the last send.
     */
    private static long id=-1,sequence=-1,closed=-1,lastSent;
    private static boolean waiting; private static OrbitalPayloads.WheelInput pending;

    public static void register(){
        PayloadTypeRegistry.playS2C().register(OrbitalPayloads.Wheel.TYPE,OrbitalPayloads.Wheel.CODEC);
        PayloadTypeRegistry.playC2S().register(OrbitalPayloads.WheelInput.TYPE,OrbitalPayloads.WheelInput.CODEC);
        ClientPlayNetworking.registerGlobalReceiver(OrbitalPayloads.Wheel.TYPE,(packet,context)->context.client().execute(()->receive(packet)));
        // Sends at most one pointer update every 200 ms and only after the server answered the previous one.
        ClientTickEvents.END_CLIENT_TICK.register(client->{
            if(pending==null||waiting||System.nanoTime()-lastSent<200000000L) return;
            OrbitalPayloads.WheelInput input=pending; pending=null;
            // Input for an earlier id, or when sending is not possible, is dropped since pending
            // was already cleared.
            if(input.id()==id&&ClientPlayNetworking.canSend(OrbitalPayloads.WheelInput.TYPE)){
                waiting=true; lastSent=System.nanoTime(); ClientPlayNetworking.send(input);
            }
        });
        ClientPlayConnectionEvents.DISCONNECT.register((handler,client)->client.execute(()->{
            id=-1; sequence=-1; closed=-1; pending=null; waiting=false;
            if(client.field_1755 instanceof OriginalWheelScreen) client.method_1507(null);
        }));
    }

    private static void input(float x,float y,int button){
        // Once an id is closed, further callbacks for it are ignored, including a second close
        // from the screen.
        if(id<=closed) return;
        if(button==2){
            // A close bypasses the throttle and is sent at once.
            if(ClientPlayNetworking.canSend(OrbitalPayloads.WheelInput.TYPE)) ClientPlayNetworking.send(new OrbitalPayloads.WheelInput(id,0,0,2));
            closed=id; pending=null; waiting=false;
        // A pending click is not overwritten by a later pointer move.
        } else if(pending==null||pending.button()<0||button>=0) pending=new OrbitalPayloads.WheelInput(id,x,y,button);
    }

    private static void receive(OrbitalPayloads.Wheel packet){
        // With id 5 at sequence 3, a repeat of sequence 3 or any id 4 packet is dropped.
        if(packet.id()<=closed||packet.id()<id||packet.id()==id&&packet.sequence()<=sequence) return;
        class_310 client=class_310.method_1551();
        try{
            // rawLength 0 is a close from the server, so nothing is sent back.
            if(packet.rawLength()==0){ closed=packet.id(); id=packet.id(); pending=null; waiting=false; if(client.field_1755 instanceof OriginalWheelScreen) client.method_1507(null); return; }
            byte[] raw;
            // Reads one byte past the declared length so oversized payloads are rejected.
            try(GZIPInputStream in=new GZIPInputStream(new ByteArrayInputStream(packet.compressed()))){
                raw=in.readNBytes(packet.rawLength()+1); if(raw.length!=packet.rawLength()||in.read()!=-1) throw new IOException("Wheel decompression bound");
            }
            // Parse errors or a non-array root throw into the catch below.
            JsonArray root=JsonParser.parseString(new String(raw,StandardCharsets.UTF_8)).getAsJsonArray();
            // The id changes here only after parsing succeeds (a failure closes the new id below),
            // and a new id restarts sequence and drops input meant for the old wheel.
            if(packet.id()!=id){ id=packet.id(); sequence=-1; pending=null; }
            if(client.field_1755 instanceof OriginalWheelScreen screen) screen.replace(root); else client.method_1507(new OriginalWheelScreen(root,new OriginalWheelScreen.Input(){@Override public void pointer(float x,float y,int button){OrbitalWheelClient.input(x,y,button);} @Override public void closed(){OrbitalWheelClient.input(0,0,2);}}));
            // An accepted update counts as the server's answer, allowing the next pointer send.
            sequence=packet.sequence(); waiting=false;
        } catch(Exception e){
            // The close is sent for the failing packet's id, also when it is a new wheel.
            LoggerFactory.getLogger("dxorbital").warn("Stopped invalid original wheel: {}",e.toString()); id=packet.id(); input(0,0,2);
            if(client.field_1755 instanceof OriginalWheelScreen) client.method_1507(null);
        }
    }

    private OrbitalWheelClient(){}
}
