/*
 * Turns bytes into audio tones for the meter. Each bit value is a precomputed sine burst, and
 * sendBytes builds an 11-bit serial frame for every byte, passes it through the native signal
 * builder and writes it to an AudioOutput. setFrequency, called from the constructor, rebuilds the
 * four bit waveforms and installs a default POWER frame, so those tables exist before any send.
 * After release or releaseAudio drops the AudioOutput, the methods that check for it do nothing,
 * and the frequency and volume getters return -1. A Handler set through setOutputHandler receives
 * status messages tagged with DATA_OUTPUT.
 */
package com.cynevia.darioandroid.glucometer;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.os.Handler;
import android.os.Message;

import java.util.Arrays;

import timber.log.Timber;

/**
 * Класс для создания аудио сообщения до драйвера глюкометра
 */
public class DataOutput {

    private static String LOG_STR = "DataOutput";

    static {
        // The native library's name comes from LOG_STR, so changing that string changes which
        // library is loaded when the class is first used.
        System.loadLibrary(LOG_STR);
    }

    private short[] leftChan;

    /**
     * All four waveforms have the same length, floor(sample rate / 300) samples, which sendBytes
     * and multBitSignal rely on when they size buffers from oneAudioBit.length.
     */
    private short oneAudioBit[]; // для бита 1
    private short zeroAudioBit[]; // для бита 0
    private short powerAudioBit[]; // для бита старта
    private short fskPowerAudioBit[]; // для старта подачи тока

    public enum OUTPUT_TYPE { FSK, POWER }
    private enum BIT_TYPE {ONE, ZERO, POWER, FSK_POWER}

    /**
     * Eleven matches the frame built in sendBytes: one start bit, eight data bits, one parity bit
     * and one stop bit.
     */
    public int getBitsNumber () {
        return 11;
    }

    private Handler outputHandler;
    private final Object mutex = new Object();

    private static int outAudioSampleRate = 44100;
    private static int outChannelConfig = AudioFormat.CHANNEL_OUT_STEREO;
    private static int outAudioEncoding = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * Starts at 0, so setFrequency's comparison rebuilds the tables on the first call for any
     * nonzero rate; a rate of 0 would leave them unbuilt.
     */
    private int outAudioFrequency; //исходящий сигнал
    private int outBps;

    private AudioOutput audioOutput;

    /**
     * Sent as arg1 of every outgoing message so the receiver can tell which module the message
     * came from.
     */
    private int ACT_ID_CODE = DriverComm.DATA_OUTPUT;

    public DataOutput(int freq) {
        this.setOutputHandler(null);
        this.audioOutput = new AudioOutput(outAudioSampleRate, outChannelConfig, outAudioEncoding);
        // Must run after audioOutput is created, because initAudio passes the rate to it and
        // installs the default frame there.
        this.setFrequency(freq);
    }

    public void release() {
        this.releaseAudio();
    }

    @SuppressLint("BinaryOperationInTimber")
    private void sendOutMessage(int key, int code, Object data) {
        Timber.w("sendOutMessage: 0x" + Integer.toHexString(key) + " "  + ACT_ID_CODE + " 0x" + Integer.toHexString(code) + " " + data);
        if (outputHandler != null) {
            // Fills what=key, arg1=ACT_ID_CODE, arg2=code and obj=data; with no handler set, the
            // message is only logged.
            Message m = Message.obtain(null, key, ACT_ID_CODE, code, data);
            outputHandler.sendMessage(m);
        }
    }

    @SuppressLint("BinaryOperationInTimber")
    private void sendOutMessage(Message msg) {
        Timber.w("sendOutMessage: " + Integer.toHexString(msg.what) + " "  + msg.arg1 + " " + Integer.toHexString(msg.arg2) + " " + msg.obj);
        if (outputHandler != null) {
            // Sends a copy made with Message.obtain(msg), so the caller's own instance is not the
            // one enqueued.
            Message m = Message.obtain(msg);
            outputHandler.sendMessage(m);
        }
    }

    private void initAudio(int samplesPerSecond, int bps) {
        this.outAudioFrequency = samplesPerSecond;
        if (audioOutput != null) audioOutput.setFrequency(samplesPerSecond);
        this.outBps = bps;
        // The waveforms are built after outAudioFrequency is set because createBit reads that
        // field, and the default frame comes last because multBitSignal needs the waveforms.
        this.zeroAudioBit = createBit(BIT_TYPE.ZERO, this.outBps, this.outAudioFrequency);
        this.oneAudioBit = createBit(BIT_TYPE.ONE, this.outBps, this.outAudioFrequency);
        this.powerAudioBit = createBit(BIT_TYPE.POWER, this.outBps, this.outAudioFrequency);
        this.fskPowerAudioBit = createBit(BIT_TYPE.FSK_POWER, this.outBps, this.outAudioFrequency);
        this.setDefaultFrame(OUTPUT_TYPE.POWER);//По умолчанию или POWER или FSK
    }

    public void releaseAudio() {
        Timber.d("release()");
        if (audioOutput != null) {
            audioOutput.release();
            // Nulling the reference makes the guarded methods skip the released output on later
            // calls.
            audioOutput = null;
        }
    }

    public void startPlaying() {
        Timber.w("startPlaying()");
        if (audioOutput != null) audioOutput.startPlaying();
    }

    public void stopPlaying() {
        Timber.w("stopPlaying()");
        if (audioOutput != null) audioOutput.stopPlaying();
    }

    public boolean isPlaying() {
        return audioOutput.isPlaying();
    }

    /**
     * Создает значение для одного бита в зависимости
     * от текущей частоты дискретизации и передаваемого бита
     */
    private short[] createBit(BIT_TYPE type, int baud, int outFrequency) {
        int numSamples;
        int numCycles;
        double angle; // угол между двумя отсчетами
        short[] freq; //на каких частотах будем модулировать
        switch (type) {
            case ONE:
                freq = new short[] {(short) DriverComm.FREQ_ONE_OUT};
                break;
            case ZERO:
                freq = new short[] {(short) DriverComm.FREQ_ZERO_OUT};
                break;
            case POWER:
                freq = new short[] {(short) DriverComm.FREQ_POWER};
                break;
            case FSK_POWER:
                freq = new short[] {(short) DriverComm.FREQ_FSK_POWER};
                break;
            default:
                freq = new short[] {0};
        }
        // The sample count is read from the field outAudioFrequency; at 44100 Hz and 300 baud each
        // bit lasts floor(147) = 147 samples.
        numSamples = (int) Math.floor((double) this.outAudioFrequency / baud);
        // округлем до числа целых периодов для данной частоты
        numCycles = (int) Math.round((double) freq[0] / baud);
        // Rounding to whole cycles per bit makes every burst end where it began, so consecutive
        // bits join without a phase jump. For example, ONE gets round(4096/300) = 14 cycles in 147
        // samples, heard as 14 × 300 = 4200 Hz, and ZERO gets 27 cycles, 8100 Hz.
        angle = numCycles * 2.0d * Math.PI / numSamples; // угол между двумя отсчетами
        short[] sData = new short[numSamples];
        for (int i = 0; i < numSamples; i++) { //Массив заполняем числами для амплитуды, заново расчитываемыми по синусу угла
            // Full-scale amplitude: samples span roughly -32767 to 32767.
            sData[i] = (short) (Math.sin(i * angle) * Short.MAX_VALUE);
        }
        return sData;
    }

    /**
     * Посылает сигнал в аудио
     */
    private void writeAudio(short[] bitSignal) {
        // рассчитываем сколько нужно чанков
        int numChunks = (int) Math.ceil((float) bitSignal.length / this.oneAudioBit.length);
        // The same samples go to both the left and right inputs of the native builder; if it
        // returns null, nothing is written.
        short[] monoChan = bitSignal; // Собсна сами данные
        short[] stereoChan = bitSignal;
        short[] out = createAudioSignal(monoChan, stereoChan);
        if (out == null) return;
        audioOutput.write(out);
    }

    private short[] createAudioSignal(short[] monoChan, short[] stereoChan) {
        // A null on either channel yields null, which writeAudio treats as nothing to write.
        if (monoChan == null | stereoChan == null) return null;
        return nativeCreateAudioSignal(monoChan, monoChan.length, stereoChan, stereoChan.length);
    }

    /**
     * Implemented in the loaded native library; it takes left and right sample arrays with their
     * lengths and returns the buffer written to AudioOutput.
     */
    private native short[] nativeCreateAudioSignal(short[] l, int numL, short[] r, int numR);

    /**
     * Repeats one bit waveform num times and writes the result as one audio block.
     */
    public void sendBit(BIT_TYPE type, int num) {
        short[] bitSignal = multBitSignal(type, num);
        this.writeAudio(bitSignal);
    }

    /**
     * Посылаем байт
     */
    public void sendByte(byte data) {
        byte[] packet = {data}; // Формируем пакет данных
        this.sendBytes(packet);
    }

    /**
     * Посылаем массив данных
     */
    @SuppressLint("BinaryOperationInTimber")
    public void sendBytes(byte[] packet) {
        Timber.w("sendBytes: packet=" + Arrays.toString(packet));
        // Each byte is written as its own block of 11 × 147 = 1617 samples.
        for (byte b : packet) {
            int bufPos = 0;
            short[] bitSignal = new short[this.getBitsNumber() * this.oneAudioBit.length];
            // старт бит
            bufPos = addAudioData(bitSignal, bufPos, zeroAudioBit);
            int ones = 0;
            // Data bits go out least significant first: for 0x03 the order is 1,1,0,0,0,0,0,0.
            for (int bitCounter = 0; bitCounter < 8; bitCounter++) {
                // берем маску 1 бита и сравниваем с байтом
                // если бит занят то посылаем 1, если нет то посылаем 0
                if (isBitSet(b, bitCounter)) {
                    bufPos = addAudioData(bitSignal, bufPos, oneAudioBit);
                    ones++;
                } else {
                    bufPos = addAudioData(bitSignal, bufPos, zeroAudioBit);
                }
            }

            // Odd parity: the number of ones over the data and check bits is always odd. 0x03 has
            // two ones, so a ONE check bit follows, while 0x07 with three gets a ZERO.
            short[] checkBit;
            // бит нечётности
            if (isOdd(ones)) {
                checkBit = zeroAudioBit;
            } else {
                checkBit = oneAudioBit;
            }

            bufPos = addAudioData(bitSignal, bufPos, checkBit); // check bit
            // The returned position is not needed because the stop bit fills the last of the 11
            // slots.
            addAudioData(bitSignal, bufPos, oneAudioBit); // stop bit
            writeAudio(bitSignal);
        }

    }

    private static Boolean isBitSet(byte b, int bit) {
        // Indices 0 to 7 test only the low byte, so the sign of a negative byte does not matter.
        return (b & (1 << bit)) != 0; //каждый бит сравниваем с одним из 8 массива
    }

    private int addAudioData(short[] buffer, int position, short[] audioData) {
        // Copies at most the room left and returns the next write position; samples past the end
        // of the buffer are cut off without error.
        int l = Math.min(audioData.length, buffer.length - position);
        System.arraycopy(audioData, 0, buffer, position, l);
        return position + l;
    }

    private boolean isOdd(int val) {
        return val % 2 > 0;
    }

    private short[] multBitSignal(BIT_TYPE type, int num) {
        short[] audioData = new short[this.oneAudioBit.length * num];
        short[] bit = null;
        switch (type) {
            case ONE:
                bit = oneAudioBit;
                break;
            case ZERO:
                bit = zeroAudioBit;
                break;
            case POWER:
                bit = powerAudioBit;
                break;
            case FSK_POWER:
                bit = fskPowerAudioBit;
                break;
        }
        if (bit == null) return null;
        int curLen = 0;
        // Total length is num × bit length, e.g. 2 × 147 = 294 samples; num 0 gives an empty
        // array.
        audioData = new short[bit.length * num];
        for (int i = 0; i < num; i++) {
            curLen = addAudioData(audioData, curLen, bit);
        }
        return audioData;
    }


    /**
     * FSK puts two ONE bits on the left channel and two FSK_POWER bits on the right, while POWER
     * puts the POWER tone on both; the frame is handed to AudioOutput only while it exists.
     */
    public void setDefaultFrame(OUTPUT_TYPE state) {
        short[] frame = null;
        switch (state) {
            case FSK:
                frame = createAudioSignal(
                        multBitSignal(BIT_TYPE.ONE, 2),
                        multBitSignal(BIT_TYPE.FSK_POWER, 2));
                break;
            case POWER:
                frame = createAudioSignal(
                    multBitSignal(BIT_TYPE.POWER, 2),
                    multBitSignal(BIT_TYPE.POWER, 2));
                break;
        }
        if (audioOutput != null) audioOutput.setDefaultFrame(frame);
    }

    public void setOutputHandler(Handler outputHandler) {
        synchronized (mutex) {
            this.outputHandler = outputHandler;
        }
    }

    @SuppressLint("BinaryOperationInTimber")
    public void setFrequency(int freq) {
        // Baud is fixed at 300 here; passing the current rate leaves the waveforms and the default
        // frame untouched.
        if (outAudioFrequency != freq) initAudio(freq, 300);
        Timber.w("freq=" + outAudioFrequency);
    }

    public int getFrequency() {
        // -1 marks a released output; the getters below use the same value.
        return audioOutput != null ? audioOutput.getFrequency() : -1;
    }

    public float getMaxVolume() {
        if (audioOutput == null) return -1;
        return audioOutput.getMaxVolume();
    }

    public float getMinVolume() {
        if (audioOutput == null) return -1;
        return audioOutput.getMinVolume();
    }

    public void setVolume(float left, float right) {
        if (audioOutput != null) audioOutput.setVolume(left, right);
    }
}
