/*
 * A background thread that plays 16-bit PCM through an AudioTrack in streaming mode. Callers queue
 * copies of frames with write. The run loop sleeps until playing mode is set, builds the track in
 * audioTrackPlay, then drains the bounded queue; while the queue is empty it replays frameDefault
 * if one is set. Any frequency, channel or encoding change sets parametersChanged, which ends the
 * inner playback loop so that the track is rebuilt. Requested volumes are stored and applied from
 * playSamples once the count of written samples passes silencedFrames.
 */
package com.cynevia.darioandroid.glucometer;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import timber.log.Timber;

public class AudioOutput extends Thread implements Runnable {
    private static String LOG_STR = AudioOutput.class.getSimpleName();
    /**
     * In seconds. At 0.0f, silencedFrames becomes 0, so the requested volume is applied on the
     * first non-empty write.
     */
    public static final float STARTUP_SILENCE_PERIOD = 0.0f;
    private static final boolean USE_NOTIFICATION_MARKER = false;
    /**
     * Guarded by frameQueueMutex; run replaces it with a new list when the thread starts.
     */
    private volatile Queue<short[]> frameQueue;
    private static int FRAME_QUEUE_SIZE = 50;
    private int ACT_ID_CODE = DriverComm.AUDIO_OUTPUT;
    static {
        // Loads the native library named by the class's simple name, which supplies
        // nativeFloatToShort; it runs before any instance can convert a float frame.
        System.loadLibrary(LOG_STR);
    }

    /**
     * HWBufferSize holds the result of AudioTrack.getMinBufferSize for the current settings, or
     * ERROR_BAD_VALUE (-2) when that configuration is rejected or the query throws.
     */
    private int frequency, channelConfiguration, audioEncoding, HWBufferSize;
    private AudioTrack trackInstance;
    /**
     * maxFreq caps requests in setFrequency; defaultFreq is the fallback rate when the chosen rate
     * yields ERROR_BAD_VALUE.
     */
    private int maxFreq = 44100;
    private int defaultFreq = 22050;
    /**
     * hwFreq lists candidate rates in ascending order; supportedFreq keeps the accepted ones in
     * the same order, which setFrequency relies on to pick the smallest rate not below a request.
     */
    private int[] hwFreq;
    private int[] supportedFreq;

    private volatile boolean isPlaying, isRunning;

    /**
     * Written under frameQueueMutex but read without the lock at the top of the inner playback
     * loop, hence volatile.
     */
    private volatile boolean frameQueueEmpty = true;
    private final Object frameQueueMutex = new Object();

    /**
     * Requested volumes may be written from any thread; the effective ones change only in
     * audioTrackPlay and in playSamples under trackMutex.
     */
    private volatile float requestedLeftVolume, requestedRightVolume;
    private float effectiveLeftVolume, effectiveRightVolume;
    /**
     * Replayed whenever the queue is empty; when null, the loop plays nothing and polls every 100
     * ms.
     */
    private volatile short[] frameDefault = null;

    private volatile boolean parametersChanged = false;
    /**
     * Running count of shorts written, clamped at Long.MAX_VALUE; it is never reset between
     * sessions.
     */
    private volatile long playedFrames = 0;
    private long silencedFrames;
    /**
     * mutex wakes run when playing or running starts; trackMutex keeps release from freeing the
     * track during a playSamples write.
     */
    private final Object mutex = new Object();
    private final Object trackMutex = new Object();

    /**
     * Channel and encoding are set before the frequency because the first setFrequency probes
     * rates through getMinBufferSize with those values; the buffer size is then refreshed for the
     * chosen rate before audioTrackCreate uses it.
     */
    public AudioOutput(int frequency, int channelConfiguration, int audioEncoding) {
        hwFreq = new int[] { 4000, 8000, 11025, 12000, 16000, 22050, 24000, 44100, 48000 };

        this.setChannelConfiguration(channelConfiguration);
        this.setAudioEncoding(audioEncoding);
        this.setFrequency(frequency);
        this.getMinBufferSize();

        this.audioTrackCreate();

        frameQueue = new LinkedList<>();

        // isRunning turns true only inside run, so write drops frames until the thread has
        // started.
        this.setRunning(false);
        this.setPlaying(false);

        this.setName(LOG_STR);
        this.start();
    }

    @SuppressLint("BinaryOperationInTimber")
    private void audioTrackPlay() {
        // Check if the new frequency is supported
        if (parametersChanged) {
            // Cleared before re-querying, so that a change arriving during playback is seen again
            // by the run loop.
            parametersChanged = false;

            getMinBufferSize();

            // If inFreq is not supported (HWBufferSize==-2), revert to defaultFreq
            if (HWBufferSize == AudioTrack.ERROR_BAD_VALUE) {
                setFrequency(defaultFreq);

                getMinBufferSize();

                Timber.d("audioTrackPlay: Error setting frequency: " + frequency + ". Reverting to: "
                        + defaultFreq);
            }
        }

        Timber.d("audioTrackPlay: freq=" + frequency);

        if (audioTrackCreate() && trackInstance != null) {

            // The track starts muted and the effective volumes are zeroed, so playSamples sees a
            // difference from the requested values and applies them after the silence count.
            trackInstance.setStereoVolume(0, 0);
            effectiveLeftVolume = 0;
            effectiveRightVolume = 0;
            silencedFrames = (long) (getFrequency() * STARTUP_SILENCE_PERIOD * 2);
            Timber.d("silencing the output for " + STARTUP_SILENCE_PERIOD + " seconds");

            trackInstance.play();

            // Primes the started track with HWBufferSize * 4 zero shorts; for example, a minimum
            // size of 1024 gives 4096 silent samples.
            int bufferSize = HWBufferSize * 4;
            short[] data = new short[bufferSize];

            trackInstance.write(data, 0, data.length);

            Timber.i("audioTrackPlay: Done");
        } else
            throw new IllegalStateException("Can't create trackInstance");

    }

    /**
     * Replaces any initialized track with a new one whose buffer is 4x the minimum. If the new
     * track is uninitialized, it retries up to three times with 8x, 4x and 2x (2^(3-i) for i =
     * 0..2). It returns whether the last attempt initialized. An IllegalArgumentException from
     * AudioTrack becomes an IllegalStateException, which run catches around audioTrackPlay.
     */
    private boolean audioTrackCreate() {
        try {
            if (trackInstance != null) {

                if(trackInstance.getState()!=AudioTrack.STATE_UNINITIALIZED){
                    // If not stopped, stop the playback before releasing
                    if (trackInstance.getPlayState()!=AudioTrack.PLAYSTATE_STOPPED)
                        trackInstance.stop();

                    trackInstance.release();
                    trackInstance = null;
                }
            }
            trackInstance = new AudioTrack(AudioManager.STREAM_MUSIC, getFrequency(), getChannelConfiguration(),
                    getAudioEncoding(), HWBufferSize * 4, AudioTrack.MODE_STREAM);

            final int n = 3;
            for (int i = 0; i < n && trackInstance.getState() == AudioTrack.STATE_UNINITIALIZED; i++) {
                trackInstance = new AudioTrack(AudioManager.STREAM_MUSIC, getFrequency(),
                        getChannelConfiguration(), getAudioEncoding(),
                        HWBufferSize * (int) Math.pow(2, (n - i)), AudioTrack.MODE_STREAM);
            }

            // The listener only logs; it is attached even when initialization failed.
            trackInstance.setPlaybackPositionUpdateListener(trackListener);

            return (trackInstance.getState() != AudioTrack.STATE_UNINITIALIZED);

        } catch (IllegalArgumentException e) {
            throw new IllegalStateException("trackInstance: AudioTrack init failed", e);
        }
    }

    /**
     * Under trackMutex, it pauses a playing track, flushes pending data and releases it, then
     * stops the run loop and waits up to 100 ms for the thread. When run calls it on its own
     * thread, join just waits out the 100 ms.
     */
    public void release() {
        synchronized (trackMutex) {
        if (trackInstance!=null){
            try {
                if (trackInstance.getPlayState()==AudioTrack.PLAYSTATE_PLAYING)
                    trackInstance.pause();
                trackInstance.flush();
                trackInstance.release();
                trackInstance=null;
            } catch (Exception e) {
                // Any failure still drops the reference, so later calls treat the track as absent.
                trackInstance = null;
            }
        }
        }

        setRunning(false);

        try {
            join(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void getMinBufferSize() {
        try {
            HWBufferSize = AudioTrack.getMinBufferSize(getFrequency(), getChannelConfiguration(),
                    getAudioEncoding());
        } catch (Exception e) {
            // An exception is mapped to the same value as a rejected configuration, so callers
            // handle both alike.
            HWBufferSize = AudioTrack.ERROR_BAD_VALUE;
        }
    }

    public void write(short[] audioData) {
        // The queued array is a copy, so the caller may reuse its buffer once write returns; a
        // null argument throws here.
        short[] data = audioData.clone();
        addFrameToQueue(data);
    }

    private void addFrameToQueue(short[] audioData) {
        if (frameQueue == null || !isRunning())
            return;

        synchronized (frameQueueMutex) {
            // When 50 frames are already queued, the incoming frame is not added and the oldest
            // queued frame is removed, leaving 49.
            if (frameQueue.size() < FRAME_QUEUE_SIZE) {
                frameQueue.add(audioData); // true if OK
                frameQueueEmpty = false;
                frameQueueMutex.notifyAll();
                Timber.i("addFrameToQueue: frame added");
            } else {
                Timber.i("addFrameToQueue: FRAME_QUEUE_SIZE reached");
                frameQueue.poll();
            }

            if (frameQueueEmpty) {
                frameQueueEmpty = false;
                frameQueueMutex.notifyAll();
            }
        }
    }

    @Override
    public void run() {
        frameQueue = new LinkedList<>();
        frameQueueEmpty = true;

        isRunning = true;

        while (isRunning) {
            synchronized (mutex) {
                // The timed wait re-checks the flags without a notify; setRunning(false) does not
                // notify mutex, so shutdown is noticed through this 100 ms timeout.
                while (!isPlaying && isRunning) {
                    try {
                        mutex.wait(100);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException("run(): mutex.Wait() interrupted", e);
                    }
                }
            }

            if (!isRunning)
                break;

            short[] frame;
            try {
                // A failed build is only logged; playSamples then skips writes, because the track
                // is null or not playing.
                audioTrackPlay();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            synchronized (frameQueueMutex) {
                Timber.i("run(): Cleared frameQueue");
            }
            // Ends on stop, on shutdown or on any parameter change, sending control back to
            // audioTrackPlay to rebuild the track.
            while (isPlaying && isRunning && !parametersChanged) {
                if (frameQueueEmpty) {
                    if (frameDefault != null)
                        playSamples(frameDefault);

                    synchronized (frameQueueMutex) {
                        try {
                            if (frameDefault != null) {
                                // Waits roughly one default frame's duration: length / 2 / rate
                                // seconds. For example, 4410 shorts at 22050 Hz gives 100 ms. A
                                // result below 1 ms truncates to 0, which waits until notified.
                                frameQueueMutex.wait((long) (frameDefault.length / 2.0f / getFrequency() * 1000.0f));
                            } else
                                frameQueueMutex.wait(100);
                        } catch (InterruptedException e) {
                            Timber.w("run(): frameQueueMutex notified");

                        }
                    }
                } else {
                    synchronized (frameQueueMutex) {
                        frame = frameQueue.poll();

                        if (frameQueue.isEmpty()) {
                            frameQueueEmpty = true;
                        }
                    }

                    // With a default frame in use, pending track data is flushed before the
                    // dequeued frame is written; an IllegalStateException from flush is only
                    // logged.
                    if (frameDefault != null && trackInstance!=null) {
                        try {
                            trackInstance.flush();
                        } catch (IllegalStateException illegalStateException) {
                            Timber.e(illegalStateException.toString());
                        }
                    }
                    Timber.d("run(): Play New Frame");
                    playSamples(frame);
                }
            }
            // The track is kept between sessions and is released here only once the thread is
            // stopping.
            if (trackInstance!=null && !isRunning)
                release();
            Timber.d("trackInstance.stop()");
        }

        Timber.d("stopRunning()");
    }

    private native short[] nativeFloatToShort(float[] audioData, int frameLength, int amplitude);

    /**
     * Scales floats by 32767, the largest short, in native code before writing.
     */
    private void playSamples(float[] audioData) {
        float a = 32767.0f;
        short[] sData = nativeFloatToShort(audioData, audioData.length, (int) a);

        playSamples(sData);

    }

    @SuppressLint("BinaryOperationInTimber")
    private void playSamples(short[] audioData) {
        // Writes only while a track exists and is playing, so data sent while paused is discarded.
        // The overflow check clamps the count at Long.MAX_VALUE, so the silence comparison stays
        // true.
        synchronized (trackMutex) {
        if (trackInstance != null && trackInstance.getPlayState() == AudioTrack.PLAYSTATE_PLAYING
                && audioData != null) {

            trackInstance.write(audioData, 0, audioData.length);

            long lastPlayed = playedFrames + audioData.length;

            if (lastPlayed > silencedFrames
                    && (effectiveLeftVolume != requestedLeftVolume || effectiveRightVolume != requestedRightVolume)) {
                this.trackInstance.setStereoVolume(requestedLeftVolume, requestedRightVolume);
                effectiveLeftVolume = requestedLeftVolume;
                effectiveRightVolume = requestedRightVolume;
                Timber.d("changed output volume to " + effectiveLeftVolume + ", " + effectiveRightVolume);
            }

            if (lastPlayed < playedFrames)
                playedFrames = Long.MAX_VALUE;
            else
                playedFrames = lastPlayed;
        }
        }
    }

    /**
     * Caps the request at maxFreq, then takes the first, and so smallest, supported rate not below
     * it, or the lowest supported rate if none is. For example, 20000 maps to 22050 when 22050 is
     * supported, and 50000 is capped to 44100. If no rate passed probing, supportedFreq[0] throws.
     */
    @SuppressLint("BinaryOperationInTimber")
    public void setFrequency(int inFreq) {
        // no frequency change
        if (inFreq == frequency) {
            return;
        }

        int f = inFreq;
        if (inFreq > maxFreq)
            f = maxFreq;

        if (supportedFreq == null) {
            // initHWFreq overwrites frequency and HWBufferSize while probing; frequency is
            // reassigned just below, and HWBufferSize must be queried again by the caller.
            initHWFreq();
        }

        int temp = 0;
        for (int i = 0, cnt = supportedFreq.length; i < cnt; i++) {
            if (f <= supportedFreq[i] && temp == 0)
                temp = supportedFreq[i];
        }
        frequency = (temp == 0) ? supportedFreq[0] : temp;

        Timber.i("setFrequency: inFreq=" + f + "; frequency=" + frequency);

        parametersChanged = true;
    }

    public int getFrequency() {
        return frequency;
    }

    @SuppressLint("BinaryOperationInTimber")
    private void initHWFreq() {
        ArrayList<Integer> freqList = new ArrayList<>();

        // Each rate is probed with the current channel configuration and encoding.
        for (int i = 0, cnt = hwFreq.length; i < cnt; i++) {
            frequency = hwFreq[i];
            getMinBufferSize();

            if (HWBufferSize != AudioTrack.ERROR_BAD_VALUE) {
                freqList.add(hwFreq[i]);
                Timber.d("initHWFreq: " + hwFreq[i] + " supported");
            }
        }

        Object[] data = freqList.toArray();

        supportedFreq = new int[data.length];
        for (int i = 0, cnt = supportedFreq.length; i < cnt; i++) {
            supportedFreq[i] = ((Integer) data[i]).intValue();
        }
    }

    /**
     * Returns the maximum value for the volume of the playback.
     *
     * @return Returns the maximum value of volume. If the audio output functionality is not initialized,
     *         the function returns -1, indicating an error.
     */
    public float getMaxVolume() {
        // -1 signals that no track exists; otherwise the static AudioTrack limit is returned.
        return trackInstance == null ? -1 : AudioTrack.getMaxVolume();
    }

    /**
     * Returns the minimum value for the volume of the playback.
     *
     * @return Returns the minimum value of volume. If the audio output functionality is not initialized,
     *         the function returns -1, indicating an error.
     */
    public float getMinVolume() {
        return trackInstance == null ? -1 : AudioTrack.getMinVolume();
    }

    /**
     * Sets a new value for the volume of the playback. The volume value is saved even before the object is
     * actually initialized, and is applied once the startup silence period is over.
     *
     * @param left
     *            Requested value for the left channel volume.
     * @param right
     *            Requested value for the right channel volume.
     */
    public void setVolume(float left, float right) {
        // Not applied here; the next playSamples write past the silence count applies them.
        requestedLeftVolume = left;
        requestedRightVolume = right;
    }

    private void setChannelConfiguration(int channelConfiguration) {
        // Flags a rebuild only when the value actually changes; setAudioEncoding below follows the
        // same rule.
        if (this.channelConfiguration != channelConfiguration) {
            this.channelConfiguration = channelConfiguration;
            parametersChanged = true;
        }
    }

    private int getChannelConfiguration() {
        return this.channelConfiguration;
    }

    private void setAudioEncoding(int audioEncoding) {
        if (this.audioEncoding != audioEncoding) {
            this.audioEncoding = audioEncoding;
            parametersChanged = true;
        }
    }

    private int getAudioEncoding() {
        return this.audioEncoding;
    }

    /**
     * Only starting notifies mutex; stopping relies on the timed wait in run.
     */
    public void setRunning(boolean start) {
        if (isRunning == start)
            return;
        isRunning = start;
        if (isRunning) {
            synchronized (mutex) {
                mutex.notifyAll();
            }
        }
    }

    public boolean isRunning() {
        return isRunning;
    }

    @SuppressLint("BinaryOperationInTimber")
    protected void setPlaying(boolean play) {
        if (isPlaying == play) {
            return;
        }
        Timber.d("setPlaying: " + play);
        isPlaying = play;
        if (isPlaying) {
            synchronized (mutex) {
                Timber.d("setPlaying: mutex.notifyAll()");
                mutex.notifyAll();
            }
        } else {
            if (trackInstance != null
                    && trackInstance.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                trackInstance.pause();
            }
            synchronized (frameQueueMutex) {
                Timber.d("setPlaying: frameQueueMutex.notifyAll()");
                frameQueueMutex.notifyAll();
            }
        }
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * Sets the playing mode to true.
     */
    public void startPlaying() {
        setPlaying(true);
    }

    /**
     * Stops the playback, while keeping the inner state running. Its similar to setPlaying(false).
     */
    public void stopPlaying() {
        setPlaying(false);
    }

    private AudioTrack.OnPlaybackPositionUpdateListener trackListener = new AudioTrack.OnPlaybackPositionUpdateListener() {

        @Override
        public void onMarkerReached(AudioTrack track) {
            Timber.d("trackListener: End of frame reached...");
        }

        @Override
        public void onPeriodicNotification(AudioTrack track) {

        }
    };

    /**
     * Converts the float frame natively at full-scale amplitude 32767 and stores the resulting
     * shorts as frameDefault.
     */
    public void setDefaultFrame(float[] frame) {
        float amp = 32767.0f;
        frameDefault = nativeFloatToShort(frame, frame.length, (int) amp);


    }

    public void setDefaultFrame(short[] frame) {
        // Stored without copying, so later changes the caller makes to this array affect playback.
        frameDefault = frame;
    }
}
