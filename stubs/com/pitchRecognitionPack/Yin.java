/*
 * Stand-in for the pitch recognition package, which no registry here serves: the YIN pitch
 * detector (de Cheveigne and Kawahara, 2002). The samples may have any scale (the app passes raw
 * 16-bit values); the normalised difference does not depend on it.
 */
package com.pitchRecognitionPack;

public class Yin {
    private final int sampleRate;
    private final double threshold;
    private final double[] yinBuffer;

    public Yin(int sampleRate, int bufferSize, double threshold) {
        this.sampleRate = sampleRate;
        this.threshold = threshold;
        this.yinBuffer = new double[bufferSize / 2];
    }

    public PitchDetectionResult getPitch(float[] audioBuffer) {
        int size = yinBuffer.length;
        // Difference function: how much the signal differs from itself shifted by tau samples.
        for (int tau = 0; tau < size; tau++) {
            double sum = 0;
            for (int i = 0; i < size; i++) {
                double delta = audioBuffer[i] - audioBuffer[i + tau];
                sum += delta * delta;
            }
            yinBuffer[tau] = sum;
        }
        // Cumulative mean normalised difference.
        yinBuffer[0] = 1;
        double runningSum = 0;
        for (int tau = 1; tau < size; tau++) {
            runningSum += yinBuffer[tau];
            yinBuffer[tau] = runningSum == 0 ? 1 : yinBuffer[tau] * tau / runningSum;
        }
        // Absolute threshold: the first dip under it, followed down to its minimum.
        int tau = 2;
        while (tau < size && yinBuffer[tau] >= threshold) {
            tau++;
        }
        if (tau >= size) {
            return new PitchDetectionResult(-1);
        }
        while (tau + 1 < size && yinBuffer[tau + 1] < yinBuffer[tau]) {
            tau++;
        }
        // Parabolic interpolation between the neighbours for a period finer than one sample.
        double period = tau;
        if (tau + 1 < size) {
            double s0 = yinBuffer[tau - 1];
            double s1 = yinBuffer[tau];
            double s2 = yinBuffer[tau + 1];
            double curve = s0 + s2 - 2 * s1;
            if (curve != 0) {
                period = tau + (s0 - s2) / (2 * curve);
            }
        }
        return new PitchDetectionResult((float) (sampleRate / period));
    }
}
