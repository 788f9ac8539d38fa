// Stands in for a sound card on a machine without one, for the tests and the start command; never in the main jar.
package stubs.sound;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Offers the one stand-in mixer to AudioSystem (registered in
 * META-INF/services/javax.sound.sampled.spi.MixerProvider). Asked for the
 * default mixer (null), it gives the stand-in mixer too.
 */
public class StandInMixerProvider extends MixerProvider {

  private static final StandInMixer MIXER = new StandInMixer();

  @Override
  public Mixer.Info[] getMixerInfo() {
    return new Mixer.Info[] { StandInMixer.INFO };
  }

  @Override
  public Mixer getMixer(Mixer.Info info) {
    if (info == null || info.equals(StandInMixer.INFO)) {
      return MIXER;
    }
    throw new IllegalArgumentException("Mixer not supported: " + info);
  }
}
