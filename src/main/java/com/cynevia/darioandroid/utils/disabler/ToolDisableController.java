/*
 * Keeps a list of ToolStateUpdater listeners. On each region-change notification that reports an
 * actual change, it asks every listener to recompute its enabled state from the resources captured
 * at construction. Listening starts with registerObservers and stops with unregisterObservers.
 * Unregistering also forgets every listener, so updaters must be added again after re-registering.
 * Two static helpers test the current region and language.
 */
package com.cynevia.darioandroid.utils.disabler;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.notifications.DarioNotificationObserver;
import com.cynevia.darioandroid.notifications.loc.DarioNotificationRegionChange;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.locale.LocaleChangeUtils;

import java.util.ArrayList;
import java.util.List;

public class ToolDisableController implements ToolControlActionsProvider {

    private List<ToolStateUpdater> toolStateUpdaters = new ArrayList<>();

    private DarioResources res = Dario.getInstance().getDarioResources();

    /**
     * Ignores notifications whose region did not change; otherwise it passes the old and new
     * region to each updater in insertion order.
     */
    private DarioNotificationObserver regionChangeObserver = new DarioNotificationObserver<DarioNotificationRegionChange>(this, DarioNotificationRegionChange.class) {
        @Override
        public void onNotify(DarioNotificationRegionChange notification) {
            if (notification.isRegionChanged()) {
                for (ToolStateUpdater toolStateUpdater : toolStateUpdaters) {
                    toolStateUpdater.updateState(res, notification.getOldRegion(), notification.getRegion());
                }
            }
        }
    };

    public void registerObservers() {
        Dario.getNotificationManager().registerObserver(regionChangeObserver);
    }

    public void unregisterObservers() {
        Dario.getNotificationManager().removeAllObserversForOwner(this);
        this.toolStateUpdaters = new ArrayList<>();
    }

    /**
     * True only when the current region is exactly "US"; a null region gives false.
     */
    public static boolean isUsaRegion() {
        return "US".equals(LocaleChangeUtils.getCurrentRegion());
    }

    @Override
    public void addToolStateUpdater(ToolStateUpdater toolStateUpdater) {
        toolStateUpdaters.add(toolStateUpdater);
    }

    @Override
    public void removeToolStateUpdater(ToolStateUpdater toolStateUpdater) {
        toolStateUpdaters.remove(toolStateUpdater);
    }

    public static boolean isEnglishLanguage() {
        return "en".equals(LocaleChangeUtils.getCurrentLanguage());
    }
}
