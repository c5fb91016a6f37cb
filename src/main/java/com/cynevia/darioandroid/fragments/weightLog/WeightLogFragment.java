/*
 * Hosts the weight log graph and keeps it up to date. onViewCreated builds the
 * WeightGraphController from the layout's graph and unit views and requests the first load. It
 * then registers an observer that requests a reload on every database change notification, and
 * onDestroyView removes the observers owned by this fragment. A configuration change does not
 * reload data. Instead, it waits for the next layout pass and then rebuilds the graph's screen
 * parameters.
 */
package com.cynevia.darioandroid.fragments.weightLog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.alex.mirash.graph.view.GraphView;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.base.BaseTabFragment;
import com.cynevia.darioandroid.fragments.header.HeaderControlType;
import com.cynevia.darioandroid.fragments.navigation.ScreenSwitchController;
import com.cynevia.darioandroid.notifications.DarioNotificationObserver;
import com.cynevia.darioandroid.notifications.db.DarioNotificationDbChange;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;

public class WeightLogFragment extends BaseTabFragment {

    public static final String TAG = ScreenSwitchController.getFragmentTag(WeightLogFragment.class);
    private WeightGraphController weightLogGraphController;
    /**
     * The observer uses weightLogGraphController, which exists only after onViewCreated; the
     * observer is registered only after that field is set.
     */
    private DarioNotificationObserver<DarioNotificationDbChange> dbChangeObserver = new DarioNotificationObserver<DarioNotificationDbChange>(this, DarioNotificationDbChange.class) {
        @Override
        public void onNotify(DarioNotificationDbChange eventData) {
            weightLogGraphController.updateGraph();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so layout_ attributes on the layout's root element are not
        // applied.
        mRootView = inflater.inflate(getLayoutId(), null);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        GraphView graphView = (GraphView) mRootView.findViewById(R.id.graph_view);
        TextView unitView = (TextView) mRootView.findViewById(R.id.weight_log_graph_unit_text_view);
        weightLogGraphController = new WeightGraphController(graphView, unitView);
        weightLogGraphController.updateGraph();

        Dario.getNotificationManager().registerObserver(dbChangeObserver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes every observer registered with this fragment as owner, including
        // dbChangeObserver, matching the registration in onViewCreated.
        Dario.getNotificationManager().removeAllObserversForOwner(this);
    }

    @Override
    protected void updateFragmentState() {
        // Shows the left slide control and a localized title in the activity header.
        mContainerActivity
                .mHeader
                .showControl(HeaderControlType.LEFT_SLIDE_CONTROL, null, null, null, true)
                .setTitle(getStringByKey("DarioMenuItemTitleWeightLog"));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The listener removes itself on its first call, so it runs only once. It then posts
        // updateParams to run after the layout pass has finished, when the graph view has its new
        // size.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mRootView.post(new Runnable() {
                        @Override
                        public void run() {
                            weightLogGraphController.updateParams();
                        }
                    });
                }
            }
        );
        // Forces a layout pass so the listener above fires.
        mRootView.requestLayout();
    }

    @Override
    public void applyLocalization(DarioResources darioResources, ApplyLocalizationReason reason) {
    }

    protected int getLayoutId() {
        return R.layout.fragment_weight_log;
    }

}
