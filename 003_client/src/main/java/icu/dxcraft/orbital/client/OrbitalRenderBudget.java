/*
 * Chooses an offscreen render size by scaling the target, shrinking the scale on low frame rates
 * and restoring it after sustained good ones.
 */
package icu.dxcraft.orbital.client;

public final class OrbitalRenderBudget {
    public record Size(int width,int height){}
    private double scale=0.5; private long sampled; private int healthy;

    public Size size(int width,int height,int frameRate,int targetFps,long now){
        if(width<1||height<1) throw new IllegalArgumentException("Empty render target");
        if(sampled==0) sampled=now;
        // Re-evaluates the scale once per second: drop quickly on low frame rates, recover after four good samples.
        if(now-sampled>=1_000_000_000L){
            sampled=now; int target=targetFps>0?targetFps:120;
            // Each drop multiplies by 0.8 down to 0.25, and each recovery divides by 0.8 up to
            // 0.5.
            if(frameRate>0&&frameRate<30&&frameRate<target*0.8){ scale=Math.max(0.25,scale*0.8); healthy=0; }
            else if(frameRate>=Math.min(55,target*0.9)){ if(++healthy>=4){ scale=Math.min(0.5,scale/0.8); healthy=0; } }
            else healthy=0;
        }
        // At 1920x1080 and scale 0.5 this gives 960x540; at 3840x2160 the 0.25 cap still yields
        // 960x540.
        double effective=Math.min(scale,Math.min(960.0/width,540.0/height));
        return new Size(Math.max(1,(int)Math.floor(width*effective)),Math.max(1,(int)Math.floor(height*effective)));
    }

    public void reset(){ scale=0.5; sampled=0; healthy=0; }
}
