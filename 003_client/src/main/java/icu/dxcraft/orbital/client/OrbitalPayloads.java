/*
 * Declares the dxorbital payloads: Frame, Data, Stop and Wheel arrive from the server, WheelInput
 * goes to it. Each record pairs a TYPE built from id with a CODEC whose writer and reader lambdas
 * must keep the same field order. Compact constructors re-check bounds, so both decoded and
 * locally built instances meet the limits OrbitalClient and OrbitalWheelClient rely on; Frame and
 * Data also clone their arrays.
 */
package icu.dxcraft.orbital.client;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class OrbitalPayloads {
    /**
     * All five types share the dxorbital namespace and differ only by path.
     */
    static class_2960 id(String path){return class_2960.method_60655("dxorbital",path);}

    public record Frame(long epoch,long sequence,String world,String pass,long dataRevision,float[] params) implements class_8710 {
        public static final class_8710.class_9154<Frame> TYPE=new class_8710.class_9154<>(id("frame"));
        /**
         * Order is epoch, sequence, world, pass, dataRevision, then the floats with no count; the
         * reader always takes 16, and the same 128 and 40 limits appear on both sides for world
         * and pass.
         */
        public static final class_9139<class_9129,Frame> CODEC=class_9139.method_56437((buf,value)->{buf.method_52974(value.epoch);buf.method_52974(value.sequence);buf.method_10788(value.world,128);buf.method_10788(value.pass,40);buf.method_52974(value.dataRevision);for(float param:value.params)buf.method_52941(param);},buf->{long epoch=buf.readLong(),sequence=buf.readLong();String world=buf.method_10800(128),pass=buf.method_10800(40);long data=buf.readLong();float[] params=new float[16];for(int i=0;i<params.length;i++)params[i]=buf.readFloat();return new Frame(epoch,sequence,world,pass,data,params);});
        /**
         * Rejecting any other length is what lets the encoding omit the parameter count.
         */
        public Frame{ if(params.length!=16)throw new IllegalArgumentException("Original parameter count"); params=params.clone(); }
        @Override public class_8710.class_9154<? extends class_8710> method_56479(){return TYPE;}
    }

    public record Data(long epoch,long revision,long baseRevision,int total,int offset,int[] words,boolean commit)implements class_8710{
        public static final class_8710.class_9154<Data> TYPE=new class_8710.class_9154<>(id("data"));
        /**
         * Order is three longs, total, offset, count, count ints, then commit. The reader checks
         * bounds before allocating, so a count above 4096 never creates an array; the long cast
         * keeps offset plus count from overflowing, e.g. offset 262140 with count 8 gives 262148
         * above total 262144 and is refused.
         */
        public static final class_9139<class_9129,Data> CODEC=class_9139.method_56437((buf,value)->{buf.method_52974(value.epoch);buf.method_52974(value.revision);buf.method_52974(value.baseRevision);buf.method_10804(value.total);buf.method_10804(value.offset);buf.method_10804(value.words.length);for(int word:value.words)buf.method_53002(word);buf.method_52964(value.commit);},buf->{long epoch=buf.readLong(),revision=buf.readLong(),base=buf.readLong();int total=buf.method_10816(),offset=buf.method_10816(),count=buf.method_10816(); if(total<0||total>262144||offset<0||count<0||count>4096||(long)offset+count>total)throw new IllegalArgumentException("Orbital data packet bound"); int[] words=new int[count]; for(int i=0;i<count;i++)words[i]=buf.readInt(); return new Data(epoch,revision,base,total,offset,words,buf.readBoolean());});
        /**
         * The same limits hold for instances built in code, not only decoded ones.
         */
        public Data{ if(total<0||total>262144||offset<0||words.length>4096||(long)offset+words.length>total)throw new IllegalArgumentException("Orbital word range"); words=words.clone(); }
        @Override public class_8710.class_9154<? extends class_8710> method_56479(){return TYPE;}
    }

    public record Stop(long epoch)implements class_8710{
        public static final class_8710.class_9154<Stop> TYPE=new class_8710.class_9154<>(id("stop"));
        /**
         * Stop carries only the epoch it closes.
         */
        public static final class_9139<class_9129,Stop> CODEC=class_9139.method_56437((buf,value)->buf.method_52974(value.epoch),buf->new Stop(buf.readLong()));
        @Override public class_8710.class_9154<? extends class_8710> method_56479(){return TYPE;}
    }

    public record Wheel(long id,long sequence,int rawLength,byte[] compressed)implements class_8710{
        public static final class_8710.class_9154<Wheel> TYPE=new class_8710.class_9154<>(OrbitalPayloads.id("wheel"));
        /**
         * Order is id, sequence, rawLength as a plain int, then the compressed bytes, read with a
         * 28000 cap.
         */
        public static final class_9139<class_9129,Wheel> CODEC=class_9139.method_56437((buf,value)->{buf.method_52974(value.id);buf.method_52974(value.sequence);buf.method_53002(value.rawLength);buf.method_10813(value.compressed);},buf->new Wheel(buf.readLong(),buf.readLong(),buf.readInt(),buf.method_10803(28000)));
        /**
         * By precedence the last test is rawLength 0 with non-empty bytes, so a zero length must
         * come with an empty array; 262144 bounds the size OrbitalWheelClient decompresses to.
         */
        public Wheel{if(rawLength<0||rawLength>262144||compressed.length>28000||rawLength==0&&compressed.length!=0)throw new IllegalArgumentException("Wheel frame bound");}
        @Override public class_8710.class_9154<? extends class_8710> method_56479(){return TYPE;}
    }

    public record WheelInput(long id,float x,float y,int button)implements class_8710{
        public static final class_8710.class_9154<WheelInput> TYPE=new class_8710.class_9154<>(OrbitalPayloads.id("wheel_input"));
        /**
         * button travels as one byte and is read back signed, so -1 survives and only -128 to 127
         * round-trip.
         */
        public static final class_9139<class_9129,WheelInput> CODEC=class_9139.method_56437((buf,value)->{buf.method_52974(value.id);buf.method_52941(value.x);buf.method_52941(value.y);buf.method_52997(value.button);},buf->new WheelInput(buf.readLong(),buf.readFloat(),buf.readFloat(),buf.readByte()));
        @Override public class_8710.class_9154<? extends class_8710> method_56479(){return TYPE;}
    }

    private OrbitalPayloads(){}
}
