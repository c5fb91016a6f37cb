/*
 * Routes two event sources to one OrderEventsObserver: region-change notifications from the app's
 * notification manager and slide callbacks from the activity's sliding pane. The constructor
 * builds both listeners once and keeps them in fields, so the register and remove calls always act
 * on the same instances. The owner calls the register/remove pairs, with the activity passed in
 * for the panel pair. Region removal goes by owner object, not by this observer instance.
 */
package com.cynevia.darioandroid.fragments.order.deprecated;

import android.view.View;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.notifications.DarioNotificationObserver;
import com.cynevia.darioandroid.notifications.loc.DarioNotificationRegionChange;
import com.cynevia.darioandroid.slidingpane.SlidingPaneLayout;

public final class OrderObserverController {

    private DarioNotificationObserver mRegionChangeObserver;
    private SlidingPaneLayout.PanelSlideListener mPanelSlideListener;
    private OrderEventsObserver mEventsObserver;

    public OrderObserverController(OrderEventsObserver ordersFragment) {
        mEventsObserver = ordersFragment;
        // The events observer is the owner here, which is the key removeRegionChangeObserver uses.
        mRegionChangeObserver = new DarioNotificationObserver<DarioNotificationRegionChange>(ordersFragment, DarioNotificationRegionChange.class) {
            @Override
            public void onNotify(DarioNotificationRegionChange notification) {
                mEventsObserver.onRegionChanged(notification.getRegion());
            }
        };
        // Only slide progress is forwarded, without the offset; open and close events are ignored.
        mPanelSlideListener = new SlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                mEventsObserver.onPanelSlide();
            }

            @Override
            public void onPanelClosed(View panel) {

            }

            @Override
            public void onPanelOpened(View panel) {

            }
        };
    }

    public void registerRegionChangeObserver() {
        Dario.getNotificationManager().registerObserver(mRegionChangeObserver);
    }

    public void removeRegionChangeObserver() {
        Dario.getNotificationManager().removeAllObserversForOwner(mEventsObserver);
    }

    public void registerPanelSlideListener(TabDarioActivity tabDarioActivity) {
        tabDarioActivity.setOnPanelSlideListener(mPanelSlideListener);
    }

    public void removePanelSlideListener(TabDarioActivity tabDarioActivity) {
        // Clears the activity's listener with null whether or not this controller's listener is
        // the one currently set.
        tabDarioActivity.setOnPanelSlideListener(null);
    }
}
