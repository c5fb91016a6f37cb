/*
 * Lists the logbook tabs in switcher order: a constant's ordinal is both its button index and the
 * index LogbookFragment uses into values(). Each constant supplies the fragment class that is
 * instantiated and used for its tag. TIMELINE and CHART override the header visibilities they
 * need.
 */
package com.cynevia.darioandroid.fragments.logbook;

import android.view.View;

import com.cynevia.darioandroid.fragments.logbook.chart.ChartFragment;
import com.cynevia.darioandroid.fragments.logbook.list.LogListFragment;
import com.cynevia.darioandroid.fragments.logbook.timeline.TimeLineFragment;

public enum  LogbookTab {
    LOGBOOK {
        @Override
        public Class<? extends LogbookTabFragment> getTabClass() {
            return LogListFragment.class;
        }

    },
    TIMELINE {
        @Override
        public int getTypeSwitcherVisibility() {
            return View.VISIBLE;
        }

        @Override
        public int getPeriodSwitcherVisibility() {
            return View.GONE;
        }

        @Override
        public int getShareBtnVisibility() {
            return View.GONE;
        }

        @Override
        public Class<? extends LogbookTabFragment> getTabClass() {
            return TimeLineFragment.class;
        }
    },
    CHART {
        @Override
        public int getTypeSwitcherVisibility() {
            return View.VISIBLE;
        }

        @Override
        public int getPeriodSwitcherVisibility() {
            return View.VISIBLE;
        }

        @Override
        public Class<? extends LogbookTabFragment> getTabClass() {
            return ChartFragment.class;
        }

    };

    /**
     * Defaults: both switchers INVISIBLE, keeping their space, and the share button VISIBLE.
     * TIMELINE removes the period switcher and share button with GONE; CHART shows both switchers.
     */
    public int getTypeSwitcherVisibility() {
        return View.INVISIBLE;
    }

    public int getPeriodSwitcherVisibility() {
        return View.INVISIBLE;
    }

    public int getShareBtnVisibility() {
        return View.VISIBLE;
    }

    public abstract Class<? extends LogbookTabFragment> getTabClass();

    public static LogbookTab getDefaultTab() {
        return LogbookTab.LOGBOOK;
    }
}
