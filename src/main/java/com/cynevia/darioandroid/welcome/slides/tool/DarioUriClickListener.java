/*
 * Handles a tap on a link by first posting an optional analytics event to the event bus, then
 * either handing the parsed in-app URI to the URI manager or opening the raw string in a browser.
 * Parsing happens once in the constructor, so each click reuses the same result.
 */
package com.cynevia.darioandroid.welcome.slides.tool;

import android.net.Uri;
import android.view.View;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.analytics.AnalyticsManager;
import com.cynevia.darioandroid.crosslibtools.eventBus.DarioEventBus;
import com.cynevia.darioandroid.externallink.ExternalLinkUtils;
import com.cynevia.darioandroid.uri.DarioUri;
import com.cynevia.darioandroid.uri.utils.UriParser;

public class DarioUriClickListener implements View.OnClickListener {
    /**
     * When null, onClick opens the raw uri string in a browser instead of calling the URI manager.
     */
    private DarioUri darioUri;
    private String uri;
    private IAnalyticsEvent event;

    public DarioUriClickListener(String uri, IAnalyticsEvent event) {
        this.uri = uri;
        darioUri = UriParser.parseForced(uri);
        this.event = event;
    }

    /**
     * Adds the shared analytics parameters and, when a source is given, a source_hook parameter.
     * appendQueryParameter changes the builder in place, so the final build includes it. A null
     * source leaves only the analytics parameters.
     */
    private String getUriWithAnalyticParams(String uri, String source) {
        Uri.Builder uriBuilder = AnalyticsManager.appendAnalyticsParamsToUri(Uri.parse(uri).buildUpon());
        if(source != null) {
            uriBuilder.appendQueryParameter("source_hook", source).build();
        }
        return String.valueOf(uriBuilder.build());
    }

    @Override
    public void onClick(View view) {
        if (event != null) {
            DarioEventBus.getInstance().post(event);
        }
        if(darioUri != null) {
            Dario.getUriManager().performAction(darioUri);
        } else {
            // perform open action
            ExternalLinkUtils.openLinkInBrowser(view.getContext(),
                    getUriWithAnalyticParams(uri, event == null ? null : event.getEvent()));
        }
    }
}
