/*
 * Defines what a track exposes: its settings and envelopes, four stages that each take an input
 * buffer, an output buffer and an AudioFormat, a silence check, object-stream saving and copying.
 * BasicTrack.copyFrom reads its source track only through these getters.
 */
package unnamed;

import java.io.ObjectOutputStream;

import javax.sound.sampled.AudioFormat;

public interface Track3 extends UndoRecord {

    public CurveData getVolumeEnvelope();
    public CurveData getPitchEnvelope();
    public String getName();
    public boolean isEnabled();
    public boolean isVisible();
    public byte getKind();
    public float getRate();
    public float getDepth();
    public double getStart();
    public double getEnd();
    public byte getMode();

    public void prepare(AudioBuffer in, AudioBuffer out,
            AudioFormat fmt);
    public void process(AudioBuffer in, AudioBuffer out,
            AudioFormat fmt);
    public void mix(AudioBuffer in, AudioBuffer out,
             AudioFormat fmt);
    public void render(AudioBuffer in, AudioBuffer out,
            AudioFormat fmt);
    public boolean isSilent();

    public boolean writeObjectState(ObjectOutputStream out);

    /**
     * Implementations take the source track's values from its getters.
     */
    public void copyFrom(Track3 item);

}
