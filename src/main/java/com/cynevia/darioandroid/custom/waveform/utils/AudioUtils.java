/*
 * Converts a byte length of audio data into its duration in whole milliseconds.
 */
package com.cynevia.darioandroid.custom.waveform.utils;

public final class AudioUtils {
    public static int calculateAudioLength(int dataLength, int sampleRate, int bytesPerSample) {
        // The cast to long keeps the multiply by 1000 from overflowing int; division truncates at
        // each step, e.g. 88200 bytes at 2 bytes per sample and 44100 Hz gives 44100 samples and
        // 1000 ms, and a zero rate or sample size throws ArithmeticException.
        return (int) ((long) dataLength / bytesPerSample * 1000 / sampleRate);
    }
}
