/*
 * Runs as a bound Android service that owns the glucometer. onCreate builds the meter with a
 * message handler, an audio relay and shared audio parameters, starts a remote audio-source
 * lookup, and ties serial strict mode to the policy manager's stream. Binding returns a Binder
 * with this service attached as its local interface, so clients in the same process call the
 * IDarioService methods directly. Meter messages arrive on InputHandler, which turns device and
 * signal-integrity messages into notifications, broadcasts them and stores the latest device
 * notification for getLastNotification. onDestroy drops the strict-mode subscription before
 * releasing the meter.
 */
package com.cynevia.darioandroid.darioService;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.crosslibtools.eventBus.DarioEventBus;
import com.cynevia.darioandroid.darioService.meter.AudioBufferFactory;
import com.cynevia.darioandroid.darioService.meter.GlucometerPolicyManager;
import com.cynevia.darioandroid.darioService.meter.UpdatedAudioParametersHandler;
import com.cynevia.darioandroid.glucometer.DriverDevice;
import com.cynevia.darioandroid.glucometer.Glucometer;
import com.cynevia.darioandroid.glucometer.audio.parameters.AudioParametersProvider;
import com.cynevia.darioandroid.notifications.DarioNotification;
import com.cynevia.darioandroid.notifications.DarioNotificationManager;
import com.cynevia.darioandroid.notifications.DarioNotificationsParser;
import com.cynevia.darioandroid.notifications.eventBusEvents.DarioEventBusGMNotificationEvents;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotification;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotificationSignalIntegrity;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

/**
 * Basic DarioService which is an interface to the dario modules,
 * We communicate to it using its Iterface with the following methods:
 * - getLastNotification
 * - getCurrentConnectedDevice
 * - registerHandlerForFrameCallbacks
 */
public class DarioService extends Service implements IDarioService {


    public static Hashtable<String, Hashtable <String, String>> DataFromServlet = new Hashtable<>();


    GlucometerPolicyManager mGlucometerPolicyManager;
    /**
     * Written only by InputHandler, for device messages that parse to a non-null notification;
     * null until the first such message.
     */
    private DarioNotification lastNotificationReceived = null;
    /**
     * Created in onCreate; getCurrentConnectedDevice dereferences it without a check, so it relies
     * on onCreate having run.
     */
    private Glucometer glucoInst;
    /**
     * Kept so onDestroy can unsubscribe; otherwise the stream would keep calling into the meter
     * after it is released.
     */
    private Subscription mSubscriptionForGlucoStrictModeChange;



    @Override
    public void onCreate() {
        super.onCreate();
        mGlucometerPolicyManager = Dario.getInstance().getAppComponent().getGlucometerPolicyManager();
        AudioParametersProvider audioParametersProvider = Dario.getInstance().getAppComponent().getAudioParametersProvider();
        UpdatedAudioParametersHandler updatedAudioParametersHandler = new UpdatedAudioParametersHandler();
        // The lookup completes asynchronously and writes the audio source into the same provider
        // instance that is passed to the Glucometer below.
        updatedAudioParametersHandler.run(Dario.getInstance().getAppComponent().getFirebaseDatabaseManager(),
                audioParametersProvider);
        // Replaces the field's default Binder; its descriptor is this class's canonical name, and
        // attachInterface registers the service under it so that DarioServiceManager's
        // queryLocalInterface with the same descriptor gets this object back.
        mBinder = new Binder() {
            @Override
            public String getInterfaceDescriptor() {
                return DarioService.class.getCanonicalName();
            }
        };
        String name = mBinder.getInterfaceDescriptor();
        mBinder.attachInterface(this, name);

        // The connection handler is the AudioBufferFactory relay, so when hints are shown the
        // meter's audio frames reach listeners obtained through registerHandlerForFrameCallbacks.
        glucoInst = new Glucometer(getApplicationContext(),
                new InputHandler(this),
                AudioBufferFactory.getAudioBufferConnectionHandler(),
                audioParametersProvider);

        mSubscriptionForGlucoStrictModeChange = mGlucometerPolicyManager.registerForStrictModeChanges()
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean shouldUseStrictMode) {
                        DarioUtils.log("shouldUseStrictMode for gluco " + shouldUseStrictMode);
                        if (!shouldUseStrictMode) {
                                glucoInst.cancelSerialStrictMode();
                        } else {
                            glucoInst.enableSerialStrictMode();
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribing first means no strict-mode change can reach the meter once release has
        // run.
        if (mSubscriptionForGlucoStrictModeChange != null
                && !mSubscriptionForGlucoStrictModeChange.isUnsubscribed()) {
            mSubscriptionForGlucoStrictModeChange.unsubscribe();
        }
        if (glucoInst != null) {
            glucoInst.release();
        }
        _shutdownService();

    }



    @Override
    public DarioNotification getLastNotification() {
        return lastNotificationReceived;
    }


    @Override
    public DriverDevice getCurrentConnectedDevice() {
        // Returns the device only while the meter reports its state as connected; a known but
        // disconnected device yields null.
        DriverDevice device = glucoInst.getDevice();
        if (device != null && glucoInst.isConnectedState(device.getState())) {
            return device;
        }
        return null;
    }

    @Override
    public Observable<short[]> registerHandlerForFrameCallbacks() {
            // Hands out the same relay the meter was given as its connection handler in onCreate,
            // or the no-op relay when hints are off.
            return AudioBufferFactory.getAudioBufferRegistrationHandler().register();
    }


    private void _shutdownService() {
         DarioUtils.log("Timer stopped!!!");
    }

    /**
     * Keeps only the low 8 bits of each int, e.g. 300 becomes 44 and 255 becomes -1; a null array
     * gives null and an empty one an empty array.
     */
    byte[] intToBytes(int[] is) {
        byte[] b = null;
        if (is != null) {
            b = new byte[is.length];
            for (int i = 0; i < is.length; ++i)
                b[i] = (byte) is[i];
        }
        return b;
    }

    /**
     * Declare the needed variables
     */
    Binder mBinder = new Binder();

    @Override
    public IBinder asBinder() {
        return mBinder;
    }

    /**
     * Returns the binder built in onCreate, which carries this service as its attached interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    /**
     * Static and holding the service weakly, so queued meter messages do not keep a destroyed
     * service reachable; messages handled after it is collected are dropped.
     */
    private static class InputHandler extends Handler {
        private WeakReference<DarioService> svcRef;

        public InputHandler(DarioService svc) {
            svcRef = new WeakReference<DarioService>(svc);
        }

        @Override
        public void handleMessage(Message msg) {
            DarioService svc = svcRef.get();
            if (svc == null) {
                return;
            }
            DarioNotificationManager darioNotificationManager = Dario.getNotificationManager();

            // Only the low byte of arg2 is printed, e.g. arg2 0x1A3 logs 0xa3.
            DarioUtils.log("GlucoState= " + msg.obj + " State code= 0x" + Integer.toHexString((msg.arg2 & 0xFF)));

            switch (msg.what) {
                // device notification
                case 12289:
                    DriverDevice dev = (DriverDevice) msg.obj;
                    DarioGMNotification notification = DarioNotificationsParser.getDarioNotification(dev);
                    // A device that parses to no notification ends handling here, so neither the
                    // event bus post nor lastNotificationReceived sees it.
                    if (notification == null) {
                        return;
                    }
                    // The event bus event is built separately from the same device and may be null
                    // while the notification is still stored and broadcast.
                    DarioEventBusGMNotificationEvents darioEventBusNotification = DarioEventBusGMNotificationEvents.getDarioEventBusNotification(dev);
                    if (darioEventBusNotification != null) {
                        DarioEventBus.getInstance().post(darioEventBusNotification);
                    }
                    svc.lastNotificationReceived = notification;
                    darioNotificationManager.broadcast(notification);
                    break;
                // signal integrity
                case 8197:
                    // The sender puts a float array in obj for this message; it is wrapped and
                    // broadcast but not stored as the last notification.
                    float[] minMax = (float[]) msg.obj;
                    DarioGMNotificationSignalIntegrity darioGMNotification = new DarioGMNotificationSignalIntegrity();
                    darioGMNotification.setSignalIntegrity(minMax);
                    darioNotificationManager.broadcast(darioGMNotification);
                    break;
                // time out
                case 176:
                    DarioUtils.log("TimeOut message:" + msg.arg2);
                default:
                    break;
            }

        }
    }
}
