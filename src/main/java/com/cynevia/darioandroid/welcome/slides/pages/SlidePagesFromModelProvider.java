/*
 * Builds one welcome slide view on demand for each page position. The page model's drawable
 * becomes the background. The model's action zones become a parallel list of click listeners,
 * which WelcomeSlidePageView lays out as equal-height sections in the same order. The model list
 * is kept as given and indexed directly, so size() and valid positions follow it.
 */
package com.cynevia.darioandroid.welcome.slides.pages;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.cynevia.darioandroid.welcome.slides.control.WelcomePageModel;
import com.cynevia.darioandroid.welcome.slides.control.model.WelcomeZoneModel;
import com.cynevia.darioandroid.welcome.slides.event.WelcomeScreenActionZoneClickEvent;
import com.cynevia.darioandroid.welcome.slides.tool.DarioUriClickListener;

import java.util.ArrayList;
import java.util.List;

public class SlidePagesFromModelProvider implements SlidePagesProvider {

    private List<WelcomePageModel> models;

    public SlidePagesFromModelProvider(@NonNull List<WelcomePageModel> models) {
        this.models = models;
    }

    @Override
    public View getViewForPosition(Context context, int position) {
        WelcomeSlidePageView slidePageView = new WelcomeSlidePageView(context);

        final WelcomePageModel pageModel = models.get(position);
        // List.get already throws for a position out of range, so this check only covers a null
        // entry.
        if (pageModel == null) {
            throw new IllegalStateException("Model at " + position + " is null. Please fix");
        }

        slidePageView.setPageBackgroundImageDrawable(pageModel.getDrawable());

        final List<WelcomeZoneModel> actionZoneModels = pageModel.getWelcomeZoneModels();
        List<View.OnClickListener> uriClickListeners = null;

        if (actionZoneModels != null) {
            uriClickListeners = new ArrayList<>(actionZoneModels.size());
            for (int i = 0; i < actionZoneModels.size(); i++) {
                final WelcomeZoneModel zoneModel = actionZoneModels.get(i);

                final String url = zoneModel.getUrl();
                // A null placeholder keeps listener positions aligned with zone indices. For
                // example, zones [a with url, b without, c with url] give [L0, null, L2], so
                // section 1 ignores taps while sections 0 and 2 open their URLs.
                if (TextUtils.isEmpty(url)) {
                    uriClickListeners.add(null);
                } else {
                    uriClickListeners.add(new DarioUriClickListener(url,
                            new WelcomeScreenActionZoneClickEvent(zoneModel.getEvent(), position, i)));
                }
            }
        }
        slidePageView.setSectionsOnClickListeners(uriClickListeners);
        return slidePageView;
    }

    @Override
    public int size() {
        return models.size();
    }
}
