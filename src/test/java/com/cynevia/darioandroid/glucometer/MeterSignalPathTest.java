package com.cynevia.darioandroid.glucometer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The meter's audio paths through their native signal processing, as Glucometer sets them up. */
@RunWith(RobolectricTestRunner.class)
public class MeterSignalPathTest {

    @Test
    public void inputFramesAreFilteredInPlaceAcrossChunks() {
        DataInput input = new DataInput(44100, null);
        try {
            // An impulse near the end of one chunk: its response continues into the next chunk
            // through the held-back history.
            short[] first = new short[100];
            first[90] = 10000;
            input.parseAudio(first, first.length);
            assertEquals(0, first[89]);
            assertEquals(840, first[90]);   // 0.084008224 * 10000
            assertEquals(-526, first[91]);  // -0.05259821 * 10000
            assertEquals(-152, first[99]);  // -0.015215182 * 10000

            short[] second = new short[100];
            input.parseAudio(second, second.length);
            assertEquals(-223, second[0]);  // -0.02231192 * 10000
            assertEquals(840, second[70]);  // last of the 81 taps
            assertEquals(0, second[71]);
        } finally {
            input.release();
        }
    }

    @Test
    public void filteredSamplesSaturateInsteadOfWrapping() {
        DataInput input = new DataInput(22050, null);
        try {
            // Full scale with the signs of the 21 taps: the sum of their magnitudes (about 1.6)
            // times 32767 is out of range, and must stay at the limit.
            boolean[] positiveTap = new boolean[21];
            for (int tap : new int[] {1, 9, 10, 11, 19}) {
                positiveTap[tap] = true;
            }
            short[] frame = new short[21];
            for (int i = 0; i < frame.length; i++) {
                frame[i] = (short) (positiveTap[i] ? Short.MAX_VALUE : -Short.MAX_VALUE);
            }
            input.parseAudio(frame, frame.length);
            assertEquals(Short.MAX_VALUE, frame[20]);
        } finally {
            input.release();
        }
    }

    @Test
    public void fskFrameInterleavesBothChannels() throws Exception {
        DataOutput output = new DataOutput(44100);
        try {
            output.setDefaultFrame(DataOutput.OUTPUT_TYPE.FSK);
            short[] frame = defaultFrame(output);

            // Two 147-sample bits per channel: left the '1' tone (14 cycles a bit), right the FSK
            // power tone (24 cycles a bit), left sample first.
            assertEquals(2 * 294, frame.length);
            for (int i = 0; i < 294; i++) {
                int n = i % 147;
                assertEquals("left " + i, tone(14, n), frame[2 * i]);
                assertEquals("right " + i, tone(24, n), frame[2 * i + 1]);
            }
        } finally {
            output.release();
        }
    }

    private static short tone(int cycles, int n) {
        return (short) (Math.sin(n * (cycles * 2.0d * Math.PI / 147)) * Short.MAX_VALUE);
    }

    private static short[] defaultFrame(DataOutput output) throws Exception {
        Field audio = DataOutput.class.getDeclaredField("audioOutput");
        audio.setAccessible(true);
        Field frame = AudioOutput.class.getDeclaredField("frameDefault");
        frame.setAccessible(true);
        return (short[]) frame.get(audio.get(output));
    }
}
