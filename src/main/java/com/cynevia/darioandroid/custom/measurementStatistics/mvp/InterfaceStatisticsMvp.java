/*
 * Declares the three roles of the measurement statistics screen: a view that shows or hides the
 * measurement count and BoB panels and redraws for a page, a presenter with load and unload hooks,
 * and a model that stores the selected page position.
 */
package com.cynevia.darioandroid.custom.measurementStatistics.mvp;

import com.cynevia.darioandroid.statistics.TimeBasedMeasurementStatistics;

public interface InterfaceStatisticsMvp {

    interface StatisticsViewOps {
        void hideStatisticsMeasurementCount();

        void showStatisticsMeasurementCount();

        void updateViews(TimeBasedMeasurementStatistics timeBasedMeasurementStatistics, int currentPage, int statisticsCount);

        void showBobViews(float bobValue);

        void hideBobViews();
    }

    interface StatisticsPresenterOps {

        void onLoad();

        void onUnLoad();
    }

    interface StatisticsModelOps {
        void saveTimeBasedStatisticsPosition(int position);

        int loadTimeBasedStatisticsPosition(int defValue);

        void eraseSavedITimeBasedStatisticsPosition();
    }

}
