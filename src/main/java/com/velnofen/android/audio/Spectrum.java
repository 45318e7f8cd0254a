package com.velnofen.android.audio;

/**
 * Magnitude spectrum of a block of 16-bit little-endian mono PCM, by a radix-2 FFT. For n samples
 * (the largest power of two that fits the block) spectrum holds n / 2 bins and bin i lies at
 * i * rate / n hertz, that is i * rate / (2 * spectrum.length), as CaptureThread computes it.
 * Samples are scaled to [-1, 1) and the magnitudes are not divided by n, so a full-scale sine
 * reaches about n / 2 in its bin.
 */
public class Spectrum {

    public double[] spectrum;

    private final int rate;

    public Spectrum(byte[] pcm, int rate) {
        this.rate = rate;

        int n = Integer.highestOneBit(Math.max(pcm.length / 2, 1));
        double[] re = new double[n];
        double[] im = new double[n];
        for (int i = 0; i < n; i++) {
            re[i] = (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8)) / 32768.0;
        }

        fft(re, im);

        spectrum = new double[n / 2];
        for (int i = 0; i < spectrum.length; i++) {
            spectrum[i] = Math.sqrt(re[i] * re[i] + im[i] * im[i]);
        }
    }

    /**
     * Frequency in hertz of the strongest bin above 0 Hz, or 0 when that bin's magnitude is below
     * minMagnitude (silence).
     */
    public float getFrequency(float minMagnitude) {
        int peak = 1;
        for (int i = 2; i < spectrum.length; i++) {
            if (spectrum[i] > spectrum[peak]) {
                peak = i;
            }
        }
        if (peak >= spectrum.length || spectrum[peak] < minMagnitude) {
            return 0f;
        }
        return (float) ((double) peak * rate / (2.0 * spectrum.length));
    }

    /**
     * In-place iterative Cooley-Tukey FFT; the length must be a power of two.
     */
    private static void fft(double[] re, double[] im) {
        int n = re.length;
        for (int i = 1, j = 0; i < n; i++) {
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1) {
                j ^= bit;
            }
            j ^= bit;
            if (i < j) {
                double t = re[i];
                re[i] = re[j];
                re[j] = t;
                t = im[i];
                im[i] = im[j];
                im[j] = t;
            }
        }
        for (int len = 2; len <= n; len <<= 1) {
            double angle = -2 * Math.PI / len;
            for (int start = 0; start < n; start += len) {
                for (int k = 0; k < len / 2; k++) {
                    double wr = Math.cos(angle * k);
                    double wi = Math.sin(angle * k);
                    int a = start + k;
                    int b = a + len / 2;
                    double xr = re[b] * wr - im[b] * wi;
                    double xi = re[b] * wi + im[b] * wr;
                    re[b] = re[a] - xr;
                    im[b] = im[a] - xi;
                    re[a] += xr;
                    im[a] += xi;
                }
            }
        }
    }
}
