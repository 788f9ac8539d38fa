package unnamed;

// Takes the wet mix level set by WetMixDialog (1 = full)
public interface Playable {
    public void setWetMix(float level);
}
