package com.cynevia.darioandroid.welcome.slides.event;

import android.text.TextUtils;

import com.cynevia.darioandroid.welcome.slides.tool.IAnalyticsEvent;

/**
 * Analytics event for a tap on an action zone. It keeps the page and zone index so taps can be
 * told apart.
 */
public class WelcomeScreenActionZoneClickEvent implements IAnalyticsEvent {

    private String event;
    private int page;
    private int zonePosition;

    /**
     * @param event        - name of event that will be sent to analytics
     * @param page         - number of page from what this event initiated
     * @param zonePosition - position of action zone from what this event initiated
     */
    public WelcomeScreenActionZoneClickEvent(
            String event, int page, int zonePosition) {
        // A null or empty name falls back to this class's simple name, so getEvent never returns
        // an empty value.
        this.event = TextUtils.isEmpty(event) ? getClass().getSimpleName() : event;
        this.page = page;
        this.zonePosition = zonePosition;
    }

    @Override
    public String getEvent() {
        return event;
    }

    public int getPage() {
        return page;
    }

    public int getZonePosition() {
        return zonePosition;
    }
}
