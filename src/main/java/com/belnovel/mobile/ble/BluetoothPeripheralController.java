package com.belnovel.mobile.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.annotation.NonNull;

import com.belnovel.common.Log;
import com.belnovel.mobile.Session;
import com.belnovel.mobile.BelnovelMobile;
import com.belnovel.mobile.record.Record;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 *
 * Contains the mechanisms for initiating a pairing/reading event, canceling the event, and handling the various stages of communication
 * <p>
 * This class is not thread safe. It is the responsibility of the caller to perform operations synchronously and to ensure that all events are executed on the UI thread
 *
 * @see BluetoothPeripheralControllerListener
 *
 */
public class BluetoothPeripheralController {
    //region Instances
    Log log = new Log(true);

    /**
     * Held weakly, so the caller must keep its own reference; once the listener is collected,
     * callbacks are dropped without error. An empty reference makes get() return null rather than
     * throw.
     */
    private WeakReference<BluetoothPeripheralControllerListener> wrListener = new WeakReference<>(null);
    /**
     * Held weakly like wrListener. Both listeners may be set at once and both receive callbacks.
     */
    private WeakReference<DeprecatedBluetoothPeripheralControllerListener> deprecatedListener = new WeakReference<>(null);
    /**
     * The controller for the current or most recent operation. It is replaced only when no
     * operation is in progress.
     */
    BluetoothController bluetoothController;
    //endregion

    //region Enum
    /**
     * Enum for specifying a reason for a reading failure
     */
    public enum BluetoothError {
        CommunicationFailure(R.string.CommunicationFailure),

        ConnectionFailure(R.string.ConnectionFailure),
        PairingFailure(R.string.PairingFailure),
        BluetoothTurnedOff(R.string.BluetoothTurnedOff),
        InvalidPermissions(R.string.InvalidPermissions),

        NoReading(R.string.NoReading),
        NoUser(R.string.NoUser),
        ConnectionTimeout(R.string.ConnectionTimeout),
        ReadingTimeout(R.string.ReadingTimeout),

        // --- Occurs when the controller was cancelled ---
        Cancelled(R.string.error_code_cancelled);

        /**
         * String resource id, resolved lazily by getMessage().
         */
        int resId;
        BluetoothError(int resId) {
            this.resId = resId;
        }

        /**
         * Resolves through the application context of BelnovelMobile, so that context must be set
         * before this is called.
         */
        public String getMessage() {
            return BelnovelMobile.getApplicationContext().getString(resId);
        }
    }
    //endregion

    //region Constructors

    public BluetoothPeripheralController() {
    }

    /**
     *
     * @param listener The listener to receive callbacks on the various stages of pairing/reading
     *
     * @see DeprecatedBluetoothPeripheralControllerListener
     */
    @Deprecated
    public BluetoothPeripheralController(DeprecatedBluetoothPeripheralControllerListener listener) {
        setPeripheralControllerListener(listener);
    }
    //endregion

    //region BluetoothController Listener
    private final BluetoothControllerListener LISTENER = new BluetoothControllerListener() {
        // The current listener gets onPeripheralDiscovered in both modes. The deprecated listener
        // gets a mode-specific callback instead.
        @Override
        public void onPeripheralFound(BluetoothController controller, BluetoothDevice peripheral) {
            BluetoothPeripheralControllerListener theListener = wrListener.get();
            DeprecatedBluetoothPeripheralControllerListener deprecatedListener = BluetoothPeripheralController.this.deprecatedListener.get();
            if(theListener != null) {
                theListener.onPeripheralDiscovered(BluetoothPeripheralController.this, controller.bluetoothPeripheral);
            }
            if(deprecatedListener != null) {
                if(isReading(controller)) {
                    deprecatedListener.isReadyToReadFromPeripheral(BluetoothPeripheralController.this, controller.bluetoothPeripheral);
                } else {
                    deprecatedListener.isPairing(BluetoothPeripheralController.this, controller.bluetoothPeripheral);
                }
            }
        }

        // In READ mode, the current listener's onSuccess runs inside shouldSubmitRecords, and its
        // return value votes on submission, so it is not called again here. In SCAN (pairing)
        // mode, both listeners are only notified and nothing is submitted.
        @Override
        public void onSuccess(BluetoothController controller, List<Record> records) {
            BluetoothPeripheralControllerListener theListener = wrListener.get();
            if(isReading(controller)) {
                if (shouldSubmitRecords(controller, records)) {
                    Session.getInstance().submitRecords(records);
                }
            } else {
                DeprecatedBluetoothPeripheralControllerListener deprecatedListener = BluetoothPeripheralController.this.deprecatedListener.get();
                if(theListener != null) {
                    theListener.onSuccess(BluetoothPeripheralController.this, controller.bluetoothPeripheral, records);
                }
                if(deprecatedListener != null) {
                    deprecatedListener.didPairPeripheral(BluetoothPeripheralController.this, controller.bluetoothPeripheral);
                }
            }
            PassiveBluetoothManager.getInstance().unregisterForegroundBluetoothController(BluetoothPeripheralController.this);
        }

        // The current listener receives every error, including Cancelled. The deprecated listener
        // gets cancellation as a separate callback, and only while reading.
        @Override
        public void onFail(BluetoothController controller, BluetoothError error) {
            BluetoothPeripheralControllerListener theListener = wrListener.get();
            if(theListener != null) {
                theListener.onFail(BluetoothPeripheralController.this, controller.bluetoothPeripheral, error);
            }
            DeprecatedBluetoothPeripheralControllerListener deprecatedListener = BluetoothPeripheralController.this.deprecatedListener.get();
            if(deprecatedListener != null) {
                if(isReading(controller)) {
                    if(error == BluetoothError.Cancelled) {
                        deprecatedListener.didCancelReadingForPeripheral(BluetoothPeripheralController.this, controller.bluetoothPeripheral);
                    } else {
                        deprecatedListener.readingFailedForPeripheral(BluetoothPeripheralController.this, controller.bluetoothPeripheral, error);
                    }
                } else {
                    deprecatedListener.didNotPairPeripheral(BluetoothPeripheralController.this, controller.bluetoothPeripheral, error);
                }
            }
            PassiveBluetoothManager.getInstance().unregisterForegroundBluetoothController(BluetoothPeripheralController.this);
        }
    };
    //endregion

    //region Methods

    public static void enableBluetooth() {
        // Enable the Bluetooth adapter if needed
        android.bluetooth.BluetoothManager manager = (android.bluetooth.BluetoothManager)BelnovelMobile.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        // Only an adapter that is off or turning off is asked to enable. enable() returns before
        // the adapter is on, so the state may still be off right after this call.
        android.bluetooth.BluetoothAdapter btAdapter = manager.getAdapter();
        int state = btAdapter.getState();
        if (state == android.bluetooth.BluetoothAdapter.STATE_OFF || state == android.bluetooth.BluetoothAdapter.STATE_TURNING_OFF) {
            btAdapter.enable();
        }
    }

    /**
     * This method starts the process for scanning and pairing to a peripheral
     * @param peripheral the peripheral to use for scanning
     * @param listener the listener to return data to
     * @return a boolean indicating whether the operation was successfully started
     *
     * @see BluetoothPeripheral
     * @see BluetoothPeripheralControllerListener
     */
    public boolean pairPeripheral(BluetoothPeripheral peripheral, BluetoothPeripheralControllerListener listener) {
        // The listener is replaced even when the operation does not start and this returns false.
        setPeripheralControllerListener(listener);
        return performOperation(BluetoothController.ControllerMode.SCAN, peripheral);
    }

    /**
     * This method starts the process for reading from a peripheral
     * @param peripheral the peripheral to use for scanning
     * @param listener the listener to return data to
     * @return a boolean indicating whether the operation was successfully started
     *
     * @see BluetoothPeripheral
     * @see BluetoothPeripheralControllerListener
     */
    public boolean readFromPeripheral(BluetoothPeripheral peripheral, BluetoothPeripheralControllerListener listener) {
        // The listener is replaced even when the operation does not start and this returns false.
        setPeripheralControllerListener(listener);
        return performOperation(BluetoothController.ControllerMode.READ, peripheral);
    }

    /**
     * Pairs with a peripheral if there has been a listener set with {@link #setPeripheralControllerListener(DeprecatedBluetoothPeripheralControllerListener)}
     * @param peripheral the peripheral to use for scanning
     * @return a boolean indicating whether the operation was successfully started
     *
     * @see DeprecatedBluetoothPeripheralControllerListener
     */
    @Deprecated
    public boolean pairPeripheral(BluetoothPeripheral peripheral) {
        // Callbacks go only to listeners already set. With none set, the operation still runs, and
        // results go nowhere.
        return performOperation(BluetoothController.ControllerMode.SCAN, peripheral);
    }

    /**
     * Reads from the peripheral that is found
     * @param peripheral the peripheral to read from
     * @return a boolean indicating that the start of the operation was successful
     *
     * @see DeprecatedBluetoothPeripheralControllerListener
     */
    @Deprecated
    public boolean readFromPeripheral(BluetoothPeripheral peripheral) {
        // With no current listener set, records read here are submitted unless the deprecated
        // listener declines them.
        return performOperation(BluetoothController.ControllerMode.READ, peripheral);
    }

    /**
     * Cancels the current operation if one is taking place
     */
    public void cancel() {
        // No-op before the first operation. Whether the listener later gets Cancelled depends on
        // the controller.
        if(bluetoothController != null) {
            bluetoothController.cancelOperation();
        }
    }

    /**
     * Boolean stating whether an operation is currently taking place
     *
     * @return true if operation in progress, false otherwise
     */
    public boolean operationInProgress() {
        // A controller in any state other than INACTIVE blocks new operations through
        // performOperation.
        return bluetoothController != null && bluetoothController.getState() != BluetoothController.ControllerState.INACTIVE;
    }

    /**
     * Sets the listener for the peripheral controller
     *
     * @param listener the listener to receive updates on the various operations' states
     */
    void setPeripheralControllerListener(BluetoothPeripheralControllerListener listener) {
        wrListener = new WeakReference<>(listener);
    }

    /**
     * Sets the deprecated listener for this peripheral controller
     *
     * @param listener listener for peripheral status and data
     *
     * @see DeprecatedBluetoothPeripheralControllerListener
     */
    @Deprecated
    public void setPeripheralControllerListener(DeprecatedBluetoothPeripheralControllerListener listener) {
        deprecatedListener = new WeakReference<>(listener);
    }
    //endregion

    //region Helper Methods

    /**
     * Sets up the controller to pair or read from the BLE peripheral
     *
     * @param mode       the mode we'll use for creating the scanning or reading controller
     * @param peripheral a representation of a peripheral that the BLE controller can both scan and read from
     *
     * @return a boolean indicating that the operation will commence
     *
     * @see BluetoothController.ControllerMode
     * @see BluetoothPeripheral
     */
    boolean performOperation(BluetoothController.ControllerMode mode, @NonNull BluetoothPeripheral peripheral) {
        // Don't do anything if we're already running an operation
        if(operationInProgress()) {
            // Only one operation runs at a time per instance. The running controller and its
            // callbacks are left untouched.
            return false;
        }

        // Create this peripheral's controller
        bluetoothController = bluetoothControllerForOperation(mode, peripheral);

        // This would imply a failure
        if(bluetoothController == null) {

            return false;
        }

        // The listener must be attached before the operation starts, so callbacks fired during
        // start are not lost.
        bluetoothController.setBluetoothControllerListener(LISTENER);
        // Background scanning pauses until the operation ends in onSuccess or onFail.
        PassiveBluetoothManager.getInstance().registerForegroundBluetoothController(this);
        // Begin the operation
        bluetoothController.performOperationForPeripheral(peripheral);

        // This should be successful at this point
        return true;
    }

    /**
     * Creates the appropriate BluetoothController based off the given ControllerMode and peripheral
     *
     * @param operation    the ControllerMode to specify which controller will be created
     * @param peripheral the peripheral against which the new controller will be associated
     *
     * @return the appropriate BluetoothController to the specified ControllerMode
     *
     * @see BluetoothController.ControllerMode
     */
    BluetoothController bluetoothControllerForOperation(BluetoothController.ControllerMode operation, BluetoothPeripheral peripheral) {
        // Only SCAN and READ produce a controller. Any other mode yields null, and
        // performOperation then returns false.
        switch(operation) {
            case SCAN:
                return BluetoothControllerFactory.makeScanningController(peripheral);
            case READ:
                return BluetoothControllerFactory.makeReadingController(peripheral);
            default:
                return null;
        }
    }

    /**
     * Method for determining whether the controller is performing a read operation
     *
     * @param controller the instance of controller to check
     *
     * @return boolean indicating the controller is in READ mode
     */
    private boolean isReading(BluetoothController controller) {
        return controller.operation() == BluetoothController.ControllerMode.READ;
    }

    /**
     * Records are submitted only if every registered listener agrees to it
     */
    boolean shouldSubmitRecords(BluetoothController controller, List<Record> records) {
        // A listener that is absent or already collected counts as agreeing. With no listeners at
        // all, records are submitted.
        BluetoothPeripheralControllerListener theListener = wrListener.get();
        DeprecatedBluetoothPeripheralControllerListener deprecatedListener = BluetoothPeripheralController.this.deprecatedListener.get();

        // Short-circuits: if the current listener returns false, the deprecated listener is never
        // asked.
        return (theListener == null || theListener.onSuccess(this, controller.bluetoothPeripheral, records)) &&
               (deprecatedListener == null || deprecatedListener.shouldSubmitReadingsFromPeripheral(this, controller.bluetoothPeripheral, records));
    }
    //endregion
}
