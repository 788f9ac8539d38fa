/*
 * Holds one track's settings (name, enabled and visible flags, kind, rate, depth, a start and end
 * position, mode, looping) together with a volume envelope and a pitch envelope. The audio stage
 * methods do nothing in this class. The state can be saved and restored in two ways, through Java
 * object streams or through a TempFile, and both use the same field order. Each save or load
 * method returns false on failure instead of throwing. copyFrom takes its values from any Track3
 * through that interface's getters.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;

public class BasicTrack implements DryMixUndoable, Playable, UndoRecord, Track3 {

    /**
     * Starts empty; clear() truncates it to size zero and keeps the same Vector instance.
     */
    protected Vector items;
    private String name;
    protected boolean enabled;
    protected boolean visible;
    private byte kind;
    protected boolean looping;

    protected float rate;
    protected float depth;
    protected CurveData volumeEnvelope,
                        pitchEnvelope;
    protected double start, end;
    protected byte mode;
    protected Refreshable owner;

    public final static boolean[] flags = new boolean[] {true, true, true, true, true, true,
                                     false, false, false, true, false, true,
                                     false, true, false};

    public BasicTrack(final String name,
                 final byte kind,
                 final boolean looping) {
        // A new track starts disabled but visible, with rate and depth at 1, start at 0, end at -1
        // and mode 0.
        this.name = new String(name);
        this.enabled = false;
        this.items = new Vector(0);
        this.visible = true;
        this.kind = kind;
        // Relies on a new CurveData already holding a point at index 0. Setting both of that
        // point's outputs to 1.0 gives the volume envelope a level of 1 there.
        this.volumeEnvelope = new CurveData();
        ((CurvePoint) this.volumeEnvelope.get(0)).outputStart =
        ((CurvePoint) this.volumeEnvelope.get(0)).outputEnd = 1.0;
        // The pitch envelope's first point is set to 1.0 the same way.
        this.pitchEnvelope = new CurveData();
        ((CurvePoint) this.pitchEnvelope.get(0)).outputStart =
        ((CurvePoint) this.pitchEnvelope.get(0)).outputEnd = 1.0;
        this.rate = 1;
        this.depth = 1;
        this.start = 0;
        this.end = -1;
        this.mode = 0;
        this.looping = looping;
    }

    public final String getName() {
        return name;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void setEnabled(final boolean yes) {
        this.enabled = yes;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final void setVisible(final boolean yes) {
        this.visible = yes;
    }

    public final byte getKind() {
        return this.kind;
    }

    public void clear() {
        items.setSize(0);
    }

    public final CurveData getVolumeEnvelope() {
        return volumeEnvelope;
    }

    public final CurveData getPitchEnvelope() {
        return pitchEnvelope;
    }

    public final void setRate(final float rate) {
        this.rate = rate;
    }

    public final float getRate() {
        return this.rate;
    }

    public final void setDepth(final float depth) {
        this.depth = depth;
    }

    /**
     * The dry mix level is stored in the rate field, so getRate() returns the last value set by
     * either setRate or setDryMix.
     */
    public final void setDryMix(final float level) {
        this.rate = level;
    }

    /**
     * The wet mix level shares the depth field in the same way.
     */
    public final void setWetMix(final float level) {
        this.depth = level;
    }

    public final float getDepth() {
        return this.depth;
    }

    public final double getStart() {
        return start;
    }

    public final void setStart(double start) {
        this.start = start;
    }

    public final double getEnd() {
        return this.end;
    }

    public final void setEnd(final double end) {
        this.end = end;
    }

    public final byte getMode() {
        return this.mode;
    }

    public final void setMode(final byte mode) {
        this.mode = mode;
    }

    public final void setOwner(Refreshable m) {
        this.owner = m;
    }

    /**
     * The lifecycle and audio hooks below are empty here and leave both buffers untouched.
     */
    public void init() { }

    public void prepare(AudioBuffer in, AudioBuffer out,
            AudioFormat fmt) { }

    public void process(AudioBuffer in, AudioBuffer out,
            AudioFormat fmt) { }

    public void mix(AudioBuffer in, AudioBuffer out,
             AudioFormat fmt) { }

    public void render(AudioBuffer in, AudioBuffer out,
            AudioFormat fmt) { }

    /**
     * This class never reports itself as silent.
     */
    public boolean isSilent() {
        return false;
    }

    /**
     * The envelopes are copied into this track's existing CurveData objects rather than replaced.
     * looping, items and owner are not copied, so they keep this track's current values.
     */
    public void copyFrom(Track3 item) {
        this.volumeEnvelope.copyFrom(item.getVolumeEnvelope());
        this.pitchEnvelope.copyFrom(item.getPitchEnvelope());
        this.name    = new String(item.getName());
        this.enabled = item.isEnabled();
        this.visible = item.isVisible();
        this.kind    = item.getKind();
        this.rate    = item.getRate();
        this.depth   = item.getDepth();
        this.start   = item.getStart();
        this.end     = item.getEnd();
        this.mode    = item.getMode();
    }

    /**
     * Writes the volume envelope, the pitch envelope, then name, enabled, visible, kind, rate,
     * depth, start, end, mode and looping. readObjectState depends on exactly this order. It stops
     * at the first failure, so the stream may already hold a partial record when false is
     * returned.
     */
    public boolean writeObjectState(ObjectOutputStream out) {
        if(!volumeEnvelope.writeTo(out)) return false;
        if(!pitchEnvelope.writeTo(out)) return false;
        try {
            out.writeObject(this.name);
            out.writeBoolean(this.enabled);
            out.writeBoolean(this.visible);
            out.writeByte(this.kind);
            out.writeFloat(this.rate);
            out.writeFloat(this.depth);
            out.writeDouble(this.start);
            out.writeDouble(this.end);
            out.writeByte(this.mode);
            out.writeBoolean(this.looping);
        }
        catch(IOException e) { return false; }
        return true;
    }

    /**
     * Writes the same field sequence as writeObjectState, but through TempFile. readFrom must read
     * it back in this order.
     */
    public boolean writeTo(TempFile out) {
        if(!volumeEnvelope.writeTo(out)) return false;
        if(!pitchEnvelope.writeTo(out)) return false;
        try {
            out.writeString(this.name);
            out.writeBoolean(this.enabled);
            out.writeBoolean(this.visible);
            out.writeByte(this.kind);
            out.writeFloat(this.rate);
            out.writeFloat(this.depth);
            out.writeDouble(this.start);
            out.writeDouble(this.end);
            out.writeByte(this.mode);
            out.writeBoolean(this.looping);
        }
        catch(IOException e) { return false; }
        return true;
    }

    /**
     * Reads fields in the order that writeObjectState writes them and assigns each one as soon as
     * it is read. If a read fails partway, the track is left with a mix of new and old values and
     * the method returns false.
     */
    public boolean readObjectState(ObjectInputStream in) {
        if(!volumeEnvelope.readFrom(in)) return false;
        if(!pitchEnvelope.readFrom(in)) return false;
        try {
            this.name    = (String) in.readObject();
            this.enabled = in.readBoolean();
            this.visible = in.readBoolean();
            this.kind    = in.readByte();
            this.rate    = in.readFloat();
            this.depth   = in.readFloat();
            this.start   = in.readDouble();
            this.end     = in.readDouble();
            this.mode    = in.readByte();
            this.looping = in.readBoolean();
        }
        catch(IOException e) {
            return false;
        }
        catch(ClassNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * The TempFile counterpart of readObjectState, reading the sequence that writeTo(TempFile)
     * produces. The same partial-update behaviour applies when a read fails.
     */
    public boolean readFrom(TempFile in) {
        if(!volumeEnvelope.readFrom(in)) return false;
        if(!pitchEnvelope.readFrom(in)) return false;
        try {
            this.name    = in.readString();
            this.enabled = in.readBoolean();
            this.visible = in.readBoolean();
            this.kind    = in.readByte();
            this.rate    = in.readFloat();
            this.depth   = in.readFloat();
            this.start   = in.readDouble();
            this.end     = in.readDouble();
            this.mode    = in.readByte();
            this.looping = in.readBoolean();
        }
        catch(IOException e) { return false; }
        return true;
    }

    /**
     * Neither extra hook writes or reads any data; both simply report success.
     */
    public boolean writeExtra(ObjectOutputStream out) { return true; }
    public boolean readExtra(ObjectInputStream in) { return true; }

}
