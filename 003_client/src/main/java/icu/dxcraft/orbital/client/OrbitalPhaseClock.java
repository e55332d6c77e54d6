/*
 * Keeps a per-epoch phase that never runs backwards: accept stores the latest value and its
 * arrival time, sample adds capped elapsed seconds.
 */
package icu.dxcraft.orbital.client;

public final class OrbitalPhaseClock {
    private long epoch=Long.MIN_VALUE,received;
    private float phase,last;

    public void accept(long epoch,float phase,long receivedAt){
        if(!Float.isFinite(phase)) throw new IllegalArgumentException("Original phase");
        // A new epoch resets the floor to its first phase, so a lower phase may restart there.
        if(epoch!=this.epoch){ this.epoch=epoch; this.last=phase; }
        this.phase=phase; this.received=receivedAt;
    }

    // Extrapolates at most 50 ms past the last received phase and never goes backwards.
    public float sample(long now){
        float elapsed=(float)Math.min(0.05,Math.max(0,(now-received)/1_000_000_000.0));
        last=Math.max(last,phase+elapsed); return last;
    }

    public void reset(){ epoch=Long.MIN_VALUE; last=0; phase=0; received=0; }
}
