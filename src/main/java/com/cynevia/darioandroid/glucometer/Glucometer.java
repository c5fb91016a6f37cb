/*
 * Drives an audio-jack glucose meter through a state machine. A headset-plug broadcast receiver,
 * an audio-focus listener and DataInput all deliver events to a Handler on this thread's own
 * Looper. Each packet is mapped to a requested state, and changeState checks it with StateMachine,
 * runs its side effects in parseState (stepping output power, saving power, opening or closing
 * audio), commits it and sends a cloned DriverDevice to the output handler. Output power is kept
 * in SharedPreferences per meter serial, plus a startup value, and the shared driverDevice,
 * stateMachine and audio objects are swapped under mutex.
 */
package com.cynevia.darioandroid.glucometer;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.cynevia.darioandroid.crosslibtools.RxStreamRelay.IStreamConnectionHandler;
import com.cynevia.darioandroid.glucometer.audio.parameters.AudioParametersProvider;
import com.cynevia.darioandroid.glucometer.audio.parameters.IAudioSettingsProvider;
import com.cynevia.darioandroid.glucometer.verification.ISerialGlucoVerifier;
import com.cynevia.darioandroid.glucometer.verification.SerialGlucoVerificationErrorCallback;
import com.cynevia.darioandroid.glucometer.verification.SerialGlucoVerifierStateManager;

import java.util.Arrays;
import java.util.Map;

import timber.log.Timber;

@SuppressLint("HandlerLeak")
public class Glucometer extends Thread implements Runnable
{
    /**
     * Placed in Message.arg1 of every message built by sendOutMessage(int, int, Object), while
     * that method's own arg1 parameter ends up in Message.arg2.
     */
    private int ACT_ID_CODE = DriverComm.DRIVER;
    private static String LOG_STR = "Glucometer";
    private int inputFreq;
    private int outputFreq;
    private int previousVolume;
    private volatile DataInput dataInput;
    private volatile DataOutput dataOutput;
    private volatile DriverDevice driverDevice;
    private StateMachine stateMachine;
    /**
     * Counts NACKs since the last accepted packet; sendNack forces a shutdown once it passes
     * MAX_NACK_COUNTER, and initAudio clears it for each new audio session.
     */
    private int nackCounter = 0;
    private static final int MAX_NACK_COUNTER = 3000;
    /**
     * Output gain last applied to DataOutput; setPowerVolume updates it only while an output
     * exists, so it can lag behind a value requested while audio is closed.
     */
    private float powerVolume;
    /**
     * Guards the swapping of driverDevice, stateMachine, dataInput, dataOutput and outputHandler
     * between the looper thread, the caller of init or release, and the broadcast and focus
     * callbacks.
     */
    private final Object mutex = new Object();
    /**
     * Created in run() on this thread; it stays null until run starts, and every posted event
     * (jack changes, focus changes, deferred audio release) runs on it.
     */
    private Handler inputHandler;
    private Handler outputHandler;
    /**
     * Last known jack state from the headset broadcast; initAudio refuses to open audio streams
     * while it is false.
     */
    private boolean inputConnected = false;
    private Context mContext;
    /**
     * Store for per-meter power: each key is the encoded meter serial as a decimal string with a
     * float value, and the startup power lives under a separate fixed key in the same store.
     */
    private static final String PREFS_NAME = "DarioGMPowerTablePrefs";
    private SharedPreferences mPrefs;
    private BroadcastReceiver serviceRegister;
    private final IAudioSettingsProvider audioSettingsProvider;
    private IStreamConnectionHandler mAudioBufferRegistrationHandler;
    public static final int MAX_VOLUME_INCREASE_ATTEMPT = 30;
    /**
     * Also reused in enableSerialStrictMode as the number of times a meter serial must be
     * verified.
     */
    public static final int MAX_CONSECUTIVE_CONNECTION_FAILURES = 2;
    private final ISerialGlucoVerifier mSerialVerifier;


    /**
     * Incremented on each SHUTDOWN and cleared when a device is accepted, so only failures with no
     * accepted device between them count.
     */
    private int consecutiveConnectionFailures = 0;

    /**
     * Unchecked cast of every entry in the store, so the result also contains the startup-power
     * entry.
     */
    public Map<String, Float> getDevicePowerMap()
    {
        return (Map<String, Float>) mPrefs.getAll();
    }

    /**
     * Defaults to 1 when no startup power has been saved, for example after resetPowerTable.
     */
    float getStartupPower()
    {
        return mPrefs.getFloat("", 1);
    }

    /**
     * Looks up the power stored for this meter's encoded serial, e.g. serial 12345 reads key
     * "12345"; a meter never saved gets the default 1.
     */
    float getDevicePower(DriverDevice device)
    {
        return mPrefs.getFloat(((Long) device.getEncodedGlucometerModelVersionSerial()).toString(), 1);
    }

    /**
     * apply writes in the background, so the value is visible to later reads at once but may not
     * yet be on disk.
     */
    void saveDevicePower(DriverDevice device, float power)
    {
        SharedPreferences.Editor ed = mPrefs.edit();
        ed.putFloat(((Long) device.getEncodedGlucometerModelVersionSerial()).toString(), power);
        ed.apply();
    }

    void saveStartupPower(float power)
    {
        SharedPreferences.Editor ed = mPrefs.edit();
        ed.putFloat("", power);
        ed.apply();
    }

    /**
     * Removes every per-meter power and the startup power, so the next session starts from the
     * default of 1.
     */
    public void resetPowerTable()
    {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Milliseconds the public init() waits between tearing down the driver and restarting it.
     */
    private static final int INIT_SLEEP = 300;

    /**
     * Uses 44100 Hz for both directions and no output handler, so state messages are only logged
     * until setOutputHandler supplies one.
     */
    public Glucometer(Context context, AudioParametersProvider audioSettingsProvider)
    {
        this(context, 44100, 44100, null, audioSettingsProvider);
    }

    /**
     * The buffer registration handler is assigned after the delegated constructor has run init,
     * which is harmless because it is consulted only when audio streams are opened or released.
     */
    public Glucometer(Context context, Handler outputHandler, IStreamConnectionHandler audioBufferRegistrationHandler, IAudioSettingsProvider audioSettingsProvider)
    {
        this(context, DriverComm.FREQ_INPUT, DriverComm.FREQ_OUTPUT, outputHandler, audioSettingsProvider);
        mAudioBufferRegistrationHandler = audioBufferRegistrationHandler;

    }

    /**
     * mContext and mPrefs must be set before init, which reads the stream volume and restores
     * audio settings through the context.
     */
    public Glucometer(Context context, int inputFreq, int outputFreq, Handler outputHandler, IAudioSettingsProvider audioSettingsProvider)
    {
        this.audioSettingsProvider = audioSettingsProvider;
        this.mSerialVerifier = new SerialGlucoVerifierStateManager();
        mContext = context;
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        setOutputHandler(outputHandler);
        init(inputFreq, outputFreq, false);
    }

    /**
     * Binds a Looper to this thread, builds inputHandler on it and then blocks in Looper.loop()
     * until releaseDriver quits the looper.
     */
    @Override
    public void run()
    {
        Looper.prepare();
        inputHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch(msg.what){
                    // A packet that parses is acknowledged and resets the NACK count; a rejected
                    // one counts toward the forced shutdown in sendNack.
                    case DriverComm.DRIVER_DATA_PACKET: // data packet received
                    {
                        DataPacket dp = (DataPacket)msg.obj;
                        if (parsePacket(dp))
                        {
                            Timber.d("datapacket type " + dp.getType());
                            nackCounter = 0;
                            sendAck();
                        }
                        else sendNack();
                    }
                    break;
                    case DriverComm.DRIVER_BAD_PACKET:
                    {
                        sendNack();
                    }
                    break;
                    case DriverComm.DRIVER_AUDIO_DISCONNECT:
                    {
                        // Passes the disconnect code in arg2 so it reaches the device state and
                        // the outgoing state message.
                        changeState(StateMachineComm.DriverState.DISCONNECTED, DriverComm.DRIVER_AUDIO_DISCONNECT, null);
                    }
                    break;
                    case DriverComm.DRIVER_AUDIO_CONNECT: // output connected
                    {
                        changeState(StateMachineComm.DriverState.FSK_CONNECTED);
                    }
                    break;
                    case DriverComm.DRIVER_SIG_INTEGRITY: // forwarded to the UI handler
                    {
                        sendOutMessage(msg);
                    }
                    break;
                    case DriverComm.DRIVER_EXCEPTION: // exception report
                    {
                        parseException(msg);
                    }
                    break;
                    case DriverComm.DRIVER_AUDIO_ERROR: // shutdown request
                    {
                        // msg.arg2 carries the error code that becomes the SHUTDOWN code.
                        shutdownState(msg.arg2);
                    }
                    break;
                    case DriverComm.DRIVER_SEND_RESPONSE: // raw bytes to send
                    {
                        if (msg.obj != null)
                        {
                            dataOutput.sendBytes((byte[])msg.obj);
                        }
                    }
                    break;
                }
            }
        };
        // initAudio hands DataInput whatever inputHandler held at that moment, which is null if
        // audio opened before this thread ran, so the handler is attached again here.
        if (dataInput != null)
            dataInput.setOutputHandler(inputHandler);
        try
        {
            Looper.loop();
        }
        catch (Exception e)
        {
            // Builds the same three-string layout that DRIVER_EXCEPTION messages carry, with index
            // 2 replaced by the stack trace one frame per line, because parseException reads only
            // index 2.
            String values[] = new String[3];
            values[0] = "Exception";
            values[1] = LOG_STR;
            values[2] = e.toString();

            StackTraceElement[] stackElements = e.getStackTrace();
            values[2] = "";
            for (StackTraceElement ste : stackElements)
                values[2] += (ste.toString() + "\n");
            parseException(Message.obtain(null, DriverComm.DRIVER_EXCEPTION, 0, 0, values));
        }
    }

    private void sendOutMessage(int what, int arg1, Object data)
    {
        int arg2 = ACT_ID_CODE;
        Timber.w("sendOutMessage: 0x" + Integer.toHexString(what) + " " +
                arg2 + " 0x" + Integer.toHexString(arg1) + " " + data);

        Message uiMessage = Message.obtain(null, what, arg2, arg1, data);
        if (outputHandler != null)
        {
            uiMessage = Message.obtain(null, what, arg2, arg1, data);
            outputHandler.sendMessage(uiMessage);
        }
        else
            Timber.w("sendOutMessage: no outputHandler set");
    }

    private void showMessageInUiForDebugging(final String msg)
    {
    }

    /**
     * Sends a copy because the message being handled belongs to the current dispatch and is
     * recycled by the Looper once handleMessage returns.
     */
    private void sendOutMessage(Message uiMessage)
    {
        Timber.w("sendOutMessage: " + Integer.toHexString(uiMessage.what) + " " +
                uiMessage.arg1 + " " + Integer.toHexString(uiMessage.arg2) + " " + uiMessage.obj);

        if (outputHandler != null)
        {
            Message msg = Message.obtain(uiMessage);
            outputHandler.sendMessage(msg);
        }
    }

    private boolean changeState(StateMachineComm.DriverState nextState)
    {
        return changeState(nextState, 0, null);
    }

    /**
     * Three gates must all pass in order: StateMachine approves the transition, parseState runs
     * side effects and may veto, then StateMachine commits. Side effects therefore run even when
     * the final step fails; for example, DISCONNECTED with code -1 releases audio but is then
     * vetoed, so no state message goes out. Only after a commit is the device updated and a clone
     * sent out, so later changes to the live device do not reach the receiver.
     */
    private boolean changeState(StateMachineComm.DriverState nextState, int arg2, byte[] data)
    {
        Timber.d("? request to changeState: currState=" + stateMachine.getState() + "; nextState=" + nextState
                + "; code=0x" + Integer.toHexString(arg2) + "; payload=" + Arrays.toString(data));
        boolean approved = nextState != null;
        if (approved)
            approved = stateMachine.validateTransition(nextState);

        if (approved)
            approved = parseState(stateMachine.getState(), nextState, arg2, data);
        if (approved)
            approved = stateMachine.setState(nextState);

        if (approved)
        {
            Timber.d("! changeState approved");
            if (getDevice() != null)
            {
                getDevice().setState(nextState, arg2, data);
                // The device's state code goes in Message.arg2 and the clone in obj.
                sendOutMessage(DriverComm.DRIVER_STATE, getDevice().getStateCode(), getDevice().clone());
            }
            else
                Timber.w("getDevice() is null");
        }

        return approved;
    }

    /**
     * The first switch only calls an empty debug hook; the second performs the real work of each
     * state, and only SHUTDOWN and DISCONNECTED can make the result false.
     */
    private boolean parseState(StateMachineComm.DriverState currentState, StateMachineComm.DriverState nextState, int arg2, byte[] data)
    {
        Timber.d("parseState: currState=" + currentState + "; nextState=" + nextState);
        boolean res = true;
        switch(nextState){
            case SHUTDOWN:
            case DISCONNECTED:
                showMessageInUiForDebugging("DISCONNECTING");
                break;
            case JCK_CONNECTED:
                showMessageInUiForDebugging("CONNECTING");
                break;
        }

        switch (nextState)
        {
            case PWR_ADJUST:
                reduceVolume();
                break;
            case PWR_ADJUST_OK:
                saveVolume();
                break;
            case SHUTDOWN:
            case DISCONNECTED:
                res =  shutdownOrDisconnect(nextState, arg2, data);
                break;
            case JCK_CONNECTED:
                initAudio();
                break;
            case FSK_CONNECTED:
                fskConnected();
                break;
        }
        return res;
    }

    /**
     * Each SHUTDOWN adds one failure; the third in a row, and every later one until
     * parseDeviceData accepts a meter, clears the power table (count 1 and 2 do nothing, 3 and 4
     * reset). Audio release is posted to the looper so it runs after the current message finishes;
     * before the thread has a handler it runs inline.
     */
    private boolean shutdownOrDisconnect(StateMachineComm.DriverState nextState, int arg2, byte[] arg3)
    {
        if (nextState == StateMachineComm.DriverState.SHUTDOWN)
        {
            if (++consecutiveConnectionFailures > MAX_CONSECUTIVE_CONNECTION_FAILURES)
            {
                Timber.w("resetting power table due to " + consecutiveConnectionFailures + "consecutive connection failures");
                resetPowerTable();
            }
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                releaseAudio();
            }
        };

        if (inputHandler != null)
        {
            inputHandler.post(r);
        }
        else
            r.run();

        // Every other SHUTDOWN or DISCONNECTED request is approved, including DISCONNECTED with
        // any other code.
        return !((nextState == StateMachineComm.DriverState.DISCONNECTED) && (arg2 == -1)); // a disconnect with code -1 (audio focus loss) is not approved

    }

    /**
     * Called back by StateMachine through stateMachineInterface when a state times out; it
     * requests the timeout state with the fixed code 176 and a two-byte payload of the timed-out
     * state's value and the reason.
     */
    private void parseTimeout(StateMachineComm.DriverState currentState, StateMachineComm.DriverState timeoutState, byte reason)
    {
        changeState(timeoutState, 176, new byte[]{currentState.getValue(), reason});
    }

    /**
     * Once the meter answers, outgoing data switches to FSK framing; with no open output there is
     * nothing to change.
     */
    private void fskConnected()
    {
        Timber.w("fskConnected()");
        if (dataOutput != null)
            dataOutput.setDefaultFrame(DataOutput.OUTPUT_TYPE.FSK);
    }

    /**
     * Skips a repeat shutdown so that errors arriving after SHUTDOWN neither add more connection
     * failures nor release audio again.
     */
    private void shutdownState(int arg2)
    {
        if (getDevice().getState() == StateMachineComm.DriverState.SHUTDOWN)
            return;

        Timber.w("shutDownState: code=0x" + Integer.toHexString(arg2));
        changeState(StateMachineComm.DriverState.SHUTDOWN, arg2, null);
    }

    /**
     * Field initializers run before the constructor body, so this exists by the time init builds
     * the first StateMachine.
     */
    StateMachine.StateMachineInterface stateMachineInterface = new StateMachine.StateMachineInterface() {

        @Override
        public void ParseTimeout(StateMachineComm.DriverState currentState, StateMachineComm.DriverState timeoutState, byte reason) {
            Glucometer.this.parseTimeout(currentState,timeoutState, reason);
        }
    };

    private void parseInputStatusChange(boolean connected)
    {
        changeState(connected ? StateMachineComm.DriverState.JCK_CONNECTED : StateMachineComm.DriverState.DISCONNECTED);
    }

    /**
     * Returns whether the packet is acknowledged. Types that only request a state return true
     * whatever changeState decides, the delegated types return their own verdict, and NONE is
     * always NACKed.
     */
    private boolean parsePacket(DataPacket dp)
    {
        if (dp == null)
        {
            Timber.w("parsePacket: packet==null");
            return false;
        }

        Timber.w("parsePacket: type=" + dp.getType());

        switch (dp.getType())
        {
            case NONE:
                return false;
            case CONNECT_REQUEST:
                changeState(StateMachineComm.DriverState.CONNECT);
                break;
            case DEVICE_DATA:
                return parseDeviceData(dp);
            case POWER_ADJUST_OK:
                changeState(StateMachineComm.DriverState.PWR_ADJUST_OK);
                break;
            case POWER_ADJUST:
                changeState(StateMachineComm.DriverState.PWR_ADJUST);
                break;
            case NO_STRIP:
                changeState(StateMachineComm.DriverState.NO_STRIP);
                break;
            case CLEAN_STRIP:
                changeState(StateMachineComm.DriverState.CLEAN_STRIP);
                break;
            case BAD_STRIP:
                return parseBadStrip(dp);
            case MEASURING_STARTED:
                return parseMeasureStart(dp);
            case ELECTRIC_STRIP_MEASURING_STARTED:
                return parseCheckStrip(dp);
            case MEASURE_RESULT:
                return parseMeasureResult(dp);
            case EXTENDED_MEASURE_RESULT:
                return parseExtendedMeasureResult(dp);
            case ERROR:
                return parseErrorPacket(dp);
            case BATTERY_DATA:
                return parseBatteryData(dp);
            case TEST_DATA:
                return parseTestData(dp);
        }
        return true;
    }

    /**
     * Records the first payload byte as the battery level and ACKs only if the BATTERY_DATA
     * transition is approved; an empty payload throws here.
     */
    private boolean parseBatteryData (DataPacket dp) {
        if (dp == null) {
            return false;
        }
        byte batt = dp.getPayload()[0];

        getDevice().setBatteryData(batt);
        return changeState(StateMachineComm.DriverState.BATTERY_DATA, 0, dp.getPayload());
    }

    /**
     * Combines the first two payload bytes little-endian, e.g. bytes 0x10 and 0x02 give 16 + 512 =
     * 528; Java bytes are signed, so each is sign-extended before adding.
     */
    private boolean parseTestData (DataPacket dp) {
        if (dp == null) {
            return false;
        }
        int code = dp.getPayload()[0] + (dp.getPayload()[1] << 8);
        return changeState(StateMachineComm.DriverState.TEST_DATA, code,dp.getPayload());
    }


    /**
     * A meter is accepted only if the serial verifier approves its encoded serial, and the
     * verifier's error callback can force a shutdown. On acceptance it becomes the current device,
     * the failure streak ends and the present power is saved as the next startup power. Power then
     * drops to the lower of the present and stored values: present 1.0 with stored 0.7 gives 0.7,
     * while a meter with nothing stored gets the default 1, so a present 0.8 stays 0.8.
     */
    private boolean parseDeviceData(DataPacket dp)
    {
        if (dp == null)
        {
            return false;
        }

        DriverDevice device = dp.parseDeviceData();
        if (device == null)
        {
            return false;
        }

        if (!mSerialVerifier.approveEncodedMeterSerial(device.getEncodedGlucometerModelVersionSerial(), new SerialGlucoVerificationErrorCallback() {
            @Override
            public void onError() {
                shutdownState(DriverComm.DRIVER_ERROR_NACK);
            }
        }))
        {
            return false;
        }
        driverDevice = device;
        consecutiveConnectionFailures = 0;


        //save the power used in this session to be used at startup to set sound level in the next
        Log.e(LOG_STR, "saving startup volume " + powerVolume);
        saveStartupPower(powerVolume);

        float devicePower = getDevicePower(device);
        float minVolume = Math.min(powerVolume, getDevicePower(device));
        Timber.w("setting power to " + minVolume + " with devicePower = " + devicePower + " current power = " + powerVolume);
        setPowerVolume(minVolume );

        changeState(StateMachineComm.DriverState.DEVICE_INFO);
        return true;
    }

    /**
     * Opens a FRESH_STRIP measurement on the current device before entering MEASURING; the packet
     * is ACKed whatever the transition result.
     */
    private boolean parseMeasureStart(DataPacket dp)
    {
        if (dp == null)
            return false;
        driverDevice.newMeasure(GlucoMeasure.MeasureType.FRESH_STRIP);
        changeState(StateMachineComm.DriverState.MEASURING);
        return true;
    }

    private boolean parseCheckStrip(DataPacket dp)
    {
        if (dp == null)
            return false;
        driverDevice.newMeasure(GlucoMeasure.MeasureType.CHECK_STRIP);
        changeState(StateMachineComm.DriverState.CHECK_STRIP);
        return true;
    }

    /**
     * A result of -1 is still stored and still moves the state to RESULT, but the packet is
     * NACKed.
     */
    private boolean parseMeasureResult(DataPacket dp)
    {
        if (dp == null)
            return false;

        int res = dp.parseMeasureResult();
        driverDevice.setResult(res);
        driverDevice.setExtended(false);
        if (res == -1)
        {
            changeState(StateMachineComm.DriverState.RESULT);
            return false;
        }
        changeState(StateMachineComm.DriverState.RESULT);

        return true;
    }

    /**
     * When the extended result cannot be parsed, RESULT is still requested with the device's
     * earlier values left in place, and the packet is NACKed.
     */
    private boolean parseExtendedMeasureResult(DataPacket dp)
    {
        if (dp == null)
            return false;

        GlucoMeasure gm = dp.parseExtendedMeasureResult();
        if (gm != null)
        {
            driverDevice.setResult(gm.getResult());
            driverDevice.setCurrent(gm.getCurrent());
            driverDevice.setTemperature(gm.getTemperature());
            driverDevice.setExtended(true);
            changeState(StateMachineComm.DriverState.RESULT);

            return true;
        }

        changeState(StateMachineComm.DriverState.RESULT);

        return false;
    }

    /**
     * Works on a copy of the payload. A first byte of -1 is NACKed with no state change; a single
     * byte becomes the code with no data; a longer payload gives its first byte as the code and
     * the whole payload as data. An empty payload throws here.
     */
    private boolean parseBadStrip(DataPacket dp)
    {
        if (dp == null)
            return false;
        StateMachineComm.DriverState nextState = StateMachineComm.DriverState.BAD_STRIP;
        byte[] arg3 = dp.getPayload().clone();
        if (arg3[0] == -1)
            return false;
        if (arg3.length == 1)
            changeState(nextState, arg3[0], null);
        else
            changeState(nextState, arg3[0], arg3);
        return true;
    }

    /**
     * A meter error moves to SHUTDOWN with the packet's error code and payload, which counts as
     * one connection failure in shutdownOrDisconnect.
     */
    private boolean parseErrorPacket(DataPacket dp)
    {
        if (dp == null)
        {
            return false;
        }
        changeState(StateMachineComm.DriverState.SHUTDOWN, dp.getErrorCode(), dp.getPayload());
        return true;
    }

    private static final float POWER_ADJUST_STEP = 0.1f;

    /**
     * Lowers power by one step and clamps it to the output's range; e.g. 0.35 with a minimum of
     * 0.3 drops to 0.25 and is clamped back to 0.3. parseState ignores the returned flag.
     */
    private boolean reduceVolume()
    {
        if (dataOutput == null)
            return false;
        float newVolume = powerVolume - POWER_ADJUST_STEP;

        float min = dataOutput.getMinVolume();
        newVolume = Math.max(min, newVolume);

        float max = dataOutput.getMaxVolume();
        newVolume = Math.min(max, newVolume);
        Timber.w("reduce volume: " + powerVolume + " -> " + newVolume);
        dataOutput.setVolume(newVolume, newVolume);
        powerVolume = newVolume;
        return true;
    }

    /**
     * Stores the current power under the current device's serial once the meter reports
     * PWR_ADJUST_OK, so the next session with that meter starts no higher.
     */
    private boolean saveVolume()
    {
        Timber.w("SAVE volume: " + powerVolume + " for " + driverDevice);
        DriverDevice d = getDevice();
        if (d != null)
            saveDevicePower(d, powerVolume);
        return true;
    }

    /**
     * Sends the ASCII ACK control byte (6); sendNack sends ASCII NAK (0x15).
     */
    private void sendAck()
    {
        Timber.w("sendAck()");
        if (dataOutput != null)
            dataOutput.sendByte((byte) 6);
    }

    /**
     * The old counter value is compared, so the shutdown fires on the 3002nd NACK in a row. The
     * counter then restarts, and the NAK byte is still sent.
     */
    private void sendNack()
    {
        if (nackCounter++ > MAX_NACK_COUNTER)
        {
            shutdownState(DriverComm.DRIVER_ERROR_NACK);
            nackCounter = 0;
        }
        Timber.w("sendNack()");
        if (dataOutput != null)
            dataOutput.sendByte((byte) 0x15);
    }

    /**
     * Re-initialises with the stored frequencies and waits INIT_SLEEP after tearing down, giving
     * the audio hardware time before it reopens.
     */
    public void init()
    {
        init(inputFreq, outputFreq, true);
    }

    /**
     * Order matters: the volume to restore is captured, the driver is torn down (its looper quit
     * and the thread joined), the jack receiver is registered again, and fresh INIT machine and
     * device objects are created. A Thread can be started only once, so a finished thread is
     * replaced by a new Thread running this object's run(). The final DISCONNECTED request leaves
     * the driver waiting for a jack event.
     */
    private void init(int inputFreq, int outputFreq, boolean sleep)
    {
        saveCurrentVolumeValue();
        Timber.w("init()");
        this.inputFreq = inputFreq;
        this.outputFreq = outputFreq;

        releaseDriver();

        if (sleep)
        {
            Timber.w("init: sleeping " + INIT_SLEEP);
            try
            {
                Thread.sleep(INIT_SLEEP);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            Timber.w("init: woke up");
        }

        startInputStatusListener();

        this.inputFreq = inputFreq;
        this.outputFreq = outputFreq;

        synchronized (mutex)
        {
            stateMachine = new StateMachine(StateMachineComm.DriverState.INIT, stateMachineInterface);
            driverDevice = new DriverDevice(StateMachineComm.DriverState.INIT);
            setName(LOG_STR);
            if (!this.isAlive())
                try
                {
                    if (getState() == State.NEW)
                        start();
                    else
                        new Thread(this, LOG_STR).start();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

            changeState(StateMachineComm.DriverState.DISCONNECTED);
        }
    }

    /**
     * Remembers the music-stream volume so setAudioSettings(false) can put it back.
     */
    private void saveCurrentVolumeValue() {
        AudioManager audio = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        previousVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Cancels any pending state timeout, since resetTimeoutTimer is given 0, before the full
     * release that also unregisters the jack receiver.
     */
    public void release()
    {
        // Cancel any state machine timeout calculations
        stateMachine.resetTimeoutTimer(0);
        release(true);
    }

    /**
     * Passing false keeps the headset broadcast receiver registered while the driver itself is
     * torn down.
     */
    public void release(boolean removeAudioListener)
    {
        releaseDriver();
        if (removeAudioListener)
            stopInputStatusListener();
    }


    /**
     * Releases audio, gives up audio focus, quits the looper so run() returns, and waits up to 100
     * ms for the thread to end; before the thread has started, inputHandler is null and the join
     * returns at once.
     */
    private void releaseDriver()
    {
        synchronized (mutex)
        {
            releaseAudio();
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            Log.e(LOG_STR, "abandoning Audio Focus");
            audioManager.abandonAudioFocus(audioFocusChangeListener);

            if (inputHandler != null) inputHandler.getLooper().quit();
            try
            {
                this.join(100);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }

        Timber.w("releaseDriver() Done");
    }

    /**
     * Called on JCK_CONNECTED. It drops any earlier session, then, only if a jack is present,
     * starts playback before recording, optionally registers the input stream and busy-waits,
     * while holding mutex, until DataInput reports recording. Only then does it take audio focus
     * and start raising the volume.
     */
    private void initAudio()
    {
        Timber.d("initAudio()");
        releaseAudio();

        nackCounter = 0;

        synchronized (mutex)
        {
            if (!inputConnected)
            {
                Timber.w("startRunning: No Device connected");
                return;
            }

            dataOutput = new DataOutput(outputFreq);
            dataOutput.startPlaying();

            dataInput = new DataInput(inputFreq, audioSettingsProvider);
            dataInput.setOutputHandler(inputHandler);
            dataInput.startRecording();


            if (mAudioBufferRegistrationHandler != null && mAudioBufferRegistrationHandler.isEnabled()){
                mAudioBufferRegistrationHandler.acquireStream(dataInput.register());
            }

            while (!dataInput.isRecording())
            {
            }

            setAudioSettings(true);
        }
    }

    /**
     * Resets the device and state machine to DISCONNECTED and stops both streams. With no input
     * open, the current volume is captured again as the one to restore; otherwise the value
     * captured when the session started is kept. setAudioSettings(false) then unsolos the stream
     * and restores that volume.
     */
    private void releaseAudio()
    {
        Timber.w("releaseAudio()");

        synchronized (mutex)
        {
            driverDevice = new DriverDevice(StateMachineComm.DriverState.DISCONNECTED);
            if (stateMachineInterface != null)
                stateMachine = new StateMachine(StateMachineComm.DriverState.DISCONNECTED, stateMachineInterface);

            if (dataInput != null)
            {
                if (mAudioBufferRegistrationHandler != null && mAudioBufferRegistrationHandler.isEnabled()){
                    mAudioBufferRegistrationHandler.releaseStream();
                }
                dataInput.release();
                try
                {
                    dataInput.join(100);
                } catch (InterruptedException e)
                {
                    Timber.e(e, "join failed");
                }
                dataInput = null;
            }
            else
            {
                saveCurrentVolumeValue();
            }

            if (dataOutput != null)
            {
                dataOutput.release();
                dataOutput = null;
            }

            setAudioSettings(false);
        }

        Timber.w("releaseAudio() Done");
    }

    /**
     * Stops any earlier receiver first so only one is registered. ACTION_HEADSET_PLUG is a sticky
     * broadcast, so registering delivers the current jack state straight away. A "state" extra
     * above 0 means plugged in, and a missing extra reads as unplugged. Events are forwarded to
     * the looper thread and dropped while inputHandler is null.
     */
    private void startInputStatusListener() {
        stopInputStatusListener();

        IntentFilter receiverFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        receiverFilter.setPriority(999);
        serviceRegister = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                Timber.i("received new Intent.ACTION_HEADSET_PLUG broadcast");
                if (inputHandler != null) {
                    final int state = intent.getIntExtra("state", 0);
                    Timber.i("Intent.ACTION_HEADSET_PLUG state: " + state);
                    inputHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onInputStatusChanged(state);
                        }
                    });
                }
            }
        };
        Timber.i("registering to Intent.ACTION_HEADSET_PLUG broadcast");
        mContext.registerReceiver(serviceRegister, receiverFilter);
    }

    private void stopInputStatusListener() {
        Timber.i("stop listening to Intent.ACTION_HEADSET_PLUG broadcast ");
        if (serviceRegister == null) return;
        mContext.unregisterReceiver(serviceRegister);
        serviceRegister = null;
    }


    /**
     * Maps the broadcast value to a flag: any value above 0 counts as connected.
     */
    private void onInputStatusChanged(int state)
    {
        inputConnected = (state > 0);
        Timber.w("onInputStatusChanged ");
        onInputStatusChanged(inputConnected);
    }

    private void onInputStatusChanged(boolean headsetConnected)
    {
        inputConnected = headsetConnected;
        Timber.w("Headset Connected=" + headsetConnected);
        parseInputStatusChange(headsetConnected);
    }

    /**
     * When connecting, it requests focus (through AudioFocusRequest on API 26 and later, otherwise
     * the legacy call), records the volume to restore, solos the music stream, applies the startup
     * power and starts a raise loop. When disconnecting, it unsolos, restores the recorded volume
     * and abandons focus only when no wired headset is reported.
     */
    private void setAudioSettings(boolean isConnected)
    {
        int result;
        final AudioManager am = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        if (isConnected)
        {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();
                AudioFocusRequest focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(audioAttributes)
                        .setAcceptsDelayedFocusGain(true)
                        .setOnAudioFocusChangeListener(audioFocusChangeListener, new Handler())
                        .build();
                result = am.requestAudioFocus(focusRequest);
            }
            else
            {
                result = am.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }

            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                Timber.w("AUDIOFOCUS_REQUEST_GRANTED");
            } else {
                Timber.w("AUDIOFOCUS_REQUEST_FAILED");
            }

            // Runs the raise loop on the calling thread's looper when it has one, otherwise on the
            // main looper.
            final Looper l = Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper();
            final Handler asyncHandler = new Handler(l);
            previousVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            am.setStreamSolo(AudioManager.STREAM_MUSIC, true);

            Timber.w("setting startup power to " + getStartupPower());
            setPowerVolume(getStartupPower());

            // Each connect starts a new allowance of MAX_VOLUME_INCREASE_ATTEMPT raise steps.
            volumeIncreaseCounter = 0;
            // raise the stream volume step by step until it reaches its maximum
            asyncHandler.post(new Runnable() {
                // Ensures the state timeout is extended only on the first raise step of this loop.
                private boolean resetTimeout = true;
                @Override
                public void run() {

                    int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        if (am.isVolumeFixed())
                            Timber.w("volume is fixed to " + am.getStreamVolume(AudioManager.STREAM_MUSIC));
                    }

                    int vol;

                    synchronized (mutex)
                    {
                        // Sets the maximum directly only while input is open and the jack has just
                        // connected; in any other state the volume counts as already at maximum,
                        // which ends the loop.
                        if ( dataInput != null && stateMachine.getState() == StateMachineComm.DriverState.JCK_CONNECTED) {
                            am.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
                            vol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                            Timber.w("attempt to raise volume to " + max + " actual volume = " + vol);
                        } else {
                            vol = max;
                        }
                    }

                    // If the volume is still below maximum, it raises one step and tries again
                    // after 500 ms, up to 30 times (about 15 s). Key event 24 is the volume-up
                    // keycode, the first step pushes the state timeout to 10000 ms, and an
                    // exception stops the loop because nothing is reposted.
                    if (max != vol && volumeIncreaseCounter < MAX_VOLUME_INCREASE_ATTEMPT) {
                        volumeIncreaseCounter++;
                        try {
                            if (audioSettingsProvider.getGradualVolumeIncreaseMethod() == IAudioSettingsProvider.VOLUME_INCREASE_METHOD.KEY) {
                                Runtime runtime = Runtime.getRuntime();
                                Timber.w("invoking KEY BASED volume control");
                                runtime.exec("input keyevent 24");
                            } else {
                                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
                                Timber.w("invoking SDK BASED volume control");
                            }
                            if (resetTimeout) {
                                Timber.w("resetting the timeout");
                                stateMachine.resetTimeoutTimer(10000);
                                resetTimeout = false;
                            }
                            asyncHandler.postDelayed(this, 500);
                        } catch (Exception e) {
                            Timber.e("failed attept to invoke system input: " + e.toString());
                        }
                    } else {
                        if (volumeIncreaseCounter > 0) volumeIncreaseCounter = 0;
                    }
                }
            });
        }
        else
        {
            am.setStreamSolo(AudioManager.STREAM_MUSIC, false);
            am.setStreamVolume(AudioManager.STREAM_MUSIC, previousVolume, 0);

            if (am.isWiredHeadsetOn()) {
                Timber.w("leaving audio focus change listener");
            } else {
                Log.e(LOG_STR, "abandoning Audio Focus");
                am.abandonAudioFocus(audioFocusChangeListener);
            }
        }
    }

    /**
     * Shared by every raise loop; setAudioSettings(true) clears it before each loop starts.
     */
    public int volumeIncreaseCounter = 0;
    /**
     * Focus gain triggers reconnect(false) and focus loss triggers disconnect(-1); other focus
     * changes, such as transient losses, are ignored. Work is posted to inputHandler so it runs on
     * the driver thread.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener()
    {
        @Override
        public void onAudioFocusChange(int focusChange)
        {
            Runnable onAudioFocusChangeRunnable = null;
            if(focusChange==AudioManager.AUDIOFOCUS_GAIN)
            {
                Timber.e("audioFocusChangeListener: AUDIOFOCUS_GAIN");
                onAudioFocusChangeRunnable = new Runnable() {
                    @Override
                    public void run() {
                        reconnect(false);
                    }
                };
            }
            else if (focusChange == AudioManager.AUDIOFOCUS_LOSS)
            {
                Timber.e("AUDIOFOCUS_LOSS, disconnecting");

                onAudioFocusChangeRunnable = new Runnable() {
                    @Override
                    public void run() {
                        disconnect(-1);
                    }
                };
            }
            else{
                Timber.e("Focus Changed to " + focusChange + ", ignoring");
            }

            if (onAudioFocusChangeRunnable != null){
                inputHandler.post(onAudioFocusChangeRunnable);
            }
        }
    };

    /**
     * Sets the number of required verifications to zero.
     */
    public void cancelSerialStrictMode()
    {
        mSerialVerifier.setNumberOfTimesToVerify(0);
    }

    public void enableSerialStrictMode()
    {
        mSerialVerifier.setNumberOfTimesToVerify(MAX_CONSECUTIVE_CONNECTION_FAILURES);
    }


    /**
     * Returns the live shared device, not a copy; only changeState sends out a clone.
     */
    public DriverDevice getDevice()
    {
        synchronized (mutex)
        {
            return driverDevice;
        }
    }

    public Handler getHandler()
    {
        return inputHandler;
    }

    public void setOutputHandler(Handler uiHandler)
    {
        synchronized (mutex)
        {
            outputHandler = uiHandler;
        }
    }

    /**
     * Does nothing without an open output, so power requested before initAudio, or after release,
     * is not applied and powerVolume keeps its old value.
     */
    public void setPowerVolume(float power)
    {
        if (dataOutput != null)
        {
            powerVolume = power;
            dataOutput.setVolume(power, power);
        }
    }

    /**
     * States in which a meter is talking to the app; any other state, such as JCK_CONNECTED,
     * DISCONNECTED or SHUTDOWN, yields false.
     */
    public boolean isConnectedState(StateMachineComm.DriverState state)
    {
        switch (state)
        {
            case FSK_CONNECTED:
            case PWR_ADJUST:
            case PWR_ADJUST_OK:
            case CONNECT:
            case DEVICE_INFO:
            case NO_STRIP:
            case CLEAN_STRIP:
            case BAD_STRIP:
            case CHECK_STRIP:
            case MEASURING:
            case RESULT:
                return true;
            default: return false;
        }
    }

    /**
     * Code -1 is the focus-loss code; shutdownOrDisconnect still releases audio for it but vetoes
     * the transition.
     */
    public void disconnect(int code) {
        changeState(StateMachineComm.DriverState.DISCONNECTED, code, null);
    }

    /**
     * A forced call first disconnects a connected meter. Then, if a wired headset is present and
     * no meter is connected, it replays a jack-connected event, which restarts audio through
     * JCK_CONNECTED.
     */
    public void reconnect(boolean forceReconnect) {
        AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        Timber.w("reconnect" + ((forceReconnect)?" forced":""));
        boolean isConnected = isConnectedState(stateMachine.getState());
        // a forced reconnect disconnects a connected meter first
        if (isConnected && forceReconnect){
            disconnect(0);
            isConnected = false;
        }

        boolean isWiredHeadsetOn = audioManager.isWiredHeadsetOn();
        Timber.d("jack connected = " + isWiredHeadsetOn);
        if (isWiredHeadsetOn && !isConnected)
            onInputStatusChanged(true);
    }

    /**
     * Expects msg.obj to be a String[] of at least three entries with the detail at index 2; the
     * message is forwarded to the output handler and logged at wtf level.
     */
    private void parseException(Message msg)
    {
        String str = "Glucometer: Exception - " + ((String[])msg.obj)[2];
        sendOutMessage(msg);
        Timber.wtf(str);
    }
}
