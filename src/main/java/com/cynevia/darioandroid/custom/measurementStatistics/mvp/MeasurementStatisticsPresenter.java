/*
 * Drives the statistics view from the period stream of TimeBasedStatisticsManager. onLoad starts
 * the manager and subscribes. Each emitted period decides which panels to show, then pushes the
 * manager's current statistics, page index and page count to the view. onUnLoad stops the manager
 * and ends the subscription, so the two calls bracket the screen's active life.
 */
package com.cynevia.darioandroid.custom.measurementStatistics.mvp;

import com.cynevia.darioandroid.fragments.settings.diabetes.insulin.clearance.duration.mvvm.InsulinClearanceDurationModel;
import com.cynevia.darioandroid.statistics.StatisticsPeriod;
import com.cynevia.darioandroid.statistics.TimeBasedStatisticsManager;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.InsulinUtils;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class MeasurementStatisticsPresenter implements InterfaceStatisticsMvp.StatisticsPresenterOps {
    /**
     * The reference is weak, so the presenter does not keep the view from being collected, and
     * every use must check get() for null.
     */
    private final WeakReference<InterfaceStatisticsMvp.StatisticsViewOps> mStatsViewWeakRef;
    private final TimeBasedStatisticsManager mTimeBasedStatisticsManager;
    /**
     * Null until onLoad runs, which is why onUnLoad checks it before unsubscribing.
     */
    private Subscription mSubscription;

    private final InsulinClearanceDurationModel mInsulinClearanceDurationModel;

    @Inject
    public MeasurementStatisticsPresenter(InterfaceStatisticsMvp.StatisticsViewOps view,
                                          TimeBasedStatisticsManager timeBasedStatisticsManager,
                                          InsulinClearanceDurationModel insulinClearanceDurationModel) {
        mStatsViewWeakRef = new WeakReference<InterfaceStatisticsMvp.StatisticsViewOps>(view);
        mTimeBasedStatisticsManager = timeBasedStatisticsManager;
        mInsulinClearanceDurationModel = insulinClearanceDurationModel;
    }

    @Override
    public void onUnLoad() {
        mTimeBasedStatisticsManager.onUnLoad();
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
    }

    @Override
    public void onLoad() {
        mTimeBasedStatisticsManager.onLoad();
        mSubscription = mTimeBasedStatisticsManager.registerForUpdates()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<StatisticsPeriod>() {
            @Override
            public void call(StatisticsPeriod statisticsPeriod) {
                DarioUtils.log("statistics period update "  + statisticsPeriod.getDaysInterval() + " days");

                if (mStatsViewWeakRef.get() != null) {
                    // A zero-day interval hides the measurement count and then decides on BoB. Any
                    // other interval shows the count and hides BoB.
                    if (statisticsPeriod.getDaysInterval() == 0) {
                        mStatsViewWeakRef.get().hideStatisticsMeasurementCount();

                        // BoB is shown only for a zero-day period, when the insulin calculator is allowed and BoB is left
                        float boBLeftInSystem = mInsulinClearanceDurationModel.getBoBLeftInSystem();
                        // Example: in an allowed country with 1.5 left, showBobViews(1.5) is
                        // called. With 0 left, or in a disallowed country, the BoB views are
                        // hidden.
                        if (InsulinUtils.isInsulinCalculatorAllowedInCountry() && boBLeftInSystem > 0) {
                            mStatsViewWeakRef.get().showBobViews(mInsulinClearanceDurationModel.getBoBLeftInSystem());
                        } else {
                            mStatsViewWeakRef.get().hideBobViews();
                        }

                    } else {
                        mStatsViewWeakRef.get().showStatisticsMeasurementCount();
                        mStatsViewWeakRef.get().hideBobViews(); //hide bob views
                    }

                    // This runs after either branch, so every update also refreshes the content,
                    // index and count.
                    mStatsViewWeakRef.get().updateViews(mTimeBasedStatisticsManager.getCurrent(),
                            mTimeBasedStatisticsManager.getCurrentIndex(),
                            mTimeBasedStatisticsManager.getNumElements());
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // The handler only logs. Under Rx rules an error ends the subscription, so no more
                // period updates arrive until onLoad subscribes again.
                DarioUtils.logException("exception in call: ", throwable);
            }
        });
    }
}
