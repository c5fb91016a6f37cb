/*
 * Drives one Bluetooth LE operation against a single peripheral on top of RxAndroidBle, and leaves
 * the protocol steps to subclasses through empty hook methods. A run starts at
 * performOperationForPeripheral, which checks for a signed-in user and a READY adapter and then
 * scans. The first result that passes the name check stops the scan and opens a GATT connection,
 * and subclasses then call the discovery, read, write, notification and indication helpers. Each
 * helper that subscribes adds its subscription to clientSubscriptions, so haltOperation can cancel
 * them together. handleError and handleSuccess finish a run by halting, telling the listener and
 * then running cleanup, while handlePairReceiver reacts to bonding, pairing and ACL broadcasts.
 */
package com.belnovel.mobile.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.polidea.rxandroidble.NotificationSetupMode;
import com.polidea.rxandroidble.RxBleClient;
import com.polidea.rxandroidble.RxBleClient.State;
import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleConnection.RxBleConnectionState;
import com.polidea.rxandroidble.RxBleDevice;
import com.polidea.rxandroidble.RxBleDeviceServices;
import com.polidea.rxandroidble.exceptions.BleDisconnectedException;
import com.polidea.rxandroidble.exceptions.BleGattException;
import com.polidea.rxandroidble.scan.ScanSettings;
import com.belnovel.common.Log;
import com.belnovel.mobile.PackageAccess;
import com.belnovel.mobile.Session;
import com.belnovel.mobile.User;
import com.belnovel.mobile.BelnovelMobile;
import com.belnovel.mobile.ble.BluetoothPeripheralController.BluetoothError;
import com.belnovel.mobile.record.Record;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

import static com.polidea.rxandroidble.RxBleConnection.RxBleConnectionState.DISCONNECTED;
import static com.polidea.rxandroidble.RxBleConnection.RxBleConnectionState.DISCONNECTING;
import static com.belnovel.mobile.ble.BluetoothController.ControllerMode.READ;
import static com.belnovel.mobile.ble.BluetoothController.ControllerState.CONNECTING;
import static com.belnovel.mobile.ble.BluetoothController.ControllerState.DISCOVERING_SERVICES;
import static com.belnovel.mobile.ble.BluetoothController.ControllerState.INACTIVE;
import static com.belnovel.mobile.ble.BluetoothPeripheralController.BluetoothError.BluetoothTurnedOff;
import static com.belnovel.mobile.ble.BluetoothPeripheralController.BluetoothError.Cancelled;
import static com.belnovel.mobile.ble.BluetoothPeripheralController.BluetoothError.CommunicationFailure;
import static com.belnovel.mobile.ble.BluetoothPeripheralController.BluetoothError.ConnectionTimeout;
import static com.belnovel.mobile.ble.BluetoothPeripheralController.BluetoothError.InvalidPermissions;
import static com.belnovel.mobile.ble.BluetoothPeripheralController.BluetoothError.NoReading;
import static com.belnovel.mobile.ble.BluetoothPeripheralController.BluetoothError.NoUser;
import static com.belnovel.mobile.ble.BluetoothPeripheralController.BluetoothError.PairingFailure;

@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
abstract class BluetoothController {

    /**
     * One logger instance shared by every controller and subclass. Inside this class the field
     * name hides the imported Log type, so calls such as Log.i go to this instance.
     */
    protected static final Log Log = new Log(true);
    /**
     * Passed to retry in discoverRxServices, so service discovery is attempted up to three times
     * in total: one try plus two retries.
     */
    protected final int DISCOVERED_SERVICES_READING_RETRIES_ALLOWED = 2;
    /**
     * GATT status for which handleThrowable returns without reporting any error, so a
     * BleGattException carrying it does not end the operation.
     */
    static final int NOTIFICATION_DISCONNECT_ERROR = 19;
    static final int NOTIFICATION_TIMEOUT_ERROR = 8;
    /**
     * Readings gathered during a run. handleSuccess hands the listener a copy, cleanup clears this
     * list, and an empty list in READ mode is reported as NoReading.
     */
    protected final List<Record> records = new ArrayList<>();
    protected BluetoothPeripheral bluetoothPeripheral;
    /**
     * Device of the first matching scan result, set in onPeripheralFound and handed to the
     * receiver built by registerCommonFilters.
     */
    RxBleDevice bluetoothDevice;
    /**
     * Bound to the main looper in the constructor, so the operation timeout Runnable runs on the
     * main thread.
     */
    protected Handler mHandler = null;
    /**
     * The Runnable posted by belnovelConnectGatt, held so removeOperationTimeout can cancel it.
     */
    protected Runnable operationTimeout = null;
    /**
     * Milliseconds that connectRxGatt delays each emitted connection before passing it on.
     */
    protected int delayBeforeCallingConnectGatt = 100;
    /**
     * Extra establishConnection attempts after an error; 1 means two attempts in total.
     */
    protected int numberOfGattConnectRetriesAllowed = 1;
    /**
     * Delay in milliseconds before each service discovery attempt, retried ones included; 0 means
     * none.
     */
    protected int delayBeforeCallingDiscoverSevicesInMs = 0;
    protected BluetoothControllerListener bluetoothControllerListener;
    /**
     * Guards onPeripheralFound so only the first matching scan result leads to a connection. It is
     * reset in startScan and in cleanup.
     */
    boolean peripheralFound = false;
    /**
     * Starts INACTIVE, and cancelOperation uses it to decide whether there is a run to cancel.
     */
    private ControllerState state = INACTIVE;
    /**
     * Kept apart from the other subscriptions so stopScan can end scanning alone while a
     * connection stays open.
     */
    private Subscription scanSubscription;
    // Receiver for bonding and connection broadcasts
    private RxBondReceiver belnovelPairReceiver;
    protected RxBleClient client;
    protected RxBlePeripheralScanner leScanner;
    /**
     * Collects the subscriptions of the current run. haltOperation clears it, which unsubscribes
     * all of them but, unlike unsubscribe, leaves the composite usable for the next run.
     */
    CompositeSubscription clientSubscriptions = new CompositeSubscription();
    /**
     * Any emission ends connectRxGatt streams through takeUntil. registerForDisconnect pushes the
     * connection here when the link goes down, and triggerDisconnect pushes null.
     */
    PublishSubject<RxBleConnection> disconnectSubject = PublishSubject.create();

    protected BluetoothController(RxBleClient client, RxBlePeripheralScanner leScanner) {

        // When the package lacks the BLE feature, PackageAccess.throwAccessException is called
        // before the client, scanner or handler are stored.
        if (!PackageAccess.hasAccess(PackageAccess.Feature.BLE)) {
            PackageAccess.throwAccessException(PackageAccess.Feature.BLE);
        }

        this.client = client;
        this.leScanner = leScanner;
        // Timeouts posted on this handler run on the main thread, whatever thread starts the
        // operation.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Looks the device up in the client by its MAC address.
     */
    protected RxBleDevice getRxDevice(BluetoothDevice device) {
        return client.getBleDevice(device.getAddress());
    }

    protected BluetoothController() {
        // Takes the client and the scanner from the application-wide BluetoothManager instance.
        this(BluetoothManager.getInstance(BelnovelMobile.getApplicationContext()).getClient(),
                BluetoothManager.getInstance(BelnovelMobile.getApplicationContext()).getPeripheralScanner());
    }

    /**
     * Low-latency mode gives faster discovery at a higher power cost. createScanObservable passes
     * these settings to the scanner.
     */
    ScanSettings scanSettings = new ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .build();

    /**
     * Matches on the device name in the scan record only; a record with no name fails in
     * isCorrectName.
     */
    boolean isCorrectPeripheral(PeripheralScanResult result) {
        return isCorrectName(result.getScanRecord().getDeviceName());
    }

    protected boolean isCorrectName(String name) {
        // A null name is rejected before the regex check, and bluetoothPeripheral must already be
        // set for the check to run.
        return name != null && getBluetoothPeripheral().matchesRegexPattern(name);
    }

    void setBluetoothControllerListener(BluetoothControllerListener bluetoothControllerListener) {
        this.bluetoothControllerListener = bluetoothControllerListener;
    }

    /**
     * Synchronized together with setState, so a value written on one thread is visible to
     * callbacks running on another.
     */
    synchronized ControllerState getState() {
        return state;
    }

    synchronized void setState(ControllerState state) {
        this.state = state;
    }

    protected String getBroadcastingServiceUUID() {
        return getBluetoothPeripheral().getBroadcastingServiceUUID();
    }

    /**
     * Entry point of a run. It stores the peripheral, moves to WAITING, and fails with NoUser when
     * there is no session user or the user's ID is empty; otherwise the adapter check goes on to
     * start the scan.
     */
    protected void performOperationForPeripheral(BluetoothPeripheral bluetoothPeripheral) {
        this.bluetoothPeripheral = bluetoothPeripheral;
        setState(ControllerState.WAITING);
        User user = Session.getInstance().getUser();
        if (user == null || user.getBelnovelUserID().isEmpty()) {
            handleError(NoUser);
        } else {
            validateBluetoothState();
        }
    }

    /**
     * Same as performOperationForPeripheral, using the peripheral carried by the scan result. The
     * result's device is not used here, so a new scan still runs.
     */
    protected void performOperationForScanResult(PeripheralScanResult result) {
        performOperationForPeripheral(result.getPeripheral());
    }

    /**
     * Mode of this controller; handleSuccess treats READ as needing at least one record.
     */
    protected abstract ControllerMode operation();

    /**
     * Hook run by haltOperation before the state goes INACTIVE and the subscriptions are cleared;
     * empty here.
     */
    protected void preHalt() {

    }

    /**
     * Seconds, narrowed through intValue; prepareScan uses it as the scan timeout.
     */
    protected long getConnectionTimeoutInterval() {
        return getBluetoothPeripheral().getConnectionTimeoutInterval().intValue();
    }

    /**
     * Reads the adapter state once: take(1) on a stream that starts with the current state means
     * this reacts to the state at call time, not to later changes. READY begins the scan. Any
     * other state goes to handleThrowable as a BluetoothStateException, which maps permission and
     * power states to their own errors; for example BLUETOOTH_NOT_ENABLED ends as
     * BluetoothTurnedOff.
     */
    void validateBluetoothState() {

        clientSubscriptions.add(observeBluetoothState()
                .take(1)
                .subscribe(new Action1<State>() {
                    @Override
                    public void call(State state) {
                        switch (state) {
                            case READY:
                                beginScan();
                                break;

                            default:
                                handleThrowable(new BluetoothStateException(state));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // An error from the state stream is only logged. The listener is not told
                        // and the state stays WAITING.
                        Log.e(new Exception(throwable));
                    }
                }));
    }

    Observable<State> observeBluetoothState() {

        // startWith makes the current state the first item, and distinctUntilChanged drops a
        // change event that repeats the previous one, so a subscriber never sees the same state
        // twice in a row.
        return client.observeStateChanges()
                .startWith(client.getState())
                .distinctUntilChanged();
    }

    /**
     * Reports Cancelled only while a run is active, so calling this again after the run has ended
     * does nothing.
     */
    protected void cancelOperation() {

        if (getState() != INACTIVE) {
            handleError(Cancelled);
        }
    }

    /**
     * Logs the current stack trace, lets preHalt run, marks the controller INACTIVE and cancels
     * every subscription of the run, scan and connection included. It does not notify the listener
     * or reset fields; cleanup does that.
     */
    protected void haltOperation() {

        Log.w(Arrays.toString(Thread.currentThread().getStackTrace()));
        preHalt();
        setState(INACTIVE);
        Log.i("haltOperation  INACTIVE");

        // clear keeps the composite reusable; the check only skips the call if the composite was
        // ever fully unsubscribed.
        if (!clientSubscriptions.isUnsubscribed()) {
            clientSubscriptions.clear();
        }
    }

    /**
     * Cancels the pending operation timeout, if it is still posted, and forgets the Runnable.
     */
    void removeOperationTimeout() {
        mHandler.removeCallbacks(operationTimeout);
        operationTimeout = null;
    }

    /**
     * Empty hook called by cleanup, for subclasses to override.
     */
    void removeProcessStateMachineError() {

    }

    /**
     * Resets the controller after a run: the timer, the scan, the broadcast receiver, the found
     * flag, the listener and the records. Unregistering a receiver that was never registered
     * throws IllegalArgumentException, which is caught and logged. The receiver field itself is
     * kept, so a later registerCommonFilters reuses that object.
     */
    void cleanup() {
        removeOperationTimeout();
        removeProcessStateMachineError();
        stopScan();
        try {
            BelnovelMobile.getApplicationContext().unregisterReceiver(belnovelPairReceiver);
        } catch (IllegalArgumentException e) {
            Log.i("belnovelPairReceiver not registered. OK.");
        }
        peripheralFound = false;
        // After this point no callback reaches the old listener, which is why handleError and
        // handleSuccess notify it before calling cleanup.
        bluetoothControllerListener = null;
        records.clear();
    }

    /**
     * Maps a failure to a BluetoothError and ends the run through handleError. A BleGattException
     * with status NOTIFICATION_DISCONNECT_ERROR is ignored and the run goes on; other GATT
     * statuses, and any type not listed, become CommunicationFailure. A TimeoutException, from the
     * scan or the connection wait, becomes ConnectionTimeout. Example: a BluetoothStateException
     * for LOCATION_SERVICES_NOT_ENABLED becomes InvalidPermissions.
     */
    void handleThrowable(Throwable throwable) {
        Log.e(new Exception(throwable));

        if (throwable instanceof BleGattException) {

            BleGattException bleException = (BleGattException) throwable;
            int status = bleException.getStatus();

            switch (status) {
                case NOTIFICATION_DISCONNECT_ERROR:
                    return;
                default:
                    break;
            }

        } else if (throwable instanceof TimeoutException) {
            handleError(ConnectionTimeout);
            return;
        } else if (throwable instanceof BluetoothStateException) {
            switch (((BluetoothStateException) throwable).state) {
                case LOCATION_PERMISSION_NOT_GRANTED:
                case LOCATION_SERVICES_NOT_ENABLED:
                    handleError(InvalidPermissions);
                    return;
                case BLUETOOTH_NOT_AVAILABLE:
                case BLUETOOTH_NOT_ENABLED:
                    handleError(BluetoothTurnedOff);
                    return;
                default:
                    break;
            }
        }

        handleError(CommunicationFailure);
    }

    /**
     * Order matters here. haltOperation first cancels every subscription so no more callbacks
     * arrive, then the listener is told, and cleanup runs last because it nulls the listener and
     * clears the records. The error is reported even if the run is already INACTIVE.
     */
    protected void handleError(BluetoothError error) {

        Log.w(Arrays.toString(Thread.currentThread().getStackTrace()));
        Log.w(error.getMessage());

        haltOperation();
        if (bluetoothControllerListener != null) {
            bluetoothControllerListener.onFail(this, error);
        }
        cleanup();
    }

    /**
     * There are three outcomes. A READ run with no records fails with NoReading. With a listener,
     * the listener receives a copy of the records, taken before cleanup clears the list. With no
     * listener, the run just halts and cleans up. A SCAN run succeeds even with no records.
     */
    protected void handleSuccess() {

        if (records.isEmpty() && operation() == READ) {
            handleError(NoReading);

        } else if (bluetoothControllerListener != null) {
            haltOperation();
            bluetoothControllerListener.onSuccess(this, new ArrayList<>(records));
            cleanup();

        } else {
            haltOperation();
            cleanup();
        }
    }

    /**
     * Sets SCANNING and starts the scan; validateBluetoothState calls this once the adapter is
     * READY.
     */
    void beginScan() {
        Log.i("Beginning scan");
        setState(ControllerState.SCANNING);
        startScan();
    }

    // Start scanning for compatible devices
    protected void startScan() {
        // peripheralFound is cleared so a new scan can connect again. Matching results first pass
        // through onPeripheralFound inside prepareScan and then reach onPeripheralScan here. Any
        // error, the scan timeout included, goes to handleThrowable.
        Log.i("startScan");

        peripheralFound = false;
        scanSubscription = prepareScan()
                .subscribe(new Action1<PeripheralScanResult>() {
                    @Override
                    public void call(PeripheralScanResult peripheralScanResult) {
                        onPeripheralScan(peripheralScanResult);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleThrowable(throwable);
                    }
                });

        // Also tracked in the composite, so haltOperation cancels the scan along with everything
        // else.
        clientSubscriptions.add(scanSubscription);
    }

    /**
     * Creates the scan observable for the current peripheral using {@code scanSettings}.
     *
     * @return an observable of scan results that logs every result it emits
     */
    Observable<PeripheralScanResult> createScanObservable() {

        // Only the current peripheral is passed, so bluetoothPeripheral must be set before
        // scanning.
        return leScanner.createScanObservable(scanSettings, Collections.singletonList(bluetoothPeripheral))
                .doOnNext(new Action1<PeripheralScanResult>() {
                    @Override
                    public void call(PeripheralScanResult result) {

                        // These logs run for every result the scanner emits, before the name
                        // filter in prepareScan.
                        Log.i("Processed Scan result for peripheral");
                        Log.d(String.format("Device: %s", result.getDevice().getMacAddress()));
                        Log.d(String.format("Peripheral %d", result.getPeripheral().getPeripheralID()));
                        Log.d(String.format("Peripheral Type %s", result.getPeripheral().getPeripheralType()));
                        Log.d(Arrays.toString(result.getScanRecord().getBytes()));
                    }
                });
    }

    /**
     * Results flow through the scanner, then the name filter, then onPeripheralFound for matches,
     * then a timeout that counts from subscription and restarts after each matching result. With a
     * 10 second interval, a scan that finds no match errors with TimeoutException after 10
     * seconds, and handleThrowable maps that to ConnectionTimeout. The interval is read when this
     * method is called.
     */
    Observable<PeripheralScanResult> prepareScan() {

        return createScanObservable()
                .filter(new Func1<PeripheralScanResult, Boolean>() {
                    @Override
                    public Boolean call(PeripheralScanResult result) {
                        return isCorrectPeripheral(result);
                    }
                })
                .doOnNext(new Action1<PeripheralScanResult>() {
                    @Override
                    public void call(PeripheralScanResult result) {
                        onPeripheralFound(result);
                    }
                })
                .timeout(getConnectionTimeoutInterval(), TimeUnit.SECONDS);
    }

    /**
     * Unsubscribes the scan and drops it from the composite. A null or already ended scan leaves
     * everything as it is.
     */
    protected void stopScan() {
        Log.i("stopScan");
        if (scanSubscription != null && !scanSubscription.isUnsubscribed()) {
            scanSubscription.unsubscribe();
            clientSubscriptions.remove(scanSubscription);
            scanSubscription = null;
        }
    }

    /**
     * A null device is ignored, with no error and no timer. Otherwise the steps run in order: drop
     * a stored bond if the subclass says bonds do not persist, register the broadcast receiver,
     * then connect with autoConnect false, which asks for a direct connection.
     */
    protected void connectToBluetoothPeripheral(RxBleDevice bleDevice) {

        if (bleDevice != null) {
            removeUnsupportedPersistentBondInformation(bleDevice);
            registerCommonFilters();
            belnovelConnectGatt(bleDevice, false);
        }
    }

    /**
     * Creates the receiver once, tied to bluetoothDevice and no connection, and registers it once
     * per action. Android keeps all four filters for the one receiver, so a single
     * unregisterReceiver in cleanup removes them all.
     */
    protected void registerCommonFilters() {
        if (this.belnovelPairReceiver == null) {
            this.belnovelPairReceiver = new RxBondReceiver(this, bluetoothDevice, null);
        }
        // Register receiver to receive Bluetooth connection status messages
        BelnovelMobile.getApplicationContext().registerReceiver(this.belnovelPairReceiver,
                new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST));
        BelnovelMobile.getApplicationContext().registerReceiver(this.belnovelPairReceiver,
                new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));
        BelnovelMobile.getApplicationContext().registerReceiver(this.belnovelPairReceiver,
                new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        BelnovelMobile.getApplicationContext().registerReceiver(this.belnovelPairReceiver,
                new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED));
    }

    /**
     * The receiver is registered before createBond, so bond state broadcasts that follow the call
     * are not missed. A BOND_BONDED broadcast handled by handlePairReceiver leads to
     * onPeripheralBonded and service discovery.
     */
    protected void createBond(RxBleDevice device, RxBleConnection connection) {

        registerBondReceiver(device, connection);
        device.getBluetoothDevice().createBond();
    }

    /**
     * Any earlier receiver is unregistered first, so only one receiver is active. The new one is
     * bound to this device and connection, and it is registered for bond state changes, pairing
     * requests and ACL drops.
     */
    private void registerBondReceiver(RxBleDevice device, RxBleConnection connection) {

        try {
            BelnovelMobile.getApplicationContext().unregisterReceiver(this.belnovelPairReceiver);
        } catch (IllegalArgumentException e) {
            Log.i("belnovelPairReceiver not registered. OK.");
        }

        this.belnovelPairReceiver = new RxBondReceiver(this, device, connection);
        IntentFilter bondFilter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        bondFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        bondFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        BelnovelMobile.getApplicationContext().registerReceiver(this.belnovelPairReceiver, bondFilter);
    }

    /**
     * Default true, so removeUnsupportedPersistentBondInformation removes nothing unless a
     * subclass returns false.
     */
    protected boolean supportsPersistentBondInformation() {
        return true;
    }

    /**
     * For peripherals that do not keep bonds, this drops any stored bond before connecting, so
     * pairing starts again from no bond.
     */
    protected void removeUnsupportedPersistentBondInformation(RxBleDevice bleDevice) {

        if (!supportsPersistentBondInformation()) {
            Log.i("Removing bond....");
            if (bleDevice != null) {
                removeBond(bleDevice);
            }
        }
    }

    /**
     * Matches the upper-cased manufacturer and the release string exactly. A Sony device on 5.1 or
     * an LGE device on 5.1.1 returns true, while a Sony device on 5.1.1 returns false.
     */
    protected boolean requiresPin() {

        return (Build.MANUFACTURER.toUpperCase().equals("SONY")
                && Build.VERSION.RELEASE.equals("5.1"))
                || (Build.MANUFACTURER.toUpperCase().equals("LGE")
                && Build.VERSION.RELEASE.equals("5.1.1"));
    }

    /**
     * Returns the first bonded device whose name passes isCorrectName, or null if none does. When
     * several match, the order of the bonded set decides which one is returned.
     */
    protected RxBleDevice getFromBondedList() {

        for (RxBleDevice d : client.getBondedDevices()) {
            if (isCorrectName(d.getName())) {
                return d;
            }
        }

        return null;
    }

    /**
     * Tests membership with equals against the current bonded devices; removeBond uses it to skip
     * devices that have no bond.
     */
    boolean existsInBondedList(RxBleDevice device) {

        for (RxBleDevice d : client.getBondedDevices()) {
            if (d.equals(device)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Calls the hidden BluetoothDevice.removeBond through reflection, because it is not public
     * API. The result only says whether the device was bonded: a failing reflective call is
     * logged, yet true is still returned.
     */
    protected boolean removeBond(RxBleDevice device) {

        if (existsInBondedList(device)) {
            try {
                Method m = Class.forName(BluetoothDevice.class.getCanonicalName()).getMethod("removeBond");
                m.invoke(device.getBluetoothDevice());
                Log.i("Cleared Pairing for " + device.getMacAddress());
            } catch (Throwable throwable) {
                Log.e("Error un-pairing", throwable);
            }

            return true;

        } else {
            Log.i("Unpair: no peripheral found for " + device.getMacAddress());
            return false;
        }
    }

    /**
     * Reacts to bonding, pairing and ACL broadcasts for this device and connection. BOND_BONDED
     * sets CONNECTING_BONDED and goes on to service discovery. BOND_BONDING and BOND_NONE only
     * log. A pairing request is answered with the peripheral's PIN. An ACL drop ends the run with
     * PairingFailure only while the state is CONNECTING. ACTION_ACL_CONNECTED and
     * ACTION_ACL_DISCONNECT_REQUESTED match no case and are ignored, although
     * registerCommonFilters registers for them.
     */
    void handlePairReceiver(RxBleDevice device, RxBleConnection connection, String action, Intent intent) {

        Log.d("PairReceiver received: " + action);

        // Pairing related actions. Don't care about other ones.
        switch (action) {

            case BluetoothDevice.ACTION_BOND_STATE_CHANGED:

                // Missing extras read as BluetoothDevice.ERROR, which matches no bond case below
                // and is ignored.
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                int previousBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);

                Log.d("PairReceiver, ACTION_BOND_STATE_CHANGED: bondState: " + bondState + " previousBondState: " + previousBondState);

                switch (bondState) {
                    case BluetoothDevice.BOND_BONDED:
                        Log.d("Bonded: now connecting");
                        // It's bonded, so connect.
                        setState(ControllerState.CONNECTING_BONDED);
                        onPeripheralBonded(device, connection);
                        break;

                    case BluetoothDevice.BOND_BONDING:
                        break;

                    case BluetoothDevice.BOND_NONE:

                        // A change from BONDING back to NONE means bonding did not complete. It is
                        // only logged, and the run is not ended here.
                        if (previousBondState == BluetoothDevice.BOND_BONDING) {
                            Log.d("BOND_STATE reverted.");
                            Log.d("Peripheral not paired: now bonding");
                        }
                        break;
                }
                break;

            case BluetoothDevice.ACTION_PAIRING_REQUEST:
                pairingRequestHandler(intent);
                break;

            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                if (getState() == CONNECTING) {
                    handleError(PairingFailure);
                }

                break;
        }
    }

    /**
     * Answers a pairing request without user input. It sets the peripheral's PIN as UTF-8 bytes,
     * confirms the pairing, then calls the hidden cancelPairingUserInput through reflection to
     * cancel the pending user input. The device comes from the intent's EXTRA_DEVICE, so the
     * broadcast must carry it. Reflection failures are printed, and pairing goes on.
     */
    void pairingRequestHandler(Intent intent) {

        int pairingVariant = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.ERROR);

        Log.d("PairReceiver, ACTION_PAIRING_REQUEST: pairing variant is " + pairingVariant);

        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // Example: a PIN string "1234" becomes the four bytes 0x31 0x32 0x33 0x34.
        byte[] pinBytes = getBluetoothPeripheral().getPinString().getBytes(StandardCharsets.UTF_8);

        Log.d("Try to set the PIN");

        device.setPin(pinBytes);
        device.setPairingConfirmation(true);

        // Cancel the pending pairing user input through the hidden API
        try {

            Method cancelUserInputMethod = device.getClass().getMethod("cancelPairingUserInput");
            cancelUserInputMethod.invoke(device);

        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            e.printStackTrace();
        }

    }

    /**
     * Hook called by belnovelConnectGatt for each connection, with status 0. It is empty here, so
     * the run does not move past the connection unless a subclass overrides it.
     */
    protected void onGattConnected(RxBleDevice device, RxBleConnection connection, int status) {
    }

    /**
     * Hook called by registerForDisconnect on DISCONNECTING and on DISCONNECTED, with status 0, so
     * it can run twice for one disconnect.
     */
    void onGattDisconnected(RxBleDevice device, RxBleConnection connection, int status) {
    }

    /**
     * Hook called by discoverServices with GATT_SUCCESS once discovery succeeds.
     */
    void onServicesDiscovered(RxBleDevice device, RxBleConnection connection, int status) {
    }

    /**
     * Hook called by readCharacteristic with GATT_SUCCESS; the bytes read are not passed in.
     */
    void onCharacteristicRead(RxBleDevice device, RxBleConnection connection, BluetoothGattCharacteristic characteristic, int status) {
    }

    /**
     * Hook called by writeCharacteristic with GATT_SUCCESS after a write completes.
     */
    void onCharacteristicWrite(RxBleDevice device, RxBleConnection connection, BluetoothGattCharacteristic characteristic, int status) {
    }

    /**
     * Hook called by setupNotification and setupIndication for each value received; the bytes are
     * not passed in.
     */
    void onCharacteristicChanged(RxBleDevice device, RxBleConnection connection, BluetoothGattCharacteristic characteristic) {
    }

    void onDescriptorRead(RxBleDevice device, RxBleConnection connection, BluetoothGattDescriptor descriptor, int status) {

    }

    /**
     * Hook called by setupNotification and setupIndication with GATT_SUCCESS once their setup
     * emits.
     */
    void onDescriptorWrite(RxBleDevice device, RxBleConnection connection, BluetoothGattDescriptor descriptor, int status) {

    }

    /**
     * Operators apply in order. establishConnection is resubscribed up to
     * numberOfGattConnectRetriesAllowed extra times on error (1 by default, so two attempts). The
     * connection is passed on delayBeforeCallingConnectGatt ms after it arrives. A wait for the
     * connection longer than the peripheral's connection interval becomes a TimeoutException,
     * which is not retried because it sits after retry; an open connection has no timeout. Any
     * emission on disconnectSubject ends the stream through takeUntil, and that includes the null
     * sent by triggerDisconnect.
     */
    protected Observable<RxBleConnection> connectRxGatt(final RxBleDevice device, boolean autoConnect) {
        return device.establishConnection(BelnovelMobile.getApplicationContext(), autoConnect)
                .retry(numberOfGattConnectRetriesAllowed)
                .delay(delayBeforeCallingConnectGatt, TimeUnit.MILLISECONDS)
                .timeout(new Func0<Observable<Long>>() {
                    @Override
                    public Observable<Long> call() {
                        return Observable.timer(bluetoothPeripheral.getConnectionTimeoutInterval().intValue(), TimeUnit.SECONDS);
                    }
                }, new Func1<RxBleConnection, Observable<Long>>() {
                    @Override
                    public Observable<Long> call(RxBleConnection connection) {
                        return Observable.never();
                    }
                })
                .takeUntil(disconnectSubject)
                .doOnNext(new Action1<RxBleConnection>() {
                    @Override
                    public void call(RxBleConnection connection) {
                        // Each connection that is delivered gets its own state observer. That
                        // observer feeds disconnectSubject and so ends this stream when the link
                        // goes down.
                        registerForDisconnect(device, connection);
                    }
                });
    }

    /**
     * Opens the connection and arms a second, wider timer. The Runnable posted on the main handler
     * ends the run with ConnectionTimeout after the peripheral's reading timeout, unless cleanup
     * removes it first. Connection errors go to handleThrowable and are then logged a second time.
     */
    protected void belnovelConnectGatt(final RxBleDevice device, boolean autoConnect) {
        operationTimeout = new Runnable() {
            @Override
            public void run() {
                handleError(ConnectionTimeout);
            }
        };

        clientSubscriptions.add(connectRxGatt(device, autoConnect)
                .subscribe(new Action1<RxBleConnection>() {
                    @Override
                    public void call(RxBleConnection connection) {
                        Log.i("On gatt connected " + device.getMacAddress());
                        onGattConnected(device, connection, 0);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleThrowable(throwable);
                        Log.e(new Exception(throwable));
                    }
                }));

        // The timer counts from this call, so it covers the connection and every step after it,
        // not only the connect. Example: a reading timeout of 30 posts the Runnable for 30 * 1000
        // = 30000 ms.
        mHandler.postDelayed(operationTimeout, getBluetoothPeripheral().getReadingTimeoutInterval().intValue() * 1000);
    }

    /**
     * Watches the device's connection state until the run's subscriptions are cleared. On
     * DISCONNECTING or DISCONNECTED it calls the hook and then pushes the connection into
     * disconnectSubject, which ends connectRxGatt through takeUntil.
     */
    void registerForDisconnect(final RxBleDevice device, final RxBleConnection connection) {

        clientSubscriptions.add(device.observeConnectionStateChanges()
                .subscribe(new Action1<RxBleConnectionState>() {
                    @Override
                    public void call(RxBleConnectionState state) {
                        if (state == DISCONNECTED || state == DISCONNECTING) {
                            onGattDisconnected(device, connection, 0);
                            disconnectSubject.onNext(connection);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleThrowable(throwable);
                    }
                }));
    }

    /**
     * The length of uuid2 decides the comparison. With 4 characters it is compared with characters
     * 4 to 7 of uuid1, the 16-bit part of a full UUID; with 36 characters the whole strings are
     * compared; any other length gives false. Case is ignored. Example: uuid1
     * "0000abcd-0000-1000-8000-00805f9b34fb" and uuid2 "ABCD" match. In the 4-character case uuid1
     * must be at least 8 characters long, or substring throws.
     */
    boolean compareUuid(String uuid1, String uuid2) {
        switch (uuid2.length()) {
            case 4:
                return uuid1.substring(4, 8).equalsIgnoreCase(uuid2);

            case 36:
                return uuid1.equalsIgnoreCase(uuid2);

            default:
                return false;
        }
    }

    /**
     * Chooses one action from the property bits, checked in the order READ, NOTIFY, INDICATE, so a
     * characteristic with both READ and NOTIFY is only read. For notify and indicate, the identity
     * flatMap unwraps the inner value stream, so callers get bytes either way. With none of the
     * three bits the result is an error Observable. The state becomes LISTENING as soon as this is
     * called, before anything is subscribed.
     */
    Observable<byte[]> doRxCharacteristicAction(final RxBleDevice device,
                                                final RxBleConnection connection,
                                                BluetoothGattCharacteristic characteristic) {

        final int charaProp = characteristic.getProperties();
        setState(ControllerState.LISTENING);

        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
            return readRxCharacteristic(device, connection, characteristic);

        } else if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            return setupRxNotification(device, connection, characteristic)
                    .flatMap(new Func1<Observable<byte[]>, Observable<byte[]>>() {
                        @Override
                        public Observable<byte[]> call(Observable<byte[]> observable) {
                            return observable;
                        }
                    });

        } else if ((charaProp & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
            return setupRxIndication(device, connection, characteristic)
                    .flatMap(new Func1<Observable<byte[]>, Observable<byte[]>>() {
                        @Override
                        public Observable<byte[]> call(Observable<byte[]> observable) {
                            return observable;
                        }
                    });
        }

        return Observable.error(new Throwable("Characteristic does not have valid properties"));
    }

    /**
     * Helper to read the characteristic or set up its notifications or indications,
     * depending on its properties
     *
     * @param device         Peripheral
     * @param connection     Gatt connection
     * @param characteristic Characteristic to act on
     */
    void writeClientCharacteristicConfigurationDescriptorProperty(
            final RxBleDevice device,
            final RxBleConnection connection,
            BluetoothGattCharacteristic characteristic) {

        // The values are dropped. Subscribing only starts the read or turns the stream on, and
        // adding it to the composite lets haltOperation cancel it.
        clientSubscriptions.add(doRxCharacteristicAction(device, connection, characteristic).subscribe());
    }

    Observable<Observable<byte[]>> setupRxNotification(final RxBleDevice device,
                                                       final RxBleConnection connection,
                                                       @NonNull String characteristicUuid) {

        // UUID.fromString needs the full dashed form, so a four-character short code throws
        // IllegalArgumentException here, unlike in findCharacteristic.
        return findRxCharacteristic(connection, UUID.fromString(characteristicUuid))
                .flatMap(new Func1<BluetoothGattCharacteristic, Observable<Observable<byte[]>>>() {
                    @Override
                    public Observable<Observable<byte[]>> call(BluetoothGattCharacteristic characteristic) {
                        return setupRxNotification(device, connection, characteristic);
                    }
                });
    }

    /**
     * The outer Observable emits once notifications are on. Its inner value stream is wrapped so
     * that errors there end it quietly. Setup errors are logged and still passed on.
     */
    Observable<Observable<byte[]>> setupRxNotification(final RxBleDevice device,
                                                       final RxBleConnection connection,
                                                       final BluetoothGattCharacteristic characteristic) {

        return connection.setupNotification(characteristic)
                .map(new Func1<Observable<byte[]>, Observable<byte[]>>() {
                    @Override
                    public Observable<byte[]> call(Observable<byte[]> observable) {
                        return getNotificationFromObservable(device, connection, characteristic, observable);
                    }
                })
                .doOnNext(new Action1<Observable<byte[]>>() {
                    @Override
                    public void call(Observable<byte[]> observable) {
                        Log.i("Set up notifications for " + characteristic.getUuid().toString());
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(new Exception(throwable));
                    }
                });
    }

    /**
     * Sets up notifications in compat mode and writes the CCCD descriptor after a short delay
     *
     * @param device      RxBleDevice
     * @param connection  RxBleConnection
     * @param characteristicUUID Characteristic To Observe To
     * @return Observable emitting the notification Observable
     */
    Observable<Observable<byte[]>> setupRxNotificationCompat(final RxBleDevice device,
                                                             final RxBleConnection connection,
                                                             final UUID characteristicUUID) {

        return findRxCharacteristic(connection, characteristicUUID)
                .flatMap(new Func1<BluetoothGattCharacteristic, Observable<Observable<byte[]>>>() {
                    @Override
                    public Observable<Observable<byte[]>> call(final BluetoothGattCharacteristic characteristic) {
                        // COMPAT mode in RxAndroidBle leaves the CCCD write to the caller, so the
                        // descriptor write is merged in below.
                        return connection.setupNotification(characteristic, NotificationSetupMode.COMPAT)
                                .map(new Func1<Observable<byte[]>, Observable<byte[]>>() {
                                    @Override
                                    public Observable<byte[]> call(Observable<byte[]> observable) {
                                        // The descriptor write starts 500 ms after the merged
                                        // stream is subscribed, when the local listener is already
                                        // in place. ignoreElements keeps the write's result out of
                                        // the value stream. An error from the write is not
                                        // swallowed the way notification errors are, and it ends
                                        // the stream.
                                        return getNotificationFromObservable(device, connection, characteristicUUID.toString(), observable)
                                                .mergeWith(writeRxDescriptor(device,
                                                        connection,
                                                        characteristic.getDescriptor(CompatBluetoothUuid.getUUIDfromString("2902")),
                                                        BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                                                        .delaySubscription(500, TimeUnit.MILLISECONDS)
                                                        .ignoreElements());
                                    }
                                });
                    }
                });
    }

    /**
     * Same flow as setupRxNotificationCompat, but it writes ENABLE_INDICATION_VALUE to the CCCD,
     * again 500 ms after subscription.
     */
    Observable<Observable<byte[]>> setupRxIndicationCompat(final RxBleDevice device,
                                                           final RxBleConnection connection,
                                                           final UUID characteristicUUID) {

        return findRxCharacteristic(connection, characteristicUUID)
                .flatMap(new Func1<BluetoothGattCharacteristic, Observable<Observable<byte[]>>>() {
                    @Override
                    public Observable<Observable<byte[]>> call(final BluetoothGattCharacteristic characteristic) {
                        return connection.setupNotification(characteristic, NotificationSetupMode.COMPAT)
                                .map(new Func1<Observable<byte[]>, Observable<byte[]>>() {
                                    @Override
                                    public Observable<byte[]> call(Observable<byte[]> observable) {
                                        return getNotificationFromObservable(device, connection, characteristicUUID.toString(), observable)
                                                .mergeWith(writeRxDescriptor(device,
                                                        connection,
                                                        characteristic.getDescriptor(CompatBluetoothUuid.getUUIDfromString("2902")),
                                                        BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)
                                                        .delaySubscription(500, TimeUnit.MILLISECONDS)
                                                        .ignoreElements());
                                    }
                                });
                    }
                });
    }

    /**
     * Logs each value and turns an error into completion, so a subscriber sees the stream end
     * rather than fail, and handleThrowable never sees these errors. A null characteristic only
     * skips the value logging.
     */
    Observable<byte[]> getNotificationFromObservable(final RxBleDevice device,
                                                     final RxBleConnection connection,
                                                     final BluetoothGattCharacteristic characteristic,
                                                     Observable<byte[]> observable) {

        return observable
                .doOnNext(new Action1<byte[]>() {
                    @Override
                    public void call(byte[] bytes) {
                        if (characteristic != null) {
                            Log.i("On characterisitic changed " + characteristic.getUuid().toString());
                            Log.d(bytes);
                        }
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(new Exception(throwable));
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends byte[]>>() {
                    @Override
                    public Observable<? extends byte[]> call(Throwable throwable) {
                        return Observable.empty();
                    }
                });
    }

    /**
     * Same as the overload above, but keyed by a UUID string that is used only for logging.
     */
    Observable<byte[]> getNotificationFromObservable(final RxBleDevice device,
                                                     final RxBleConnection connection,
                                                     final String characteristicUUID,
                                                     Observable<byte[]> observable) {

        return observable
                .doOnNext(new Action1<byte[]>() {
                    @Override
                    public void call(byte[] bytes) {
                        if (characteristicUUID != null) {
                            Log.i("On characterisitic changed " + characteristicUUID);
                            Log.d(bytes);
                        }
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(new Exception(throwable));
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends byte[]>>() {
                    @Override
                    public Observable<? extends byte[]> call(Throwable throwable) {
                        return Observable.empty();
                    }
                });
    }

    /**
     * Helper to enable notifications of the given characteristic
     *
     * @param gatt           Gatt client
     * @param characteristic Characteristic to have notifications enabled
     */
    void setupNotification(final RxBleDevice device,
                           final RxBleConnection gatt,
                           final BluetoothGattCharacteristic characteristic) {

        clientSubscriptions.add(setupRxNotification(device, gatt, characteristic)
                .doOnNext(new Action1<Observable<byte[]>>() {
                    @Override
                    public void call(Observable<byte[]> observable) {
                        // The hook is called once setup emits, with a success status. The
                        // descriptor is looked up by the CCCD code, and getDescriptor returns null
                        // if the characteristic has no such descriptor.
                        onDescriptorWrite(device, gatt,
                                characteristic.getDescriptor(CompatBluetoothUuid.getParcelUUIDfrom16BitCode("2902").getUuid()),
                                BluetoothGatt.GATT_SUCCESS);
                    }
                })
                .flatMap(new Func1<Observable<byte[]>, Observable<byte[]>>() {
                    @Override
                    public Observable<byte[]> call(Observable<byte[]> observable) {
                        return observable;
                    }
                })
                .subscribe(new Action1<byte[]>() {
                    @Override
                    public void call(byte[] bytes) {
                        // Each value fires the hook. Inner errors have already been turned into
                        // completion, so the error action below only receives setup failures.
                        onCharacteristicChanged(device, gatt, characteristic);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleThrowable(throwable);
                    }
                }));
    }

    /**
     * Indication counterpart of the String setupRxNotification; it also needs a full dashed UUID.
     */
    Observable<Observable<byte[]>> setupRxIndication(final RxBleDevice device,
                                                     final RxBleConnection connection,
                                                     String characteristicUuid) {

        return findRxCharacteristic(connection, UUID.fromString(characteristicUuid))
                .flatMap(new Func1<BluetoothGattCharacteristic, Observable<Observable<byte[]>>>() {
                    @Override
                    public Observable<Observable<byte[]>> call(BluetoothGattCharacteristic characteristic) {
                        return setupRxIndication(device, connection, characteristic);
                    }
                });
    }

    /**
     * Like setupRxNotification, except that a BleDisconnectedException is not logged; it is still
     * passed on to the subscriber.
     */
    Observable<Observable<byte[]>> setupRxIndication(final RxBleDevice device,
                                                     final RxBleConnection connection,
                                                     final BluetoothGattCharacteristic characteristic) {

        return connection.setupIndication(characteristic)
                .map(new Func1<Observable<byte[]>, Observable<byte[]>>() {
                    @Override
                    public Observable<byte[]> call(Observable<byte[]> observable) {
                        return getNotificationFromObservable(device, connection, characteristic, observable);
                    }
                })
                .doOnNext(new Action1<Observable<byte[]>>() {
                    @Override
                    public void call(Observable<byte[]> observable) {
                        Log.i("Set up indications for " + characteristic.getUuid().toString());
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (!(throwable instanceof BleDisconnectedException)) {
                            Log.e(new Exception(throwable));
                        }
                    }
                });
    }

    /**
     * Helper to enable indications of the given characteristic
     *
     * @param gatt           Gatt client
     * @param characteristic Characteristic to have indications enabled
     */
    void setupIndication(final RxBleDevice device,
                         final RxBleConnection gatt,
                         final BluetoothGattCharacteristic characteristic) {

        clientSubscriptions.add(setupRxIndication(device, gatt, characteristic)
                .doOnNext(new Action1<Observable<byte[]>>() {
                    @Override
                    public void call(Observable<byte[]> observable) {
                        // The same success call as in setupNotification, made once indications are
                        // set up.
                        onDescriptorWrite(device, gatt,
                                characteristic.getDescriptor(CompatBluetoothUuid.getParcelUUIDfrom16BitCode("2902").getUuid()),
                                BluetoothGatt.GATT_SUCCESS);
                    }
                })
                .flatMap(new Func1<Observable<byte[]>, Observable<byte[]>>() {
                    @Override
                    public Observable<byte[]> call(Observable<byte[]> observable) {
                        return observable;
                    }
                })
                .subscribe(new Action1<byte[]>() {
                    @Override
                    public void call(byte[] bytes) {
                        onCharacteristicChanged(device, gatt, characteristic);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleThrowable(throwable);
                    }
                }));
    }

    /**
     * Emits the value once. A value is logged when it arrives; an error is logged and then passed
     * on.
     */
    Observable<byte[]> readRxCharacteristic(final RxBleDevice device,
                                            final RxBleConnection connection,
                                            final BluetoothGattCharacteristic characteristic) {

        return connection.readCharacteristic(characteristic)
                .doOnNext(new Action1<byte[]>() {
                    @Override
                    public void call(byte[] bytes) {
                        Log.i("On characterisitic read " + characteristic.getUuid().toString());
                        Log.d(bytes);
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(new Exception(throwable));
                    }
                });
    }

    /**
     * Helper to read the characteristic
     *
     * @param characteristic Characteristic to read
     */
    void readCharacteristic(final RxBleDevice device,
                            final RxBleConnection gatt,
                            final BluetoothGattCharacteristic characteristic) {

        clientSubscriptions.add(readRxCharacteristic(device, gatt, characteristic)
                .subscribe(new Action1<byte[]>() {
                    @Override
                    public void call(byte[] bytes) {
                        // The bytes are dropped here; the hook only learns that the read
                        // succeeded.
                        onCharacteristicRead(device, gatt, characteristic, BluetoothGatt.GATT_SUCCESS);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleThrowable(throwable);
                    }
                }));
    }

    /**
     * Writes by UUID string, which must be in the full dashed form for UUID.fromString. The
     * emitted bytes are the value the library reports as written.
     */
    Observable<byte[]> writeRxCharacteristic(final RxBleDevice device,
                                             final RxBleConnection connection,
                                             final String characteristicUuid,
                                             byte[] bytes) {

        return connection.writeCharacteristic(UUID.fromString(characteristicUuid), bytes)
                .doOnNext(new Action1<byte[]>() {
                    @Override
                    public void call(byte[] bytes) {
                        Log.i("On characterisitic write " + characteristicUuid);
                        Log.d(bytes);
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(new Exception(throwable));
                    }
                });
    }

    /**
     * Same as the overload above, but for a characteristic that has already been found.
     */
    Observable<byte[]> writeRxCharacteristic(final RxBleDevice device,
                                             final RxBleConnection connection,
                                             final BluetoothGattCharacteristic characteristic,
                                             byte[] bytes) {

        return connection.writeCharacteristic(characteristic, bytes)
                .doOnNext(new Action1<byte[]>() {
                    @Override
                    public void call(byte[] bytes) {
                        Log.i("On characterisitic write " + characteristic.getUuid().toString());
                        Log.d(bytes);
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(new Exception(throwable));
                    }
                });
    }

    /**
     * Helper to write to the characteristic with a value
     *
     * @param characteristic Characteristic to write
     * @param bytes          Byte data
     */
    void writeCharacteristic(final RxBleDevice device,
                             final RxBleConnection gatt,
                             final BluetoothGattCharacteristic characteristic,
                             byte[] bytes) {

        clientSubscriptions.add(writeRxCharacteristic(device, gatt, characteristic, bytes)
                .subscribe(new Action1<byte[]>() {
                    @Override
                    public void call(byte[] bytes) {
                        // The status is always GATT_SUCCESS here, because failures take the error
                        // path to handleThrowable instead.
                        onCharacteristicWrite(device, gatt, characteristic, BluetoothGatt.GATT_SUCCESS);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleThrowable(throwable);
                    }
                }));
    }

    /**
     * Unlike the other helpers, this one does not log errors. They reach the subscriber, and in
     * the compat setups that ends the merged value stream.
     */
    Observable<byte[]> writeRxDescriptor(final RxBleDevice device,
                                         final RxBleConnection connection,
                                         final BluetoothGattDescriptor descriptor,
                                         final byte[] bytes) {

        return connection.writeDescriptor(descriptor, bytes)
                .doOnNext(new Action1<byte[]>() {
                    @Override
                    public void call(byte[] bytes) {
                        Log.i("On Descriptor Write " + descriptor.getUuid().toString());
                        Log.d(bytes);
                    }
                });
    }

    /**
     * Writes by service, characteristic and descriptor UUIDs, with no lookup step in this class.
     * Values are logged, and errors pass on without being logged.
     */
    Observable<byte[]> writeRxDescriptor(final RxBleDevice device,
                                         final RxBleConnection connection,
                                         final UUID serviceUUID,
                                         final UUID characteristic,
                                         final UUID descriptor,
                                         final byte[] bytes) {

        return connection.writeDescriptor(serviceUUID, characteristic, descriptor, bytes)
                .doOnNext(new Action1<byte[]>() {
                    @Override
                    public void call(byte[] bytes) {
                        Log.i("Characteristic :" + characteristic.toString() + "Descriptor Write " + descriptor.toString());
                        Log.d(bytes);
                    }
                });
    }

    /**
     * delaySubscription sits before retry, so each retry waits the delay again. With a delay of
     * 200 ms, three failed attempts take at least 600 ms before the error passes on. Each success
     * logs every service UUID.
     */
    Observable<RxBleDeviceServices> discoverRxServices(final RxBleDevice device,
                                                       final RxBleConnection connection) {

        return connection.discoverServices()
                .delaySubscription(delayBeforeCallingDiscoverSevicesInMs, TimeUnit.MILLISECONDS)
                .retry(DISCOVERED_SERVICES_READING_RETRIES_ALLOWED)
                .doOnNext(new Action1<RxBleDeviceServices>() {
                    @Override
                    public void call(RxBleDeviceServices rxBleDeviceServices) {
                        Log.i("On services discovered");
                        for (BluetoothGattService bluetoothGattService : rxBleDeviceServices.getBluetoothGattServices()) {
                            Log.d(bluetoothGattService.getUuid().toString());
                        }
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(new Exception(throwable));
                    }
                });
    }

    /**
     * Marks DISCOVERING_SERVICES, then reports success to onServicesDiscovered or a failure to
     * handleThrowable. onPeripheralBonded calls this once bonding is done.
     */
    void discoverServices(final RxBleDevice device, final RxBleConnection gatt) {
        setState(DISCOVERING_SERVICES);
        clientSubscriptions.add(discoverRxServices(device, gatt)
                .subscribe(new Action1<RxBleDeviceServices>() {
                    @Override
                    public void call(RxBleDeviceServices rxBleDeviceServices) {
                        onServicesDiscovered(device, gatt, BluetoothGatt.GATT_SUCCESS);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleThrowable(throwable);
                    }
                }));
    }

    /**
     * Blocks the calling thread until the characteristic is found, and an error is rethrown from
     * first(). A 4-character code is turned into a UUID through CompatBluetoothUuid; any other
     * string goes through UUID.fromString.
     */
    protected BluetoothGattCharacteristic findCharacteristic(final RxBleConnection connection,
                                                             final String serviceUuid,
                                                             final String characteristicUuid) {

        return findRxCharacteristic(connection,
                characteristicUuid.length() == 4 ? CompatBluetoothUuid.getParcelUUIDfrom16BitCode(characteristicUuid).getUuid()
                        : UUID.fromString(characteristicUuid))
                .toBlocking()
                .first();
    }

    Observable<BluetoothGattCharacteristic> findRxCharacteristic(final RxBleConnection connection,
                                                                 final UUID uuid) {
        // Errors are logged and then passed on unchanged.
        return connection.getCharacteristic(uuid)
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(new Exception(throwable));
                    }
                });
    }

    protected BluetoothPeripheral getBluetoothPeripheral() {
        return bluetoothPeripheral;
    }

    /**
     * Ends every connectRxGatt stream through takeUntil. In RxAndroidBle, unsubscribing from
     * establishConnection closes the link. takeUntil never reads the null value.
     */
    void triggerDisconnect() {
        Log.i("Disconnecting");
        disconnectSubject.onNext(null);
    }

    /**
     * Checks whether the given Bluetooth state is turning on or on
     *
     * @param state Bluetooth state
     * @return true for turning on or on, false otherwise
     */
    boolean checkBluetoothState(int state) {

        switch (state) {
            case BluetoothAdapter.STATE_OFF:
            case BluetoothAdapter.STATE_TURNING_OFF:
                return false;

            case BluetoothAdapter.STATE_TURNING_ON:
            case BluetoothAdapter.STATE_ON:
                return true;
        }

        // Any other value, such as BluetoothAdapter.ERROR, falls through to false.
        return false;
    }

    /**
     * Phases of a run. Only INACTIVE and CONNECTING are tested in this class; the others are set
     * as the run advances and can be read through getState.
     */
    enum ControllerState {
        INACTIVE, WAITING,
        SCANNING, CONNECTING, CONNECTING_BONDED, DISCOVERING_SERVICES, DISCOVERING_CHARACTERISTICS,
        LISTENING, READING, RETRYING
    }

    /**
     * READ requires at least one record for success; SCAN does not.
     */
    enum ControllerMode {SCAN, READ}

    /**
     * Synchronized on the peripheralFound flag, so when results arrive close together only the
     * first one stops the scan, informs the listener and connects. Later calls do nothing until
     * the flag is reset.
     */
    synchronized void onPeripheralFound(PeripheralScanResult result) {

        if (!peripheralFound) {

            peripheralFound = true;
            bluetoothDevice = result.getDevice();
            stopScan();

            if (bluetoothControllerListener != null) {
                bluetoothControllerListener.onPeripheralFound(this, result.getDevice().getBluetoothDevice());
            }

            connectToBluetoothPeripheral(result.getDevice());
        }
    }

    /**
     * Bonding has finished, so service discovery starts on the given connection.
     */
    void onPeripheralBonded(RxBleDevice device, RxBleConnection connection) {
        discoverServices(device, connection);
    }

    /**
     * Hook called by startScan for each result that passed the name filter, after
     * onPeripheralFound has run for it; empty here.
     */
    protected void onPeripheralScan(PeripheralScanResult result) {
    }
}
