package com.cynevia.darioandroid.communication.sync;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.LoggedInUser;
import com.cynevia.darioandroid.notifications.DarioNotification;
import com.cynevia.darioandroid.notifications.DarioNotificationObserver;
import com.cynevia.darioandroid.notifications.sync.DarioNotificationSyncNeedStartSync;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The connectivity receiver (declared in the manifest) makes the sync plan follow the
 * network: when the phone comes back online, a sync is asked for at once.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityChangeTest {

    private final List<DarioNotification> heard = new CopyOnWriteArrayList<>();
    private LoggedInUser user;
    private DarioNotificationObserver<DarioNotification> listener;

    @Before
    public void setUp() throws Exception {
        user = new LoggedInUser();
        // the manager holds its observers weakly
        listener = new DarioNotificationObserver<DarioNotification>(this) {
            @Override
            public void onNotify(DarioNotification notification) {
                if (notification instanceof DarioNotificationSyncNeedStartSync) {
                    heard.add(notification);
                }
            }
        };
        Dario.getNotificationManager().registerObserver(listener);
    }

    @After
    public void tearDown() {
        Dario.getNotificationManager().removeAllObserversForOwner(this);
        user.dario.getEventLogSynchronizer().terminateSynchronization();
        user.stop();
    }

    private void networkChangesTo(NetworkInfo network) {
        ConnectivityManager connectivity = (ConnectivityManager) user.dario.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        user.dario.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        LoggedInUser.idle();
    }

    @Test
    public void comingBackOnlineAsksForASyncAtOnce() throws Exception {
        user.openMain();
        networkChangesTo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        for (int i = 0; i < 30; i++) {
            // the offline plan runs its first check on the timer's thread
            LoggedInUser.idle();
            Thread.sleep(10);
        }
        heard.clear();

        networkChangesTo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // sooner than the 10 s period of the plan the main screen set up
        for (int i = 0; i < 200 && heard.isEmpty(); i++) {
            LoggedInUser.idle();
            Thread.sleep(10);
        }
        assertFalse(heard.isEmpty());
    }
}
