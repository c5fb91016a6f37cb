package com.cynevia.darioandroid.glucometer;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.cynevia.darioandroid.glucometer.audio.parameters.IAudioSettingsProvider;

import java.util.Arrays;

import timber.log.Timber;

/**
 * Capture thread that stays alive between recordings. Each recording session opens a fresh
 * AudioRecord and closes it again. Results go to outputHandler as Message objects: AUDIO_CREATED,
 * AUDIO_FRAME, NO_AUDIO, or 13056 for an exception.
 */
public class AudioInput extends Thread implements Runnable {
	private volatile Handler outputHandler;

	private static String LOG_STR = AudioInput.class.getSimpleName();

	// Output constants
	public static final int AUDIO_CREATED = 0x1000; // 4096
	public static final int AUDIO_FRAME = 0x1001; // 4097
	public static final int NO_AUDIO = 0x1002; // 4098

	private int ACT_ID_CODE = DriverComm.AUDIO_INPUT;

	private volatile AudioRecord recordInstance = null;

	private int frequency, HWBufferSize, recordBufferLength, frameLength;

	private final int NO_AUDIO_COUNTER_MAX = 300;
	private int noAudioCounter = 0;

	private int channelConfig = AudioFormat.CHANNEL_IN_MONO;// 16;
	private int audioEncoding = AudioFormat.ENCODING_PCM_16BIT; // 2; // bits per sample
	private int lastSupportedFreq, maxFreq;

	private volatile boolean isRunning, isRecording;

	private volatile boolean parametersChanged = false;
	private final Object mutex = new Object();

	private final IAudioSettingsProvider audioRecordWrapper;

	/**
	 * Creates a new instance of AudioInput and starts its thread. The instance is initially not recording.
	 * To start capturing the audio call startRecording, and to stop it - call stopRecording.
	 *
	 * @param frequency
	 *            Requested audio frequency. If it is not supported, the last supported frequency is used.
	 * @param bufferSizes
	 *            Requested output audio frame length.
	 * @param audioRecordWrapper
	 *            Provides the audio source used for recording.
	 */

	public AudioInput(int frequency, int bufferSizes, IAudioSettingsProvider audioRecordWrapper) {
		// Stored first, because audioRecordCreate reads the audio source from it on the capture
		// thread started below.
		this.audioRecordWrapper = audioRecordWrapper;
		// Try to initialize audio capturing
		try {
			setOutputHandler(null);
			freqMap = new SparseArray<>();

			// Save the requested frame length
			frameLength = bufferSizes;

			// Put a default value inc case that frequency check fails in run
			// method
			lastSupportedFreq = 22050;

			// Must run before any setFrequency that should use the map. While freqMap is still
			// empty, setFrequency takes rates as given, which the probing in checkFrequencies
			// relies on.
			initFrequencyMap();

			// If no probed rate is supported, this is null and the next line throws. The catch
			// below then reports message 13056 and the thread is never started.
			int[] fHolder = getFrequencyList();
			// The list is sorted ascending, so the last entry is the highest supported rate.
			maxFreq = fHolder[fHolder.length - 1];

			// After probing, a rate not in the map falls back to lastSupportedFreq, which is the
			// last rate in freqList that passed. For example, with all five supported, requesting
			// 32000 gives 48000.
			setFrequency(frequency);

			// Sets HWBufferSize and recordBufferLength for the chosen rate before the thread first
			// needs them.
			getMinBufferSize();

			isRunning = false;
			isRecording = false;

			setName(LOG_STR);
			start();
		} catch (Exception e) {
			// The third element is replaced by the stack trace, one frame per line.
			final String[] errorStr = { "Exception", LOG_STR, e.toString() };
			StackTraceElement[] elements = e.getStackTrace();
			errorStr[2] = "";
			for (StackTraceElement item : elements)
				errorStr[2] += item.toString() + "\n";
			sendOutMessage(DriverComm.DRIVER_EXCEPTION, 0, errorStr);
		}

	}

	/**
	 * Replaces any previous recorder. Returns true and sends AUDIO_CREATED with the rate only when
	 * the new instance initialized.
	 */
	private boolean audioRecordCreate() {
		try {
			if (recordInstance != null) {
				if (recordInstance.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED)
					recordInstance.stop();
				recordInstance.release();
				recordInstance = null;
			}

			recordInstance = new AudioRecord(audioRecordWrapper.getAudioSourceValue(), frequency, channelConfig, audioEncoding,
					HWBufferSize * 8);

			// Up to four attempts, each stopping at the first one that initializes. The buffer is
			// HWBufferSize×8, then ×8, ×4 and ×2 (i=0..2 gives 2^3, 2^2, 2^1).
			final int n = 3;
			for (int i = 0; i < n && recordInstance.getState() == AudioRecord.STATE_UNINITIALIZED; i++) {
				recordInstance = new AudioRecord(audioRecordWrapper.getAudioSourceValue(), frequency, channelConfig, audioEncoding,
						HWBufferSize * (int) Math.pow(2, (n - i)));
			}

			// The no-audio count restarts with every new recorder.
			noAudioCounter = 0;

			if (recordInstance.getState() != AudioRecord.STATE_UNINITIALIZED) {
				sendOutMessage(AUDIO_CREATED, getFrequency(), null);
				return true;
			}

		} catch (IllegalArgumentException e) {
			throw new IllegalStateException("recordInstance: AudioRecord init failed", e);
		}

		return false;
	}

	@SuppressLint("BinaryOperationInTimber")
	private void audioRecordRelease() {
		if (recordInstance != null) {
			try {
				if (recordInstance.getState() == AudioRecord.STATE_INITIALIZED && recordInstance.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
					recordInstance.stop();
				recordInstance.release();
				recordInstance = null;
			} catch (Exception e) {
				recordInstance = null;
				Timber.w("release: Exception - " + e.getMessage());
			}
		}
		// Wakes the run loop if it is waiting, so it rechecks its flags.
		synchronized (mutex) {
			mutex.notifyAll();
		}
	}

	/**
	 * Releases the audio capture resources. It is recommended to call this method to free up the
	 * resources that the object takes. Once this method is called the instance of AudioInput will not work
	 * properly any more.
	 */
	public void release() {
		Timber.i("release:");
		// Also clears isRecording and wakes the capture thread. The join then waits at most 100 ms
		// for it to finish.
		setRunning(false);
		audioRecordRelease();

		try {
			join(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Saves the minimal audio recording buffer length, provided by the system. HWBufferSize keeps the
	 * minimal buffer size, and recordBufferLength - the requested frame length if it is less than half of
	 * the minimal buffer size, otherwise a tenth of half of the minimal buffer size. If the buffer size is
	 * valid, the current frequency is saved as the last supported one.
	 */
	private void getMinBufferSize() {
		try {
			// Cache the minimum buffer size needed for audio hardware and store it into HwBufferSize
			HWBufferSize = AudioRecord.getMinBufferSize(frequency, channelConfig, audioEncoding);

			if (HWBufferSize > 0) {
				lastSupportedFreq = getFrequency();

				// HWBufferSize is in bytes. With 16-bit mono, HWBufferSize/2 is the minimum buffer
				// in samples. For example, with 3584 bytes, a frameLength of 1024 is kept, while
				// 2048 gives 3584/2/10 = 179 samples.
				if (frameLength < HWBufferSize / 2)
					recordBufferLength = frameLength;
				else
					recordBufferLength = (HWBufferSize / 2 / 10);
			}
		} catch (Exception e) {
			throw new IllegalStateException("recordInstance: getMinBufferSize failed", e);
		}
	}

	@Override
	public void run() {
		// Any exception in this loop ends the thread. It is reported as message 13056, whose obj
		// holds the stack trace.
		isRunning = true;

		try {
			// Main recording loop
			while (isRunning) {
				// Wait until the start recording command is received
				while (isRunning && !isRecording) {
					synchronized (mutex) {
						try {
							// The timeout makes the loop recheck isRunning and isRecording every
							// second, even if a notify was missed.
							mutex.wait(1000);
						} catch (InterruptedException e) {
							throw new IllegalStateException("run(): mutex.Wait() interrupted", e);
						}
					}
				}
				// Exit  if the stop recording message is received
				if (!isRunning)
					break;

				// Check if the new frequency is supported
				if (parametersChanged) {
					// Cleared before re-probing, so a setFrequency arriving meanwhile is picked up
					// on the next session.
					parametersChanged = false;

					getMinBufferSize();

					// If inFreq is not supported, revert to the last
					// supported frequency
					// so we don't get stuck at the current unsupported freq
					if (HWBufferSize < 0) {
						// getMinBufferSize sets HWBufferSize to a negative error code for an
						// unsupported rate. Falling back keeps the next AudioRecord from being
						// built on it.
						setFrequency(lastSupportedFreq);

						getMinBufferSize();
					}
				}

				if (audioRecordCreate()) {
					recordInstance.startRecording();
					Timber.i("startRecording()");

					// setRecording(false) is not signalled. It is seen here after the current read
					// returns.
					while (isRecording && isRunning) {
						readAudio(recordInstance, recordBufferLength);
					}

					Timber.i("stopRecording()");
					audioRecordRelease();

				} else
					throw new IllegalStateException("Can't create recordInstance");
			}

			Timber.i("stopRunning()");

		} catch (Exception e) {
			final String[] errorStr = { "Exception", LOG_STR, e.toString() };
			StackTraceElement[] elements = e.getStackTrace();
			errorStr[2] = "";
			for (StackTraceElement item : elements)
				errorStr[2] += item.toString() + "\n";
			sendOutMessage(DriverComm.DRIVER_EXCEPTION, 0, errorStr);
		}
	}

	int tempCounter = 0;

	/**
	 * Sends messages to the output handler, with ACT_ID_CODE as arg1 of the message. The arguments to the
	 * message are scalar and object variables that allow the sender to send out the data. Does nothing if
	 * the output handler is null or more than 3 messages in a row failed to be sent.
	 *
	 * @param msgType
	 *            Message type to be copied into Message.what.
	 * @param arg1
	 *            Scalar input argument, specifying additional information, such as the length of the data
	 *            being sent out.
	 * @param obj
	 *            Input Object holding the data.
	 */
	private void sendOutMessage(int msgType, int arg1, Object obj) {
		Message msg;

		int transactionID = ACT_ID_CODE;

		if (outputHandler != null) {

			// Once more than three sends have failed, every later message is dropped.
			if (tempCounter > 3)
				return;

			// arg1 of the message is always ACT_ID_CODE, and this arg1 becomes arg2. The target is
			// filled in by sendMessage.
			msg = Message.obtain(null, msgType, transactionID, arg1, obj);
			if (outputHandler.sendMessage(msg))
				tempCounter = 0;
			else
				tempCounter++;
		} else
			Timber.d( "sendOutMessage: outputHandler==null");
	}

	@SuppressLint("BinaryOperationInTimber")
	private void readAudio(AudioRecord list, int bufferLength) throws IllegalStateException {
		final short[] shortArray;
		int numberRead = 0;

		// A new array per read, because the array itself is handed to the receiver as the message
		// object.
		shortArray = new short[bufferLength];

		numberRead = list.read(shortArray, 0, shortArray.length);
		if (numberRead == AudioRecord.ERROR_INVALID_OPERATION)
			throw new IllegalStateException("recordInstance.read(): ERROR_INVALID_OPERATION");
		else if (numberRead == AudioRecord.ERROR_BAD_VALUE)
			throw new IllegalStateException("recordInstance.read(): ERROR_BAD_VALUE");
		else if (numberRead == AudioRecord.ERROR_INVALID_OPERATION)
			throw new IllegalStateException("recordInstance.read(): ERROR_INVALID_OPERATION");

		if (numberRead > 0) {
			// Send the collected audio data to the output handler
			sendOutMessage(AUDIO_FRAME, numberRead, shortArray);
		} else {
			// counting no audio reads, to check if audio is avalaible
			Timber.d("readAudio: read " + numberRead + "; noAudioCounter=" + noAudioCounter);
			// Counts every read returning zero or less for this recorder, not only consecutive
			// ones. At 300, recording stops and NO_AUDIO is sent.
			noAudioCounter++;
			if (noAudioCounter >= NO_AUDIO_COUNTER_MAX) {
				setRecording(false);
				sendOutMessage(NO_AUDIO, 0, null);
			}
		}
	}

	/**
	 * Probing overwrites frequency, HWBufferSize, recordBufferLength and lastSupportedFreq. Only
	 * frequency is restored afterwards.
	 */
	private boolean[] checkFrequencies(int[] inFreq) {
		final boolean[] result = new boolean[inFreq.length];

		int currentFreq = getFrequency();

		for (int i = 0, cnt = inFreq.length; i < cnt; i++) {
			setFrequency(inFreq[i]);
			getMinBufferSize();

			if (HWBufferSize > 0)
				result[i] = true;
			else
				result[i] = false;

		}

		setFrequency(currentFreq);

		return result;
	}

	public void setOutputHandler(Handler outPipe) {
		outputHandler = outPipe;
	}

	/**
	 * Sets a new audio frequency.
	 *
	 * @param inFreq
	 *            Input new frequency, cropped to the maximal supported one. If it is not in the map of
	 *            supported frequencies, the last supported frequency will be chosen.
	 */
	public void setFrequency(int inFreq) {
		// no frequency change
		if (inFreq == frequency)
			return;
		// This branch is taken during probing, before freqMap is filled.
		if (freqMap == null || freqMap.size() == 0) {

			// If the frequency map is not available from the last device
			// query, use the default algorithm.
			frequency = inFreq;
			// If parameters changed flag is true, the run loop will handle the
			// updates
			parametersChanged = true;
		} else {
			// crop the f to the allowed maximum if invalid
			int f = (inFreq > maxFreq) ? maxFreq : inFreq;

			// get the appropriate f
			String str = freqMap.get(f);
			// Only exact map keys are accepted. Any other rate, after capping at maxFreq, becomes
			// lastSupportedFreq.
			frequency = (str == null) ? lastSupportedFreq : Integer.parseInt(str);

			// If parameters changed flag is true, the run loop will handle the
			// updates
			parametersChanged = true;
		}
	}

	/**
	 * Retrieves the currently selected audio frequency. If between setFrequency and getFrequency the run
	 * thread has had no chance to check if the parameters changed, the returned frequency may be different
	 * from the actual frequency, set by the run thread.
	 *
	 * @return Returns the current frequency.
	 */
	public int getFrequency() {
		return frequency;
	}

	/**
	 * Sets the running mode to true of false.
	 *
	 * @param start
	 *            If true sets the running mode. To stop running call setRunning(false) or release().
	 */
	public void setRunning(boolean start) {
		if (isRunning == start)
			return;
		isRunning = start;
		if (!isRunning) {
			// Stopping also stops recording, so the read loop and the wait loop both exit.
			setRecording(false);
		}
		synchronized (mutex) {
			mutex.notifyAll();
		}
	}

	/**
	 * Checks if the current object is in running mode.
	 *
	 * @return Returns true if running, otherwise - false.
	 */
	public boolean isRunning() {
		return isRunning;
	}

	/**
	 * Sets the recording mode to either true or false
	 *
	 * @param record
	 *            If true sets the recording mode. To stop recording call setRecording(false) or
	 *            stopRecording().
	 */
	protected void setRecording(boolean record) {
		if (isRecording == record)
			return;
		isRecording = record;
		// Only a start needs to wake the waiting thread. A stop is polled by the read loop.
		if (record) {
			synchronized (mutex) {
				mutex.notifyAll();
			}
		}
	}

	/**
	 * Checks if the current object is in recording mode.
	 *
	 * @return Returns true if recording, otherwise - false.
	 */
	public boolean isRecording() {
		return isRecording;
	}

	/**
	 * Sets the recording mode to true. Recording only takes place while AudioInput is in running mode.
	 */
	public void startRecording() {
		setRecording(true);
	}

	/**
	 * Stops the recording, while keeping the inner state running. Its similar to setRecording(false).
	 */
	public void stopRecording() {
		setRecording(false);
	}

	SparseArray<String> freqMap;

	/**
	 * Gets the device capabilities. Checks them and saves in a SparseArray for further usage.
	 *
	 */
	private void initFrequencyMap() {
		freqMap = new SparseArray<>();

		int[] freqList = { 11025, 16000, 22050, 44100, 48000 };

		boolean[] freqflag = checkFrequencies(freqList);

		for (int i = 0, n = freqList.length; i < n; i++) {
			if (freqflag[i]) {
				int f = freqList[i];
				// Keeps one entry per rate. The value is the rate as text, which setFrequency
				// parses back.
				if (freqMap.indexOfKey(f) < 0) {
					String str = Integer.toString(f);
					freqMap.put(f, str);
				}
			}
		}
	}

	/**
	 * Retrieves the list of supported frequencies.
	 *
	 * @return Returns integer array with the supported frequencies. The method returns null if the list is
	 *         empty.
	 */
	public int[] getFrequencyList() {
		if (freqMap == null || freqMap.size() == 0)
			return null;

		int size = freqMap.size();

		int[] flist = new int[size];

		for (int i = 0; i < size; i++)
			flist[i] = freqMap.keyAt(i);

		// Ensures ascending order, which the constructor relies on to take the last element as
		// maxFreq.
		Arrays.sort(flist);

		return flist;
	}
}
