/*
 * Names an analytics event; DarioUriClickListener posts it and tags browser links with it.
 */
package com.cynevia.darioandroid.welcome.slides.tool;

public interface IAnalyticsEvent {
    String getEvent();
}
