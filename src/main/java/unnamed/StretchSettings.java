package unnamed;

import java.io.IOException;

import javax.sound.sampled.AudioFormat;

// Settings of the time stretch (StretchDialog) and the stretch itself: a phase vocoder
// that changes the length of a wave by the ratio and keeps its pitch
public final class StretchSettings {
  public int fftSize = 2048; // FFT precision: 1024, 2048 or 4096 samples
  public float ratio = 1.0f; // new length / old length: 0.5 to 2.0

  // Stretch the data of one wave into another; in is at its data chunk, out has its header written
  public final boolean convert(WaveFile in, WaveFile out, ProgressBarDialog progress) {
    // Step 1 reads every stretched sample, so the output gets the stretched length at the original
    // pitch.
    return stretch(in, out, progress, 1.0);
  }

  // Stretch by the ratio and read the stretched wave every step samples (linear interpolation):
  // step 1 keeps the stretch, step = ratio keeps the length and changes the pitch by the ratio
  final boolean stretch(WaveFile in, WaveFile out, ProgressBarDialog progress, double step) {
    AudioFormat format = in.getFormat();
    int channels = format.getChannels();
    int bytes = format.getSampleSizeInBits() / 8;
    int frameSize = channels * bytes;
    // fft needs n to be a power of two, which the listed fftSize values are.
    int n = fftSize;
    int hop = n / 4; // synthesis hop
    // Input advances hop / ratio per frame: n = 2048 and ratio 2 give hop 512 and an analysis hop
    // of 256, so the output is twice as long.
    double analysisHop = hop / (double) ratio;
    try {
      if (!in.hasValidData()) return false;
      long base = in.getDataOffset();
      long inFrames = in.getDataSize() / frameSize;
      // With step = ratio the output keeps the input length.
      long outFrames = Math.round(inFrames * ratio / step);
      out.setFormat(format);

      double[] window = new double[n];
      // Periodic Hann window (divides by n), used for both analysis and synthesis.
      for (int i = 0; i < n; i++) window[i] = 0.5 - 0.5 * Math.cos(2.0 * Math.PI * i / n);
      double[] re = new double[n];
      double[] im = new double[n];
      double[][] x = new double[channels][n];
      double[][] lastPhase = new double[channels][n / 2 + 1];
      double[][] sumPhase = new double[channels][n / 2 + 1];
      double[][] ola = new double[channels][n]; // overlap-add of the stretched samples from k * hop - n / 2
      double[] prev = new double[channels]; // the stretched sample just before ola
      double[] mag = new double[n / 2 + 1];
      double[] phase = new double[n / 2 + 1];
      int[] peak = new int[n / 2 + 1];
      byte[] frame = new byte[n * frameSize];
      // Holds the most output frames one hop can yield: hop / step, plus 2.
      byte[] outBytes = new byte[(int) (hop / step + 2) * frameSize];

      // Output position p is finished at k = (p + n / 2) / hop. For example, n = 2048 and p =
      // 44100 give 88, plus 2 = 90.
      long frames = (long) ((outFrames * step + n / 2) / hop) + 2;
      if (progress != null) progress.setRange(0, (int) frames);
      long lastCenter = 0;
      long j = 0; // the next output frame
      // Runs past the input end, reading zeros, until every output frame is written. The first n /
      // 2 / hop frames write nothing.
      for (long k = 0; j < outFrames; k++) {
        if (progress != null) {
          if (progress.cancelled) return false;
          progress.setProgress((int) k);
        }
        // read n frames around the analysis centre, zeros outside the data
        long center = Math.round(k * analysisHop);
        long start = center - n / 2;
        long lo = Math.max(start, 0);
        long hi = Math.min(start + n, inFrames);
        if (hi > lo) {
          in.seek(base + lo * frameSize);
          in.readFully(frame, 0, (int) (hi - lo) * frameSize);
        }
        for (int c = 0; c < channels; c++)
          for (int i = 0; i < n; i++)
            x[c][i] = (start + i >= lo && start + i < hi)
                ? sample(frame, (int) (start + i - lo) * frameSize + c * bytes, bytes) : 0.0;

        // The rounded hop that actually happened. It stays at least 128 for the listed sizes with
        // ratio up to 2, so the division below never sees zero.
        long delta = center - lastCenter;
        for (int c = 0; c < channels; c++) {
          for (int i = 0; i < n; i++) {
            re[i] = x[c][i] * window[i];
            im[i] = 0.0;
          }
          fft(re, im, false);
          // analysis: true frequency of each bin from its phase advance, phase carried on at the synthesis hop
          int peaks = 0;
          for (int b = 0; b <= n / 2; b++) {
            mag[b] = Math.hypot(re[b], im[b]);
            phase[b] = Math.atan2(im[b], re[b]);
            if (k == 0)
              sumPhase[c][b] = phase[b];
            else {
              double expected = 2.0 * Math.PI * b * delta / n;
              double d = phase[b] - lastPhase[c][b] - expected;
              // Wraps the deviation into -pi..pi so it measures the bin's offset from its centre
              // frequency.
              d -= 2.0 * Math.PI * Math.rint(d / (2.0 * Math.PI));
              // True phase advance over delta samples, rescaled to the synthesis hop.
              sumPhase[c][b] += (expected + d) * hop / delta;
            }
            lastPhase[c][b] = phase[b];
            // Marks b - 1 as a local maximum. Bin n / 2 is never marked.
            if (b > 0 && mag[b - 1] > mag[b] && (b == 1 || mag[b - 1] >= mag[b - 2])) peak[peaks++] = b - 1;
          }
          // resynthesis; each bin keeps its phase relative to the nearest peak (identity phase locking)
          for (int b = 0, p = 0; b <= n / 2; b++) {
            // A peak bin is its own nearest peak, so its summed phase is never rewritten. With no
            // peaks, as in silence, each bin keeps its own phase.
            if (peaks > 0) {
              while (p + 1 < peaks && peak[p + 1] - b < b - peak[p]) p++;
              sumPhase[c][b] = sumPhase[c][peak[p]] + phase[b] - phase[peak[p]];
            }
            re[b] = mag[b] * Math.cos(sumPhase[c][b]);
            im[b] = mag[b] * Math.sin(sumPhase[c][b]);
          }
          // Mirrors the spectrum so the inverse is real; only re is used after it.
          for (int b = 1; b < n / 2; b++) {
            re[n - b] = re[b];
            im[n - b] = -im[b];
          }
          fft(re, im, true);
          for (int i = 0; i < n; i++) ola[c][i] += re[i] * window[i] / 1.5; // Hann squared at 1/4 hop sums to 1.5
        }
        lastCenter = center;

        // ola[0..hop) is complete: write the output frames that read it
        long s = k * hop - n / 2;
        int count = 0;
        for (; j < outFrames; j++, count++) {
          double pos = j * step;
          long m = (long) pos;
          // Both interpolation points must lie before s + hop. The point m = s - 1 comes from
          // prev.
          if (m + 1 >= s + hop) break;
          double f = pos - m;
          for (int c = 0; c < channels; c++) {
            double a = m < s ? prev[c] : ola[c][(int) (m - s)];
            double v = a + f * (ola[c][(int) (m + 1 - s)] - a);
            put(outBytes, count * frameSize + c * bytes, bytes, v);
          }
        }
        // When false is returned here, on cancel or on IOException, out may already hold part of
        // the data.
        if (count > 0 && !out.writeSamples(outBytes, count * frameSize)) return false;
        for (int c = 0; c < channels; c++) {
          // Sample s + hop - 1, which becomes the one just before ola after the shift.
          prev[c] = ola[c][hop - 1];
          System.arraycopy(ola[c], hop, ola[c], 0, n - hop);
          java.util.Arrays.fill(ola[c], n - hop, n, 0.0);
        }
      }
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  // One sample at o: 8-bit unsigned, 16 and 24-bit signed little endian, 32-bit float; -1 to 1
  static double sample(byte[] data, int o, int bytes) {
    switch (bytes) {
      case 1:
        // 8-bit samples are unsigned around 128.
        return ((data[o] & 0xff) - 128) / 128.0;
      case 2:
        // The high byte is not masked, so it carries the sign: bytes 00 80 give -32768 / 32768 =
        // -1.
        return ((data[o] & 0xff) | (data[o + 1] << 8)) / 32768.0;
      case 3:
        return ((data[o] & 0xff) | ((data[o + 1] & 0xff) << 8) | (data[o + 2] << 16)) / 8388608.0;
      default:
        // Any size other than 1 to 3 bytes is read as a 32-bit float.
        return Float.intBitsToFloat((data[o] & 0xff) | ((data[o + 1] & 0xff) << 8)
            | ((data[o + 2] & 0xff) << 16) | (data[o + 3] << 24));
    }
  }

  // Write one sample at o, clipped to the range of the integer formats
  static void put(byte[] data, int o, int bytes, double v) {
    long s;
    // Float samples are written unclipped.
    if (bytes == 4)
      s = Float.floatToIntBits((float) v);
    else {
      long max = (1L << (8 * bytes - 1)) - 1;
      // Rounds and clips. For 16-bit, max is 32767, so v = 1.0 (32768) writes 32767 and v = -1.0
      // writes -32768.
      s = Math.max(-max - 1, Math.min(max, Math.round(v * (max + 1))));
      if (bytes == 1) s += 128;
    }
    for (int i = 0; i < bytes; i++) data[o + i] = (byte) (s >> (8 * i));
  }

  // In-place iterative radix-2 FFT; the inverse divides by n
  static void fft(double[] re, double[] im, boolean inverse) {
    int n = re.length;
    // Bit-reversal permutation: j is i with its bits reversed, incremented from the top bit down.
    for (int i = 1, j = 0; i < n; i++) {
      int bit = n >> 1;
      for (; (j & bit) != 0; bit >>= 1) j ^= bit;
      j ^= bit;
      if (i < j) {
        double t = re[i]; re[i] = re[j]; re[j] = t;
        t = im[i]; im[i] = im[j]; im[j] = t;
      }
    }
    for (int len = 2; len <= n; len <<= 1) {
      // Forward uses the negative exponent and inverse the positive one. With the division by n
      // below, inverse(forward(x)) returns x.
      double angle = (inverse ? 2.0 : -2.0) * Math.PI / len;
      for (int k = 0; k < len / 2; k++) {
        double wr = Math.cos(angle * k);
        double wi = Math.sin(angle * k);
        for (int i = k; i < n; i += len) {
          int p = i + len / 2;
          double tr = re[p] * wr - im[p] * wi;
          double ti = re[p] * wi + im[p] * wr;
          re[p] = re[i] - tr; im[p] = im[i] - ti;
          re[i] += tr; im[i] += ti;
        }
      }
    }
    if (inverse)
      for (int i = 0; i < n; i++) {
        re[i] /= n;
        im[i] /= n;
      }
  }
}
