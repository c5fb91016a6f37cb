/*
 * Writes 16-bit little-endian PCM frames into a WAV file with a 44-byte header declaring stereo at
 * 44100 Hz. Calls must come in order: prepareWavFile, any number of writeToWavFile, then
 * finishWavFileWrite. prepareWavFile opens the stream and writes a header whose size fields are
 * zero, and each write appends raw sample bytes. finishWavFileWrite closes the stream and patches
 * both sizes in place from the final file length. The running total counts samples written, not
 * bytes.
 */
package com.cynevia.darioandroid._devmode.graph;

import android.media.AudioFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class WavFileCreator {

    private FileOutputStream wavOut;
    private File wavFile;
    /**
     * read holds the sample count of the latest frame, and total the sum over all frames written.
     */
    int read = 0;
    long total = 0;
    /**
     * The fixed output format for every header. With these values the byte rate is 44100 * 2 * 2 =
     * 176400 and the block align is 4.
     */
    private static int outAudioSampleRate = 44100;
    private static int outchannelconfig = AudioFormat.CHANNEL_OUT_STEREO;
    private static int outAudioEncoding = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * Throws when the file cannot be created or its header written, since no write can follow.
     */
    public void prepareWavFile(File wavFile) throws IOException {
        this.wavFile = wavFile;
        try {
            wavOut = new FileOutputStream(wavFile);
            writeWavHeader(wavOut, outchannelconfig, outAudioSampleRate, outAudioEncoding);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Each short becomes two bytes, so a frame of 512 shorts adds 1024 bytes to the data chunk
     * while total grows by 512. 4294967295 is the largest unsigned 32-bit value, the ceiling of a
     * WAV size field.
     */
    public void writeToWavFile(short audioData[]) {
        read = audioData.length;
        byte[] readByteArray = shortArrayToByteArray(audioData);
        if (total + read > 4294967295L) {
            for (int i = 0; i < read && total <= 4294967295L; i++, total++)
                writeToFile(readByteArray);
        } else {
            writeToFile(readByteArray);
            total += read;
        }
    }

    /**
     * Write errors are only printed. Writing continues, and the header is later patched from
     * whatever length the file reached.
     */
    private void writeToFile(byte[] bytes) {
        try {
            wavOut.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closing first puts every byte on disk before the sizes are computed from the file length. An
     * IOException from either step is printed and the file is still returned.
     */
    public File finishWavFileWrite() {
        if (wavOut != null) {
            try {
                wavOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            updateWavHeader(wavFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return wavFile;
    }

    // Convert shorts to bytes
    byte[] shortArrayToByteArray(short[] shorts) {
        int size = shorts.length;
        ByteBuffer buffer = ByteBuffer.allocate(2 * shorts.length).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i != size; ++i) {
            buffer.putShort(shorts[i]);
        }
        return buffer.array();
    }

    /**
     * Maps Android channel-mask and encoding constants to a channel count and bit depth. Any other
     * mask or encoding throws IllegalArgumentException before a byte is written.
     */
    private static void writeWavHeader(OutputStream out, int channelMask,
                                       int sampleRate, int encoding) throws IOException {

        // Convert the channel mask to a channel count
        int channels = 0;
        switch (channelMask) {
            case AudioFormat.CHANNEL_IN_MONO:
                channels = 1;
                break;
            case AudioFormat.CHANNEL_OUT_STEREO:
                channels = 2;
                break;
            default:
                throw new IllegalArgumentException("Unacceptable channel mask");
        }
        int bitDepth = 0;
        switch (encoding) {
            case AudioFormat.ENCODING_PCM_8BIT:
                bitDepth = 8;
                break;
            case AudioFormat.ENCODING_PCM_16BIT:
                bitDepth = 16;
                break;
            case AudioFormat.ENCODING_PCM_FLOAT:
                bitDepth = 32;
                break;
            default:
                throw new IllegalArgumentException("Unacceptable encoding");
        }

        writeWavHeader(out, (short) channels, sampleRate, (short) bitDepth);
    }

    /**
     * Packs channels, rate, byte rate, block align and bits per sample into 14 little-endian bytes
     * and splices them into the fixed header layout. For 2 channels of 16 bits, block align is 2 *
     * 2 = 4.
     */
    private static void writeWavHeader(OutputStream out, short channels,
                                       int sampleRate, short bitDepth) throws IOException {
        // Convert the values to byte arrays (little endian)
        byte[] littleBytes = ByteBuffer
                .allocate(14)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putShort(channels)
                .putInt(sampleRate)
                .putInt(sampleRate * channels * (bitDepth / 8))
                .putShort((short) (channels * (bitDepth / 8)))
                .putShort(bitDepth).array();
        // The literal totals 44 bytes, so audio data starts at offset 44 and the data size field
        // sits at offset 40.
        out.write(new byte[]{ // RIFF header
                'R', 'I', 'F', 'F', // ChunkID
                0, 0, 0, 0, // ChunkSize (MUST BE UPDATED LATER)
                'W', 'A', 'V', 'E', // Format
                // fmt subchunk
                'f', 'm', 't', ' ', // Subchunk1ID
                16, 0, 0, 0, // Subchunk1Size
                1, 0, // AudioFormat 1 = PCM Integer
                littleBytes[0], littleBytes[1], // NumChannels
                littleBytes[2], littleBytes[3], littleBytes[4], littleBytes[5], // SampleRate
                littleBytes[6], littleBytes[7], littleBytes[8], littleBytes[9], // ByteRate
                littleBytes[10], littleBytes[11], // BlockAlign
                littleBytes[12], littleBytes[13], // BitsPerSample
                // data sub chunk
                'd', 'a', 't', 'a', // Subchunk2ID
                0, 0, 0, 0} // Subchunk2Size (MUST BE UPDATED LATER)
        );
    }

    // Updates the Subchunk2Size and the ChunkSize
    private static void updateWavHeader(File wav) throws IOException {
        // ChunkSize excludes the 8 bytes of RIFF id and size field, and Subchunk2Size excludes the
        // 44-byte header. For example, a 1068-byte file gives 1060 and 1024. The int cast keeps
        // the low 32 bits.
        byte[] sizes = ByteBuffer
                .allocate(8)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putInt((int) (wav.length() - 8)) // ChunkSize
                .putInt((int) (wav.length() - 44) // Subchunk2Size
                ).array();
        RandomAccessFile accessWave = null;
        try {
            accessWave = new RandomAccessFile(wav, "rw");
            // ChunkSize
            accessWave.seek(4);
            accessWave.write(sizes, 0, 4);
            // Subchunk2Size
            accessWave.seek(40);
            accessWave.write(sizes, 4, 4);
        } finally {
            // Close errors are ignored because the size bytes have already been written through
            // the file.
            if (accessWave != null) {
                try {
                    accessWave.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

}
