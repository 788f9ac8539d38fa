package unnamed;

// Settings of the pitch shift (PitchShiftDialog) and the pitch shift itself:
// a stretch by the ratio (phase vocoder), read back every ratio samples to the old length
public final class PitchShiftSettings {
  public int fftSize = 2048; // FFT precision: 1024, 2048 or 4096 samples
  public float pitchRatio = 1.0f; // new pitch / old pitch: 0.5 to 2.0

  // Pitch shift the data of one wave into another; in is at its data chunk, out has its header written
  public final boolean process(WaveFile in, WaveFile out, ProgressBarDialog progress) {
    // fftSize carries over. pitchRatio is passed both as the stretch ratio and as the last
    // argument of stretch.
    StretchSettings stretch = new StretchSettings();
    stretch.fftSize = fftSize;
    stretch.ratio = pitchRatio;
    return stretch.stretch(in, out, progress, pitchRatio);
  }
}
