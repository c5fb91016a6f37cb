/*
 * Decodes a 300-baud two-tone serial byte stream from recorded audio on its own looper thread.
 * AudioInput posts frames to inputHandler, and run() hands each one to parseAudio. parseAudio
 * filters the frame in native code, prepends any carried-over samples, and drives a three-state
 * machine (NOT_CONNECTED, CONNECTED, RECEIVE). That machine waits for a steady one tone, finds a
 * zero-tone preamble and gathers one 10-bit character's worth of samples. getByte turns each
 * character into 8 data bits checked by odd parity and a stop bit; the bytes collect until
 * sendPacket emits them. All output goes out as Messages to outputHandler; the parsing parameters
 * are static and are rewritten by initFreqParams.
 */
package com.cynevia.darioandroid.glucometer;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.cynevia.darioandroid.crosslibtools.RxStreamRelay.IStreamRegistrationHandler;
import com.cynevia.darioandroid.glucometer.audio.parameters.IAudioSettingsProvider;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Stack;

import rx.Observable;
import rx.subjects.PublishSubject;

import timber.log.Timber;

/**
 * Data input decode thread from a microphone stream.
 * <p/>
 * Bitrate: 300
 * </p>
 * Packet: 
 *   Data      : 8
 *   Parity    : 1 (odd)
 *   Stop-Bit  : 1
 */
public class DataInput extends Thread implements Runnable, IStreamRegistrationHandler {
	private static String LOG_STR = "DataInput";
	static String dumpPath;
	static {
		// Loads the native library that provides nativeFilterFrame; it is named by the LOG_STR
		// value and must load before any frame is filtered.
		System.loadLibrary(LOG_STR);
		// Directory that dumpFrame writes its text dumps into.
		dumpPath = "/storage/sdcard0/gmdump/";
	}

    /* Audio input levels */
	private static int NOISE_THRESH = 163;
	/**
	 * parseAudio counts a sample as silent when its magnitude is below this.
	 */
	private static int NO_AUDIO_THRESH = 327;
	
	private static float NO_AUDIO_SECONDS = 5; // The number of seconds before deciding that no audio is being recorded.
	/**
	 * initFreqParams replaces this with NO_AUDIO_SECONDS times the real sample rate, e.g. 5 *
	 * 22050 = 110250 samples.
	 */
	private static int NO_AUDIO_SAMPLES = (int) NO_AUDIO_SECONDS * 44100; // Silent sample count that triggers an audio restart.
	/**
	 * restartAudio rebuilds the audio input this many times; the next call releases it and reports
	 * an error instead.
	 */
	private static int MAX_RESTART = 3; //Max Audio Restarts for an Error
	
	/* Parsing params */
	private static float  CYCLE_ZERO         = 0;
	/**
	 * Both hold the half-period in samples of the zero tone (4096 Hz) and the one tone (2048 Hz);
	 * they stay 0 until initFreqParams runs. At 44100 Hz they are about 5.38 and 10.77.
	 */
	private static float  CYCLE_ONE          = 0;
	/**
	 * Relative tolerance used by getAveragedBit. At 44100 Hz an average interval between about
	 * 4.47 and 6.30 samples counts as a zero.
	 */
	private static float  T_CYCLE_FACT       = 0.17f;
	/**
	 * In parseBit, a match ratio above this accepts the bit at once.
	 */
	private static float  N_CYCLE_FACT       = 0.3f;
	/**
	 * When neither ratio clears N_CYCLE_FACT, the bit is still accepted if oneRatio/zeroRatio
	 * differs from 1 by more than this.
	 */
	private static float  WIN_RATIO          = 0.3f;
	
	/**
	 * Consecutive zero-tone crossings that checkPreamble needs; set to 5 in initFreqParams.
	 */
	private static int    PREAMBLE_THRESH        = 0;
	/**
	 * Samples per bit at 300 baud: 44100 / 300 = 147.
	 */
	private static int    BIT_LENGTH             = 147; // Default to 44.1kHz
	/**
	 * Fraction of each bit window that is examined, centred in the bit. With 147 samples, getByte
	 * checks 110 samples starting 18 samples in.
	 */
	private static float  BIT_CHECK              = 0.75f;
	/**
	 * Once packetDelta exceeds this (two bit lengths), parseAudio flushes the collected bytes
	 * through sendPacket.
	 */
	private static int    LARGE_PACKET_DELTA     = 294;
	/**
	 * Offset added to the estimated preamble start. initFreqParams sets it to BIT_LENGTH - 2.5 *
	 * CYCLE_ZERO, which is (int)(147 - 13.46) = 133 at 44100 Hz.
	 */
	private static int    SKIP_START_BIT_SAMPLES = 0;
	
	/**
	 * Window sizes for the RunningAverage instances in checkPreamble and parseBit. The lookback
	 * window holds raw samples used for the adaptive noise threshold.
	 */
	private static int    PREAMBLE_RUNNING_AVERAGE_SIZE = 5;
	private static int    BIT_ADAPTIVE_NOISE_LOOKBACK   = 15;
	private static int    BIT_RUNNING_AVERAGE_SIZE      = 2;

	/**
	 * Gates sendSignalIntegrity.
	 */
	private static final boolean   integrityEnable = true;
	private static final boolean   loggerEn = false;
	/**
	 * Sent as arg1 of every outgoing Message.
	 */
	private int ACT_ID_CODE = DriverComm.DATA_INPUT;

    /* data var */
	private Object audioMutex = new Object();
	/**
	 * Guarded by audioMutex for replacement and release; volatile because the decode thread and
	 * callers on other threads both touch it.
	 */
	private volatile AudioInput audioInput;

	private short loggerBuffer[];
	private int   loggerBuffPos = 0;
	/**
	 * Created inside run() on this thread, so it is null until that thread starts looping.
	 * initAudio may therefore wire a new AudioInput to null; run() attaches the handler
	 * afterwards.
	 */
	private volatile Handler inputHandler;
	/**
	 * Receives every outgoing message; while it is null, sendOutMessage only logs.
	 */
	private Handler outputHandler;
	
	/**
	 * Holds the bytes decoded for the current packet. Once packetOffset reaches the last slot it
	 * stays there, so extra bytes overwrite slot 7.
	 */
	private byte[]  packetByteArray = new byte[8];
	private byte    packetCRC       = 0;
	private int     packetOffset    = 0;
	/**
	 * Counts samples seen since the last decoded character. It grows per frame in CONNECTED and is
	 * reduced by the preamble position.
	 */
	private int     packetDelta     = 0;
	/**
	 * Sticky for the whole packet: one bad character marks the entire packet bad when it is sent.
	 */
	private boolean packetError     = false;
	
	/**
	 * Sized to three times frameLength by setFrameLength; frameArrayPos is how many samples have
	 * been gathered so far.
	 */
	private short[] frameArray;
	private int frameArrayPos;
	/**
	 * Samples per 10-bit character (8 data, parity, stop): 44100 / 300 * 10 = 1470.
	 */
	private int frameLength;
	private volatile CommState commState = CommState.NOT_CONNECTED;
	private int frequency;
	
	/**
	 * DRIVER_AUDIO_CONNECT is sent only on the first entry to CONNECTED after construction or
	 * after setCommState(NOT_CONNECTED). resetCommState does not reset it.
	 */
	private boolean firstConnect = true;
	/**
	 * Shared by two states and cleared on every state change. In NOT_CONNECTED it counts
	 * consecutive one-tone frames; in CONNECTED it counts frames without a preamble or a one tone.
	 */
	private int connectedCounter = 0;
	/**
	 * Incremented for each character that fails with code -2; cleared on connect.
	 */
	private int uncertainCounter = 0;
	
	private final int CONNECTED_COUNTER    = 50;
	/**
	 * In CONNECTED, this many consecutive frames without a one tone or preamble drop the state to
	 * NOT_CONNECTED.
	 */
	private final int DISCONNECTED_COUNTER = 50;
	
	/**
	 * Minimum of zeroIntegrity and oneIntegrity. Each of those is an exponential average in which
	 * a new value weighs integrityAvgFact (0.3).
	 */
	private volatile float signalIntegrity = 1.f;
	private float zeroIntegrity = 1.f;
	private float oneIntegrity = 1.f;
	private float integrityAvgFact = 0.3f;
	/**
	 * sendSignalIntegrity reports once per 1002 calls: the post-increment passes the limit only
	 * when the counter was 1001.
	 */
	private final int INTEGRIY_COUNTER    = 1000;
	private int integrityCounter = 0;
	/**
	 * Consecutive silent samples, carried across frames; audioRestart counts restarts since the
	 * last error or startRecording.
	 */
	private int noAudioCounter = 0;
	private int audioRestart = 0;
	
	/* Debug variable: last frequency derived from the datastream. */
	float measuredFrequency;
	
	/**
	 * Passed to every AudioInput that initAudio creates.
	 */
	private final IAudioSettingsProvider audioSettingsProvider;
	/**
	 * Coefficient tables, one per supported sample rate. initFreqParams selects one, and the 44100
	 * table also serves any unlisted rate.
	 */
	private final float[] FILT_COEFF_44100 = {
		    0.084008224f,  -0.05259821f,  -0.036113493f,  -0.023089938f,  -0.013209709f,  -0.006630801f,  -0.0035671094f,  -0.0043434305f,  -0.008579694f,  -0.015215182f,  -0.02231192f,    -0.027491927f,  -0.02843231f,   -0.023679929f,  -0.013196488f,   0.0013656098f,  0.01699421f,     0.030047202f,    0.03729263f,     0.036852904f,   0.028821891f,    0.015295969f,  -0.00019392629f, -0.013712358f,  -0.02210547f,   -0.023930818f,  -0.019852702f,  -0.012300794f,   -0.0045967735f,  0.00025025112f,    0.0005258074f, -0.003576718f,  -0.010120318f,  -0.016017823f,  -0.018229445f,  -0.014707411f,   -0.0054368745f,    0.0077305045f,  0.02094275f,     0.031028228f,    0.034721453f,    0.031028228f,   0.02094275f,      0.0077305045f,  -0.0054368745f,  -0.014707411f,  -0.018229445f,  -0.016017823f,  -0.010120318f,  -0.003576718f,  0.0005258074f, 0.00025025112f,   -0.0045967735f,  -0.012300794f,  -0.019852702f,  -0.023930818f,  -0.02210547f,   -0.013712358f,  -0.00019392629f, 0.015295969f,     0.028821891f,   0.036852904f,   0.03729263f,     0.030047202f,   0.01699421f,     0.0013656098f,  -0.013196488f,  -0.023679929f,  -0.02843231f,   -0.027491927f,  -0.02231192f,   -0.015215182f,  -0.008579694f,  -0.0043434305f, -0.0035671094f, -0.006630801f,  -0.013209709f,  -0.023089938f,  -0.036113493f,  -0.05259821f,     0.084008224f};
	private final float[] FILT_COEFF_22050 = { -0.016643217f,0.0066194665f,-0.02265334f, -0.034023665f, -0.009476066f, -0.007401049f,  -0.08991379f,  -0.1626924f,    -0.04804866f,   0.22423437f,   0.37340596f,  0.22423437f, -0.04804866f, -0.1626924f, -0.08991379f, -0.007401049f, -0.009476066f, -0.034023665f, -0.02265334f,  0.0066194665f, -0.016643217f };
	private final float FILT_COEFF_48000[] = {-0.053881332f, -0.006204024f, -0.05072804f,  -0.0830875f,   -0.08349245f,  -0.051818024f,  0.00035827f,   0.05832904f,   0.10944344f,  0.14425626f,  0.15660022f,  0.14425626f,  0.10944344f,  0.05832904f,   0.00035827f, -0.051818024f, -0.08349245f, -0.0830875f,  -0.05072804f,  -0.006204024f,  -0.053881332f };
	private final float FILT_COEFF_24000[] = {-0.019256664f, 0.0019026148f, -0.045022383f, -0.003907468f, -0.010467316f, -0.018939067f, -0.13480482f,  -0.122415066f,  -0.019179324f, 0.2411656f,   0.31689987f,  0.2411656f,  -0.019179324f, -0.122415066f, -0.13480482f,  -0.018939067f, -0.010467316f, -0.003907468f,  -0.045022383f,  0.0019026148f, -0.019256664f };
	private float[] filterCoeffs;
	/**
	 * filterPrevFrame holds the previous frame's last raw samples, passed to the native filter as
	 * history. recordPrevFrame holds decoded-side leftover samples that parseAudio prepends to the
	 * next frame.
	 */
	private short[] filterPrevFrame;
	private short[] recordPrevFrame;
	private short[] startFrameArray = null;
	/**
	 * Used by dumpFrame; the stack is drained there and cleared whenever parseAudio merges
	 * leftover samples.
	 */
	Stack<short[]> historyStack = new Stack<short[]>();
	long frameDumpCount = 0L;
	Date dumpDate = new Date();
	
	/* Stream */
	PublishSubject<short[]> frameNotifier;

	/**
	 * Sets up parameters for the given rate and starts the decode thread at once. Any exception
	 * goes through sendOutMessage, but outputHandler is null at this point, so it is only logged.
	 */
	public DataInput(int frequency, IAudioSettingsProvider audioSettingsProvider) {
		this.audioSettingsProvider = audioSettingsProvider;
		try {
	        setOutputHandler(null);
			
			initFreqParams(frequency);
			
			// 10 bits per character, e.g. 44100 / 300 * 10 = 1470 samples.
			setFrameLength((int)(frequency / 300.f * 10.f));
	        
			setName(LOG_STR);
			// Launches run(), which creates inputHandler on the new thread; it may not exist yet
			// when the constructor returns.
			start();
			
		} catch (Exception e) {
			String param[] = new String[3];
			param[0] = Exception.class.getSimpleName();
			param[1] = LOG_STR;
			param[2] = e.toString();
			StackTraceElement elements[] = e.getStackTrace();
			// The exception text set just above is replaced by the stack trace, one frame per
			// line.
			param[2] = "";
			for (StackTraceElement element : elements) {
				param[2] += element.toString() + "\n";
			}
			
			sendOutMessage(DriverComm.DRIVER_EXCEPTION, 0x00, param);
		}
	}

	/**
	 * Stops audio, then quits this thread's looper so Looper.loop() in run() returns, and waits up
	 * to 100 ms for the thread to end.
	 */
	public void release() {
		Timber.w("release()");
		releaseAudio();
		if (inputHandler != null) {
			inputHandler.getLooper().quit();
		}
		try {
			join(100);
		} catch (InterruptedException e) { e.printStackTrace();
		}
	}

	/**
	 * Stops the AudioInput thread and waits up to 100 ms. Java monitors are reentrant, so
	 * initAudio may call this while already holding audioMutex.
	 */
	public void releaseAudio() {
		synchronized(audioMutex) {
			if(audioInput != null) {
				audioInput.release();
				try { audioInput.join(100);
				} catch (InterruptedException e) { e.printStackTrace();
				}
			}
			audioInput = null;
			resetCommState();
		}
	}
	
	/**
	 * Replaces any existing AudioInput with a new one built from the current frequency and
	 * BIT_LENGTH, set to deliver frames to inputHandler.
	 */
	public void initAudio() {
		Timber.d("initAudio");
		synchronized(audioMutex) {
			if (audioInput != null) {
				releaseAudio();
			}
			audioInput = new AudioInput(getFrequency(), BIT_LENGTH, this.audioSettingsProvider);
			audioInput.setOutputHandler(inputHandler);
			audioInput.setRunning(true);
			audioInput.setRecording(true);
		}
		resetCommState();
	}
	
	/** Restart and release Audio and remember the error */
	@SuppressLint("BinaryOperationInTimber")
	public void restartAudio(int code) {
		// With MAX_RESTART 3, calls 1 to 3 rebuild the audio and raise audioRestart to 3. The
		// fourth call releases audio and reports code through audioError, which resets the count.
		Timber.w("restartAudio: code=0x" + Integer.toHexString(code & 0xFF) + "; audioRestart=" + audioRestart);
		resetCommState();
		
		if (audioRestart < MAX_RESTART) {
			initAudio();
			audioRestart ++;
		} else {
			releaseAudio();
			audioError(code);
		}
	}
	
	/**
	 * Sets the state directly, bypassing setCommState, so no DISCONNECT message is sent and
	 * firstConnect is unchanged.
	 */
	private void resetCommState() {
		commState = CommState.NOT_CONNECTED;
		noAudioCounter = 0;
		connectedCounter = 0;
		loggerBuffPos = 0;
	}
	
	@SuppressLint("HandlerLeak")
	@Override
	public void run() {
		// Must run before the Handler is created so that the Handler binds to this thread's
		// looper.
		Looper.prepare();

		inputHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// arg2 carries the sample rate for AUDIO_CREATED and the number of valid samples
				// for AUDIO_FRAME.
				switch(msg.what) {
					case AudioInput.AUDIO_CREATED: // init frequency
						initFreqParams(msg.arg2);
						setFrameLength((int)(msg.arg2 / 300.f * 10.f));
						break;
					case AudioInput.AUDIO_FRAME: // recorded audio
						if (msg.obj != null) {
							parseAudio((short[])msg.obj, msg.arg2);
						}
						break;
					case AudioInput.NO_AUDIO: // restart audio
						restartAudio(DriverComm.DRIVER_ERROR_NO_AUDIO);
						break;
				}
			}
		};
		
		// Covers an AudioInput created before inputHandler existed.
		if (audioInput != null) {
			audioInput.setOutputHandler(inputHandler);
		}
		try {
            // Blocks until release() quits the looper. An exception thrown by a handler ends the
            // loop and the thread, and is reported as DRIVER_EXCEPTION.
            Looper.loop();
        } catch (Exception e) {
        	String param[] = new String[3];
        	param[0] = Exception.class.getSimpleName();
        	param[1] = LOG_STR;
        	param[2] = e.toString();
        	StackTraceElement elements[] = e.getStackTrace();
        	param[2] = "";
        	for (StackTraceElement element : elements) {
				param[2] += element.toString() + "\n";
			}
        	
        	sendOutMessage(DriverComm.DRIVER_EXCEPTION, 0x00, param);
        }
    }
	
	@Override
	public Observable<short[]> register() {
		// Creates one shared subject on first use. parseAudio publishes frames only while it has
		// observers.
		if (frameNotifier == null) {
			frameNotifier = PublishSubject.create();
		}
		return frameNotifier;
	}

	@SuppressLint("BinaryOperationInTimber")
	boolean parseAudio(short[] frame, int read) {
		// Subscribers receive the same array object that goes to the native filter, published
		// before the filter call.
		if (frameNotifier != null && frameNotifier.hasObservers()) {
			frameNotifier.onNext(frame);
		}

		/* Save some samples for the next frame */
		short newFilterPrevFrame[] = new short[filterCoeffs.length];
		// Keeps the last coeffs.length raw samples as filter history for the next frame, taken
		// before filtering. A frame shorter than the table leaves zero history.
		if (read >= filterCoeffs.length) {
			System.arraycopy(frame, read - filterCoeffs.length, newFilterPrevFrame, 0, filterCoeffs.length);
		}
		
		/* Perform filtering operation */
		nativeFilterFrame(frame, read, filterCoeffs, filterCoeffs.length, filterPrevFrame, Short.MAX_VALUE);
		filterPrevFrame = newFilterPrevFrame;

		/* Get a buffer consisting of some old samples concatenated to new samples */
		if (recordPrevFrame != null) {
			// Prepends at most frameLength carried-over samples so that a preamble or character
			// spanning a frame boundary can be parsed. For example, 200 leftover samples plus 1024
			// read gives 1224.
			int samplesUsed = Math.min(frameLength, recordPrevFrame.length);
			short combined[] = new short[samplesUsed + read];
			System.arraycopy(recordPrevFrame, recordPrevFrame.length - samplesUsed, combined, 0, samplesUsed);
			System.arraycopy(frame, 0, combined, samplesUsed, read);
			recordPrevFrame = null;
			historyStack.clear();
			read = combined.length;
			frame = combined;
		}
		
		/* Parse the stream */
		boolean result = false;
		switch(commState) {
		case NOT_CONNECTED:
			result = stateNotConnected(frame, read);
			break;
		case CONNECTED:
			result = stateConnected(frame, read);
			break;
		case RECEIVE:
			result = stateReceive(frame, read);
			break;
		}
		
		// Only stateConnected can return false, after DISCONNECTED_COUNTER silent frames; this
		// emits DRIVER_AUDIO_DISCONNECT.
		if(commState == CommState.CONNECTED && !result) {
			Timber.w("parseAudio: commState=" + commState + "; result=" + result);
			setCommState(CommState.NOT_CONNECTED);
		}
		
		// Flushes the collected bytes once more than two bit lengths of samples have passed
		// without a new start bit.
		if (packetDelta > LARGE_PACKET_DELTA) {
			sendPacket();
		}
		
		// Any loud sample resets the run, so only an unbroken quiet stretch can trigger a restart.
		for (int i=0; i<read; i++) {
			if (abs(frame[i]) < NO_AUDIO_THRESH) {
				noAudioCounter ++;
			} else {
				noAudioCounter = 0;
			}	
		}		
		
		// For example, 5 s at 44100 Hz is 220500 quiet samples.
		if (noAudioCounter > NO_AUDIO_SAMPLES) {
			noAudioCounter = 0;
			restartAudio(DriverComm.DRIVER_ERROR_NO_AUDIO);
		}

		return result;
	}
	
	@SuppressLint("BinaryOperationInTimber")
	private boolean stateNotConnected(short[] frame, int read) {
		// Number of consecutive one-tone frames needed to connect. For 147-sample bits and
		// 1024-sample frames this is (int)(147 / 1024 * 50) = 7, so the eighth such frame connects
		// because of the post-increment.
		int bits = (int)((float)BIT_LENGTH / read * 50.f);
		
		// The whole frame is classed as one bit; 1 means crossings spaced near CYCLE_ONE dominate.
		int bit0 = parseBit(frame, 0, read, false);
		if ( bit0 == 1 ) {
			Timber.w("stateNotConnected: connectedCounter=" + connectedCounter + " recordRead=" + read + " bits=" + bits);
			if ( connectedCounter ++ >= bits ) {
				Timber.w("stateNotConnected: FSK signal caught. connectedCounter=" + connectedCounter);
				setCommState(CommState.CONNECTED);
				uncertainCounter = 0;
			}
		} else {
			Timber.w("stateNotConnected: No FSK");
			connectedCounter = 0;
		}
		
		return true;
	}
	
	@SuppressLint("BinaryOperationInTimber")
	private boolean stateConnected(short[] frame, int read) {
		// Despite the names, preambleEnd is used as the offset and preambleStart as the length.
		// This checks the middle 75% of the frame, e.g. offset 128 and length 768 for 1024
		// samples.
		int preambleStart = (int)(BIT_CHECK * read);
		int preambleEnd = (int)(read * (1.f - BIT_CHECK) / 2.f);
		packetDelta += read;

		// Result codes: -1 means no preamble; below -1 is the negated length of the tail to carry
		// over; 0 or more is the index where the character starts.
		int preambleResult = checkPreamble(frame);
		if(preambleResult == -1) { // No preamble.
			int bit = parseBit(frame, preambleEnd, preambleStart, false);
			// A one tone, or an uncertain -2, keeps the link alive. A zero tone or no signal
			// counts toward disconnecting.
			if ( bit != -1 && bit != 0 ) {
				connectedCounter = 0;
			} else {
				if(connectedCounter < 5) {
					Timber.w("stateConnected: DISCONNECTED_COUNTER=" + connectedCounter + " f=" + measuredFrequency);
				}
				if ( connectedCounter ++ >= DISCONNECTED_COUNTER ) {
					Timber.i("disconnecting due to DISCONNECTED_COUNTER=" + connectedCounter);
					return false;
				}
				
			}
			return true;
		}
		
		if(preambleResult < -1) { // Preamble detected, but it goes beyond the frame.
			int prevFrameLength = -preambleResult;
			Timber.w("stateConnected: PREAMBLE found in prev frame " + preambleResult + "; frame len " + prevFrameLength);
			recordPrevFrame = new short[prevFrameLength];
			// parseAudio prepends this tail to the next frame. It is subtracted from packetDelta
			// here because those samples will be counted again.
			System.arraycopy(frame, read - prevFrameLength, recordPrevFrame, 0, prevFrameLength);
			packetDelta -= prevFrameLength;
			return true;
		}
		
		// Copies from the character start to the frame end. packetDelta then drops by those
		// samples plus one bit.
		frameArrayPos = read - preambleResult;
		if (frameArrayPos > 0) {
			System.arraycopy(frame, preambleResult, frameArray, 0, frameArrayPos);
		}
		packetDelta -= frameArrayPos + BIT_LENGTH;
		Timber.w("stateConnected: preamble caught");
		setCommState(CommState.RECEIVE);
		
		return true;
	}
	
	/** Sends a simulated power adjustment packet, at most once per cooldown period */
	static final int PowerAdjustCooldownMillis = 600; /* ms */
	boolean powerAdjustCooldown = false;
	/**
	 * Sends a one-byte packet and blocks repeats for 600 ms through a delayed runnable on
	 * inputHandler, which must already exist.
	 */
	private void simulatePowerAdjust() {
		if(!powerAdjustCooldown) {
			Timber.w("simulating power adjustment");
			byte powerByte[] = new byte[1];
			powerByte[0] = 0x10;
			DataPacket packet = new DataPacket(powerByte, powerByte.length);
			sendOutMessage(DriverComm.DRIVER_DATA_PACKET, packetCRC, packet);
			powerAdjustCooldown = true;
			inputHandler.postDelayed(new Runnable() {
				@Override public void run() {
					powerAdjustCooldown = false;
				}
			}, PowerAdjustCooldownMillis);
		}
	}
	
	@SuppressLint("BinaryOperationInTimber")
	private boolean stateReceive(short[] frame, int read) {
		// When frameArrayPos is negative (the start lies past this read), only the last tempPos
		// samples are copied, to index 0. Otherwise the frame is appended, which needs
		// frameArrayPos + read to fit within 3 * frameLength.
		int tempPos = frameArrayPos + read;
		if (tempPos < read && tempPos > 0) {
			System.arraycopy(frame, read - tempPos, frameArray, 0, tempPos);
		} else {
			System.arraycopy(frame, 0, frameArray, frameArrayPos, read);
		}
		frameArrayPos = tempPos;
		if (frameArrayPos >= frameLength) {
			Timber.w("stateReceive: Read " + frameArrayPos + " Shorts");
			parseFrame(frameArray, frameArrayPos, packetDelta);
			packetDelta = 0;
			// Keeps everything after frameLength minus half a bit to rescan for the next start
			// bit. For example, 2000 - (1470 - 73) = 603 samples are carried over.
			int prevFrameAvailableLen = frameArrayPos - (frameLength - (BIT_LENGTH/2));
			if(prevFrameAvailableLen <= 0) {
				recordPrevFrame = null;
			} else {
				recordPrevFrame = new short[prevFrameAvailableLen];
				System.arraycopy(frameArray, frameArrayPos - prevFrameAvailableLen, recordPrevFrame, 0, prevFrameAvailableLen);
			}
			
			frameArrayPos = 0;
			setCommState(CommState.CONNECTED);
		}
		
		return true;
	}
	
	private void sendOutMessage (int code, int errCode, Object data) {
		sendOutMessage(code, errCode, data, true);
	}
	
	@SuppressLint("BinaryOperationInTimber")
	private void sendOutMessage (int code, int errCode, Object data, boolean logg) {
		int actId = ACT_ID_CODE;

		Timber.w("sendOutMessage: 0x" + Integer.toHexString(code) + " 0x" + Integer.toHexString(actId) + " 0x" + Integer.toHexString(errCode) + " " + data);
		if(outputHandler != null) {
			Message out = Message.obtain(null, code, actId, errCode, data);
			outputHandler.sendMessage(out);
		} else {
			Timber.w("sendOutMessage: outputHandler == null");
		}
	}
	
	@SuppressLint("BinaryOperationInTimber")
	private void setCommState(CommState state) {
		// Repeated states are ignored, and every real change clears connectedCounter. The RECEIVE
		// message goes out only for the first character of a packet.
		if (commState == state) return;
		Timber.w("setCommSate: commState=" + commState + "; state=" + state + "; connectedCounter=" + connectedCounter);
		commState = state;
		connectedCounter = 0;

        switch(state) {
		case NOT_CONNECTED:
			sendOutMessage(DriverComm.DRIVER_AUDIO_DISCONNECT, 0x00, null);
			firstConnect = true;
			break;
		case CONNECTED:
			if (firstConnect) sendOutMessage(DriverComm.DRIVER_AUDIO_CONNECT, 0x00, null);
			firstConnect = false;
			break;
		case RECEIVE:
			if (packetOffset == 0) {
				sendOutMessage(DriverComm.DRIVER_AUDIO_RECEIVE, 0x00, null);
			}
			break;
		}
	}
	
	@SuppressLint("BinaryOperationInTimber")
	private void audioError(int err) {
		Timber.w("audioError: code=0x" + Integer.toHexString(err & 0xff));
		printLogger();
		sendOutMessage(DriverComm.DRIVER_AUDIO_ERROR, err, null);
		commState = CommState.NOT_CONNECTED;
		connectedCounter = 0;
		audioRestart = 0;
	}
	
	@SuppressLint("BinaryOperationInTimber")
	private int checkPreamble(short[] frame) {
		RunningAverage averageBit = new RunningAverage(PREAMBLE_RUNNING_AVERAGE_SIZE);
		int lastZeroCross = 0;
		int preambleBits = 0;
		int packetStart = 0;
		short lastSign = 0;
		int frameLength = frame.length;
		
		for (int samplePosition = 0; samplePosition < frameLength; samplePosition++) {
			// sign() returns -1 for zero, so a zero sample counts as negative.
			if(sign(frame[samplePosition]) != lastSign && abs(frame[samplePosition]) >= NOISE_THRESH) { 
				lastSign = sign(frame[samplePosition]);
				
				averageBit.push(samplePosition - lastZeroCross);
				
				if(averageBit.getAveragedBit() == 0) {
					if(preambleBits == 0) {
						// The start estimate is taken at the first crossing of the run. For
						// example, an average of 5.4 over 5 intervals backs off Math.round(13.5) =
						// 14 samples.
						packetStart = lastZeroCross - Math.round( averageBit.getAverage() * averageBit.getAverageSize() / 2);
					}
					preambleBits ++;
				} else {
					preambleBits = 0;
				}
				if(preambleBits >= PREAMBLE_THRESH) {
					// A start beyond the frame returns -frameLength, so stateConnected carries the
					// whole frame over.
					if (packetStart + SKIP_START_BIT_SAMPLES >= frameLength) {
						return -frameLength;
					}
					return packetStart + SKIP_START_BIT_SAMPLES;
				}
				lastZeroCross = samplePosition;
			}
		}
		
		if(preambleBits == 0) {
			return -1;
		}

		// A partial run too close to the end for its first data bit returns the negated tail
		// length, packetStart - frameLength, so the tail is rescanned with the next frame.
		int firstDataOffset = Math.round(averageBit.getAverage() * (preambleBits + 1)); 
		if(preambleBits > 0 && frameLength - packetStart < firstDataOffset) {
			return packetStart - frameLength;
		}
		
		Timber.d("checkPreamble: " + Arrays.toString(frame));
		
		return -1;
	}
	
	@SuppressLint("BinaryOperationInTimber")
	private int parseBit(short[] frame, int offset, int length, boolean checkNoise) {
		int cycles = 0;
		short lastSign = 0;
		int samplePosition = offset;
		int bitBoundary = offset;
		int zeroBits = 0;
		int oneBits = 0;
		measuredFrequency = 0;
	
		RunningAverage freq = new RunningAverage(BIT_RUNNING_AVERAGE_SIZE);
		RunningAverage amplitudeF = new RunningAverage(BIT_ADAPTIVE_NOISE_LOOKBACK);

		// A window that runs past the array yields -1 instead of an exception.
		if (offset + length > frame.length) return -1;
		
		while(samplePosition < offset + length) {
			amplitudeF.push((int)frame[samplePosition]);
			int thresh = Math.max(NOISE_THRESH, amplitudeF.peakToPeak() / 6);

			if(sign(frame[samplePosition]) != lastSign && abs(frame[samplePosition]) >= thresh) { 
				lastSign = sign(frame[samplePosition]);
				
				freq.push(samplePosition - bitBoundary);
				
				if(freq.getAveragedBit() == 0) {
					zeroBits ++;
				}
				
				if(1 == freq.getAveragedBit()) {
					oneBits ++;
				}
				
				cycles ++;
				bitBoundary = samplePosition;
			}

			samplePosition ++;
		}
		
		if ( cycles == 0 ) { return -1; }
		
		// For example, 20 crossings in 110 samples at 44100 Hz give 22050 / 110 * 20 ≈ 4009 Hz.
		measuredFrequency = (float)(getFrequency() / 2.) / (float)length * cycles;

		// Expected crossings for each tone, truncated: at 44100 Hz, 110 samples give 10 for the
		// one tone and 20 for the zero tone.
		float cycleCount = (float) length / CYCLE_ONE;
		int precisionAdjustOneLength = (int) cycleCount;
		float oneRatio = oneBits / (float) precisionAdjustOneLength;

		cycleCount = (float) length / CYCLE_ZERO;
		int precisionAdjustZeroLength = (int) cycleCount;
		float zeroRatio = zeroBits / (float) precisionAdjustZeroLength;

		int   bit      = oneRatio > zeroRatio ? 1 : 0;
		float maxRatio = oneRatio > zeroRatio ? oneRatio : zeroRatio;
		
		// Clear bits return here without updating the integrity averages.
		if(maxRatio > N_CYCLE_FACT) return bit; // Not clearly noise.
		
		// If zeroRatio is 0 and oneRatio is not, the quotient is infinite and the bit is returned.
		// If both are 0, the result is NaN, the test is false and execution falls through.
		if(Math.abs(1 - (oneRatio / zeroRatio)) > WIN_RATIO ) return bit;
		
		short maxPeak = 0;
		float avgAmplitude = 0f;
		for(int i = offset; i < offset + length; i++) {
			if (maxPeak < abs(frame[i]))
				maxPeak = abs(frame[i]);
			avgAmplitude += frame[i];
		}
		
		avgAmplitude = avgAmplitude / (float)length;
		
		// For example, a peak of 16384 with mean 0 and ratio 0.25 gives 0.125.
		float integrity = ((float)maxPeak - abs(avgAmplitude)) * maxRatio / (float)Short.MAX_VALUE;
		if ( bit == 1 ) {
			oneIntegrity = oneIntegrity*(1.f-integrityAvgFact) + integrity * integrityAvgFact;
		} else {
			zeroIntegrity = zeroIntegrity*(1.f-integrityAvgFact) + integrity * integrityAvgFact;
		}
		signalIntegrity = min(oneIntegrity, zeroIntegrity);
		sendSignalIntegrity();

		Timber.w("parseBit: pos=" + offset + "; length=" + (offset + length) + "; oneCounter=" + oneBits + "; oneRatio=" + oneRatio + "; zeroCounter=" + zeroBits + "; zeroRatio=" + zeroRatio);
		int returnValue;
		// Reached only with maxRatio at most N_CYCLE_FACT, so the bit is returned only when the
		// two are equal. Otherwise the 2048–4096 Hz band separates -2 from -1.
		if (maxRatio >= N_CYCLE_FACT) {
			returnValue = bit;
		} else {
			
		   	if ( measuredFrequency < 2048. || measuredFrequency > 4096. ) {
		   		returnValue = -1;
		   	} else {
				returnValue = -2;
		   	}
        }

		Timber.w("returning " + returnValue + "; measuredFrequency=" + measuredFrequency);
		return returnValue;
	}

	@SuppressLint("BinaryOperationInTimber")
	private void sendPacket() {
		// Does nothing when no character has been decoded since the last flush.
		if (packetOffset == 0) return;
		Timber.w("sendPacket: error=" + packetError + "; crc=" + packetCRC + "; data=[" + DataPacket.bytesToHex(packetByteArray, packetOffset) + "]");

		DataPacket dataPacket = new DataPacket(packetByteArray, packetOffset);
		// A packet is bad if any character failed or DataPacket rejects it; exactly one of
		// DATA_PACKET or BAD_PACKET is sent.
		packetError = !packetError ? !dataPacket.isValid() : packetError;
		
		// Valid packets and erroneous packets go out with different message codes
		if(!packetError) {
			sendOutMessage(DriverComm.DRIVER_DATA_PACKET, packetCRC, dataPacket);
		}
		if(packetError) {
			sendOutMessage(DriverComm.DRIVER_BAD_PACKET, packetCRC, dataPacket);
		}
		
		// A new array is allocated rather than clearing the one the sent DataPacket was built
		// from.
		packetByteArray = new byte[8];
		packetOffset    = 0;
		packetCRC       = 0;
		packetError     = false;
	}
	
	@SuppressLint("BinaryOperationInTimber")
	private void parseFrame(short[] frame, int length, int deltaSamples) {
		byte data = 0;
		try {
			// On failure, data stays 0 and is still stored, so the byte count matches the number
			// of characters received.
			data = getByte(frame, 0, length);
		} catch (BitIOException e) {
			Timber.w("parseFrame: Error: " + e.getMessage());
			if(e.bitError == -2) {
				Timber.w("parseFrame: UNCERTAIN: " + e.getMessage());
				uncertainCounter ++;
			}
			packetError = true;
		}
		
		Timber.d("parseFrame: Offset=" + packetOffset + "; byte=0x" + Integer.toHexString(data & 0xFF) + "; Error=" + packetError);
		
	 	packetByteArray[packetOffset] = data;
	 	if(packetOffset < packetByteArray.length - 1) {
	 		packetOffset ++;
	 	}
	}
	
	/**
	 * Returns a new array holding first followed by second; a null argument throws
	 * NullPointerException.
	 */
	public short[] concat(short[] first, short[] second) {
		  int firstLength = first.length;
		  int secondLength = second.length;
		  short[] result = new short[firstLength + secondLength];
		  System.arraycopy(first, 0, result, 0, firstLength);
		  System.arraycopy(second, 0, result, firstLength, secondLength);
		  return result;
	}
	
	@SuppressLint("BinaryOperationInTimber")
	private byte getByte(short[] frame, int offset, int length) throws BitIOException {
		// Bits are read from the field frameArray, which parseFrame also passes in as frame.
		boolean[] bitArray = new boolean[8];
		ArrayList<Integer> bitErrors = new ArrayList<Integer>();
		
		// Bit k is examined from offset + k * 147 + 18 for 110 samples at 44100 Hz, skipping the
		// bit edges.
		int bitLength = (int)(BIT_LENGTH * BIT_CHECK);
		int bitStart = (int)(BIT_LENGTH * (1 - BIT_CHECK) / 2);
		
		if (frameArray.length < length) throw new BitIOException(-1, "Bad Packet - Length");
		int bitNr = 0;
		int packetCheck = 0;
		// Bits arrive least significant first. Any negative code aborts the byte, carrying that
		// code so parseFrame can spot -2.
		while ( bitNr < 8 ) {
			int bit = parseBit(frameArray, offset + bitStart, bitLength, true);
			Timber.d("getByte: Bit: " + bitNr + " = " + bit);
			bitErrors.add(bit);
			if ( bit < 0 ) {
				throw new BitIOException (bit, bitErrors, "Bad Packet - Bits");
			} else { 
				offset += BIT_LENGTH;
				bitArray[bitNr] = bit > 0;
				packetCheck += bit;
			}
			bitNr++;
		}
		
		//Parsing the Parity Bit
		int bit = parseBit(frameArray, offset + bitStart, bitLength, true);
		bitErrors.add(bit);
		// Odd parity: with 3 ones in the data, the parity bit must be (3 + 1) % 2 = 0, keeping the
		// total odd.
		if (bit != (packetCheck + 1) % 2) { 
			throw new BitIOException (bit, bitErrors, "Bad Packet - Parity");
		}
		
		//Parsing the Postamble Bit
		offset += BIT_LENGTH;
		bit = parseBit(frameArray, offset + bitStart, bitLength, true);
		bitErrors.add(bit);
		// The stop bit must read as the one tone.
		if (bit != 1) {
			throw new BitIOException (bit, bitErrors, "Bad Packet - Postamble");
		}
		offset += BIT_LENGTH;
		
		return bitsToByte(bitArray);
	}
	
	/**
	 * Builds a file name from dumpPath, the dump timestamp, name, the history size and the digits
	 * in path. It prepends all stacked history, then writes one value per line on the main looper.
	 * buf is captured by reference, so changes made before the post runs are written.
	 */
	private void dumpFrame(String name, short[] buf, int length, ArrayList<Integer> path) {
		//pre append history
		final StringBuilder fn = new StringBuilder();
		final ArrayList<Short> history = new ArrayList<Short>();
		while(!historyStack.isEmpty()) {
			short[] hbuff = historyStack.pop();
			for (short b : hbuff) {
				history.add(b);
			}
		}
		fn.append(dumpPath);
		fn.append(dumpDate.getTime());
		fn.append("_"+name+"_");
		if (!history.isEmpty()) {
			fn.append("hist"+history.size()+"_");
		}
		for (Integer i : path) {
			fn.append(i);
		}
		fn.append(".txt");
		final short[] data = buf;
		final int len = length;
		Handler h = new Handler(Looper.getMainLooper());
		h.post(new Runnable() { public void run() {
			try {
				File dir = new File(dumpPath);
				boolean suc = dir.mkdirs();
				if(!suc) suc = dir.isDirectory();
				Log.e("TEST", "check dir "+dumpPath+" : "+suc);
				BufferedWriter writer = new BufferedWriter(new FileWriter(fn.toString()));
				if (history != null) {
					for(int i = 0; i < history.size(); i++) {
						writer.write(String.valueOf(history.get(i)));
						writer.newLine();
					}
				}
				for(int i = 0; i < len; i++) {
					writer.write(String.valueOf(data[i]));
					writer.newLine();
				}
				writer.close();
				Log.e("TEST", "wrote "+len+" lines to "+fn.toString());
			} catch (IOException e) { Log.e("TEST", e.toString());
			}
		}});
	}
	
	private void sendSignalIntegrity() {
		if ( !integrityEnable ) return;
		float[] val = {zeroIntegrity, oneIntegrity};
		// Sends {zeroIntegrity, oneIntegrity} on every 1002nd call.
		if ( integrityCounter++ > INTEGRIY_COUNTER ) {
			integrityCounter = 0;		
			sendOutMessage(DriverComm.DRIVER_SIG_INTEGRITY, 0x0, val, false);
		}
	}

	
	/**
	 * Bit b goes to position b, so {1,0,1,0,0,0,0,0} gives 5; a set bit 7 makes the byte negative,
	 * e.g. -128 for 0x80.
	 */
	private final static byte bitsToByte(boolean[] bits) {
		byte val = 0;
		if ( bits.length != 8 ) { return -1; }
		
		for ( int b = 0; b < 8; b++ ) val += (bits[b] ? 1 : 0) << b;
		return val;
	}

    /* ************************************************************************************ */
    /* Getter / Setter */
	/* ************************************************************************************ */
	public void setOutputHandler(Handler handler) {
		outputHandler  = handler;
	}
	
	public void initFrameArray() {
		setFrameLength(frameLength);
	}
	
	/**
	 * Reallocates, and resets the fill position, only when the length actually changes. The triple
	 * capacity leaves room for samples appended past one character.
	 */
	public void setFrameLength(int len) {
		if (len == frameLength) return;
		frameLength = len;
		frameArray = new short[frameLength * 3];
		frameArrayPos = 0;
	}
	
	/**
	 * Only changes the recorder. Decoding parameters follow from initFreqParams, which runs in the
	 * constructor and on AUDIO_CREATED.
	 */
	public void setFrequency(int frequency) {
		synchronized (audioMutex) {
			if (audioInput != null) {
				audioInput.setFrequency(frequency);
			}
		}
	}
	
	@SuppressLint("BinaryOperationInTimber")
	private void initFreqParams(int frequency) {
		Timber.i("initFreqParams: frequency=" + frequency);
		this.frequency = frequency;
		
		NO_AUDIO_SAMPLES = (int) (NO_AUDIO_SECONDS * frequency);
		
		CYCLE_ZERO = (float)(frequency / 4096. / 2.);
		CYCLE_ONE  = (float)(frequency / 2048. / 2.);
		// Integer division: 44100 gives 147 and 22050 gives 73.
		BIT_LENGTH = frequency / 300;
		PREAMBLE_THRESH = 5;
		
		SKIP_START_BIT_SAMPLES = (int)(BIT_LENGTH - PREAMBLE_RUNNING_AVERAGE_SIZE/2.*CYCLE_ZERO);
		
		LARGE_PACKET_DELTA = BIT_LENGTH * 2;
		
		switch (frequency) {
		case 44100:
			filterCoeffs = FILT_COEFF_44100;
			break;
		case 22050:
			filterCoeffs = FILT_COEFF_22050;
			break;
		case 48000:
			filterCoeffs = FILT_COEFF_48000;
			break;
		case 24000:
			filterCoeffs = FILT_COEFF_24000;
			break;
		default:
			filterCoeffs = FILT_COEFF_44100;
		}
		// Filter history restarts as zeros sized to the selected table.
		filterPrevFrame = new short[filterCoeffs.length];
	}
	
	public int getFrequency() {
		return this.frequency;
	}
	
	/**
	 * These accessors do nothing, or return false, while no AudioInput exists.
	 */
	public void setRunning(boolean val) {
		synchronized (audioMutex) {
			if(audioInput == null)
				return;
			audioInput.setRunning(val);
		}
	}

	public boolean isRunning() {
		synchronized (audioMutex) {
			if(audioInput == null)
				return false;
			return audioInput.isRunning();
		}
	}

	protected void setRecording(boolean val) {
		synchronized (audioMutex) {
			if(audioInput == null)
				return;
			audioInput.setRecording(val);
		}
	}
	
	public boolean isRecording() {
		synchronized (audioMutex) {
			if(audioInput == null)
				return false;
			return audioInput.isRecording();
		}
	}
	
	/**
	 * Clears the restart budget and builds a new AudioInput before starting it.
	 */
	public void startRecording() {
		Timber.d("startRecording");
		commState = CommState.NOT_CONNECTED;
		audioRestart = 0;
		synchronized (audioMutex) {
			initAudio();
			if (audioInput != null) {
				audioInput.startRecording();
			}
		}
	}
	
	public void stopRecording() {
		Timber.d("stopRecording");
		commState = CommState.NOT_CONNECTED;
		synchronized (audioMutex) {
			if(audioInput == null)
				return;
			releaseAudio();
		}
	}
	
	public float getSignalIntegrity() {
		synchronized(Float.valueOf(signalIntegrity)) {
			return signalIntegrity;
		}
	}
	
	@SuppressLint("BinaryOperationInTimber")
	private void printLogger() {}
	
    /* ************************************************************************************ */
    /* DataIO Exceptions */
	/* ************************************************************************************ */  
    private class BitIOException extends IOException {
		private static final long serialVersionUID = 1L;
		public final ArrayList<Integer> bitArray;
		/**
		 * bitError holds the failing parseBit code, or the parity or stop bit value read; bitArray
		 * holds every code read up to the failure.
		 */
		public final int bitError;
		
		public BitIOException (int err, String message) {
			super(message);
			bitError = err;
			bitArray = new ArrayList<Integer>();
		}

		public BitIOException (int err, ArrayList<Integer> bits, String message) {
			super(message);
			bitError = err;
			bitArray = bits;
		}
    }
    
    
    /* ************************************************************************************ */
    /* Fast-Maths */
	/* ************************************************************************************ */
    private static final int abs(int v) { return v > 0 ? v : -v; }
    /**
     * (short) -(-32768) wraps back to -32768, so the most negative sample stays negative.
     */
    private static final short abs(short v) { return v > 0 ? v : (short) -v; }
    private static final float abs(float v) { return v > 0.f ? v : -v; }
    
    private static final int max(int a, int b) { return a > b ? a : b; }
    private static final short max(short a, short b) { return a > b ? a : b; }
    private static final float max(float a, float b) { return a > b ? a : b; }
    
    private static final int min(int a, int b) { return a < b ? a : b; }
    private static final short min(short a, short b) { return a < b ? a : b; }
    private static final float min(float a, float b) { return a < b ? a : b; }
    
    private static final int sign(int v) { return v > 0 ? 1 : -1; }
    /**
     * Zero maps to -1, never to 0.
     */
    private static final short sign(short v) { return (short) (v > 0 ? 1 : -1); }
    private static final float sign(float v) { return v > 0 ? 1 : -1; }
    
    /* Native */
    private native float[] nativeFilterFrame(short[] frame, int len, float[] coeffs, int coeffLen, short[] prevFrame, int noise);

    /**
     * NOT_CONNECTED waits for a steady one tone, CONNECTED searches for a preamble, and RECEIVE
     * gathers one character's samples.
     */
    private enum CommState {
    	NOT_CONNECTED,
    	CONNECTED,
    	RECEIVE,
    }
    
    /**
     * A running average of the last n values added
     */
    class RunningAverage {
    	/**
    	 * Ring buffer of the last n values; runningAverageIndex is the next slot and values
    	 * saturates at Integer.MAX_VALUE.
    	 */
    	int[] runningAverage;
    	int runningAverageIndex;
    	int values;

		public RunningAverage(int size) {
			runningAverage = new int[size];
			runningAverageIndex = 0;
			values              = 0;
		}
		
		/**
		 * Finds the average of the values currently in the running average array
		 */
		public float getAverage() {
			// Averages only the filled slots; slot order does not matter.
			if(getAverageSize() == 0) {
				throw new IllegalStateException("Can't get average of no values");
			}
			
			float average = 0;
			for(int i = 0; i < getAverageSize(); i++) {
				average += runningAverage[i];
			}
			average = average / getAverageSize();
			
			return average;
		}
		
		/**
		 * Finds whether the average bit is 0 or 1, -1 if neither
		 */
		public int getAveragedBit() {
			// The zero tone is tested first. At 44100 Hz an average of 10 misses zero (|1 -
			// 10/5.38| ≈ 0.86) but matches one (|1 - 10/10.77| ≈ 0.07).
			float average = getAverage();
			
			if(abs(1 - (average / CYCLE_ZERO)) < T_CYCLE_FACT) {
				return 0;
			}
			
			if(abs(1 - (average / CYCLE_ONE)) < T_CYCLE_FACT) {
				return 1;
			}
			
			return -1;
		}
		
		/**
		 * Pushes a value into the running average ring buffer
		 * @param value
		 */
		public void push(int value) {
			// Overwrites the oldest value once the buffer is full.
			runningAverage[runningAverageIndex] = value;
			runningAverageIndex = (runningAverageIndex + 1) % runningAverage.length;
			if(values < Integer.MAX_VALUE) {
				values ++;
			}
		}
		
		/**
		 * Calculates the Peak to Peak amplitude.
		 */
		public int peakToPeak() {
			// For example, samples from -3000 to 3000 give 6000, which parseBit turns into a
			// threshold of 1000.
			if(getAverageSize() == 0) {
				throw new IllegalStateException("Can't get average of no values");
			}
			
			int min = runningAverage[0];
			int max = runningAverage[0];
			for(int i = 1; i < getAverageSize(); i++) {
				min = Math.min(min, runningAverage[i]);
				max = Math.max(max, runningAverage[i]);
			}
			
			return max - min;
		}
		
		public int getAverageSize() {
			// Grows with each push until it reaches the buffer size.
			return Math.min(values, runningAverage.length);
		}
	}

}
