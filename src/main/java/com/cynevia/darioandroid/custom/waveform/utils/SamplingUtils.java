/*
 * Reduces 16-bit audio samples to barsCount equal chunks and reports the highest and lowest sample
 * in each chunk, giving one pair per waveform bar.
 */
package com.cynevia.darioandroid.custom.waveform.utils;

import java.util.Arrays;

public final class SamplingUtils {
    public static short[][] getExtremes(short[] data, int barsCount) {
        short[][] result = new short[barsCount][];
        // Integer division drops the remainder, so trailing samples are never read: 10 samples
        // over 3 bars gives chunks of 3 and index 9 is skipped; barsCount of 0 throws
        // ArithmeticException.
        int sampleLength = data.length / barsCount;
        for (int sample = 0; sample < barsCount; ++sample) {
            // When data is shorter than barsCount the chunk size is 0, the loop reads nothing, and
            // the pair keeps these starting values.
            short minimum = Short.MAX_VALUE;
            short maximum = Short.MIN_VALUE;
            for (short value : Arrays.copyOfRange(data, sample * sampleLength,
                    Math.min((sample + 1) * sampleLength, data.length))) {
                minimum = (short) Math.min(minimum, value);
                maximum = (short) Math.max(maximum, value);
            }
            // Each pair stores the maximum first and the minimum second.
            result[sample] = new short[] {maximum, minimum};
        }
        return result;
    }
}
