/*
 * Named sub-paths of the MAIN root, each selecting one menu fragment by its TAG. performAction
 * fetches the main activity through Dario and, if it exists, switches the menu to that fragment,
 * converting the URI parameters into a Bundle of arguments. The constants differ only in
 * getMenuFragmentTag, while the ignore-conditions flag and the argument-check flag come from
 * shared methods that no constant overrides.
 */
package com.cynevia.darioandroid.uri.components.path;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.fragments.AboutFragment;
import com.cynevia.darioandroid.fragments.a1c.A1CFragment;
import com.cynevia.darioandroid.fragments.chat.ChatTransitFragment;
import com.cynevia.darioandroid.fragments.entry.DataEntryTransitFragment;
import com.cynevia.darioandroid.fragments.entry.FoodMenuTransitFragment;
import com.cynevia.darioandroid.fragments.goal.SetMyGoalsFragment;
import com.cynevia.darioandroid.fragments.help.TermsOfUseFragment;
import com.cynevia.darioandroid.fragments.help.guideme.GuideMeFragment;
import com.cynevia.darioandroid.fragments.help.support.SupportFragment;
import com.cynevia.darioandroid.fragments.help.usermanual.AppUserGuideFragment;
import com.cynevia.darioandroid.fragments.help.usermanual.SystemUserGuideFragment;
import com.cynevia.darioandroid.fragments.help.walkthrough.WalkThroughFragment;
import com.cynevia.darioandroid.fragments.inbox.InboxFragment;
import com.cynevia.darioandroid.fragments.insight.InsightsFragment;
import com.cynevia.darioandroid.fragments.logbook.LogbookFragment;
import com.cynevia.darioandroid.fragments.news.DarioNewsFragment;
import com.cynevia.darioandroid.fragments.order.web.ShopProductsFragment;
import com.cynevia.darioandroid.fragments.reminders.RemindersTransitFragment;
import com.cynevia.darioandroid.fragments.settings.RealTimeAlerts.RealTimeAlertsFragment;
import com.cynevia.darioandroid.fragments.settings.account.AccountSettingsTransitFragment;
import com.cynevia.darioandroid.fragments.settings.diabetes.DiabetesProfileFragment;
import com.cynevia.darioandroid.fragments.settings.fitness.ConnectedAppsTransitFragment;
import com.cynevia.darioandroid.fragments.settings.profile.PersonalProfileFragment;
import com.cynevia.darioandroid.fragments.statistics.StatisticsFragment;
import com.cynevia.darioandroid.fragments.weightLog.WeightLogFragment;
import com.cynevia.darioandroid.uri.components.interfaces.UriExecutable;
import com.cynevia.darioandroid.uri.utils.UriUtils;

import java.util.Map;

/**
 * A formatted key such as SETTINGS_ACCOUNT reaches this enum through UriResourceRoot.MAIN and then
 * opens AccountSettingsTransitFragment; more than one name can map to the same tag.
 */
public enum UriMainPath implements UriExecutable {
    ABOUT {
        @Override
        protected String getMenuFragmentTag() {
            return AboutFragment.TAG;
        }
    },
    FOOD_MENU {
        @Override
        protected String getMenuFragmentTag() {
            return FoodMenuTransitFragment.TAG;
        }
    },
    HELP_APP_GUIDE {
        @Override
        protected String getMenuFragmentTag() {
            return AppUserGuideFragment.TAG;
        }
    },
    /**
     * HELP_HOWTO and GUIDE_ME both return GuideMeFragment.TAG, so these two keys open the same
     * fragment.
     */
    HELP_HOWTO {
        @Override
        protected String getMenuFragmentTag() {
            return GuideMeFragment.TAG;
        }
    },
    HELP_SYSTEM_GUIDE {
        @Override
        protected String getMenuFragmentTag() {
            return SystemUserGuideFragment.TAG;
        }
    },
    HELP_WALKTHROUGH {
        @Override
        protected String getMenuFragmentTag() {
            return WalkThroughFragment.TAG;
        }
    },
    INSIGHTS {
        @Override
        protected String getMenuFragmentTag() {
            return InsightsFragment.TAG;
        }
    },
    CHAT {
        @Override
        protected String getMenuFragmentTag() {
            return ChatTransitFragment.TAG;
        }
    },
    LOGBOOK {
        @Override
        protected String getMenuFragmentTag() {
            return LogbookFragment.TAG;
        }
    },
    /**
     * Opens InboxFragment as a menu fragment; this is separate from the INBOX root in
     * UriResourceRoot, whose key lookup never reaches this enum.
     */
    INBOX {
        @Override
        protected String getMenuFragmentTag() {
            return InboxFragment.TAG;
        }
    },
    NEW_ENTRY {
        @Override
        protected String getMenuFragmentTag() {
            return DataEntryTransitFragment.TAG;
        }
    },
    ORDER {
        @Override
        protected String getMenuFragmentTag() {
            return ShopProductsFragment.TAG;
        }
    },
    SETTINGS_ACCOUNT {
        @Override
        protected String getMenuFragmentTag() {
            return AccountSettingsTransitFragment.TAG;
        }
    },
    SETTINGS_APPS {
        @Override
        protected String getMenuFragmentTag() {
            return ConnectedAppsTransitFragment.TAG;
        }
    },
    SETTINGS_DIABETES {
        @Override
        protected String getMenuFragmentTag() {
            return DiabetesProfileFragment.TAG;
        }
    },
    SETTINGS_PERSONAL {
        @Override
        protected String getMenuFragmentTag() {
            return PersonalProfileFragment.TAG;
        }
    },
    SETTINGS_REMINDERS {
        @Override
        protected String getMenuFragmentTag() {
            return RemindersTransitFragment.TAG;
        }
    },
    STATISTICS {
        @Override
        protected String getMenuFragmentTag() {
            return StatisticsFragment.TAG;
        }
    },
    SUPPORT {
        @Override
        protected String getMenuFragmentTag() {
            return SupportFragment.TAG;
        }
    },
    A1C {
        @Override
        protected String getMenuFragmentTag() {
            return A1CFragment.TAG;
        }
    },
    GUIDE_ME {
        @Override
        protected String getMenuFragmentTag() {
            return GuideMeFragment.TAG;
        }
    },
    NEWS {
        @Override
        protected String getMenuFragmentTag() {
            return DarioNewsFragment.TAG;
        }
    },
    WEIGHT {
        @Override
        protected String getMenuFragmentTag() {
            return WeightLogFragment.TAG;
        }
    },
    GOAL {
        @Override
        protected String getMenuFragmentTag() {
            return SetMyGoalsFragment.TAG;
        }
    },
    REAL_TIME_ALERTS {
        @Override
        protected String getMenuFragmentTag() {
            return RealTimeAlertsFragment.TAG;
        }
    },
    TOS {
        @Override
        protected String getMenuFragmentTag() {
            return TermsOfUseFragment.TAG;
        }
    };

    /**
     * No constant overrides this, so main paths always return false.
     */
    @Override
    public boolean isExecuteIgnoringConditions() {
        return false;
    }

    /**
     * Forwarded as the fourth switchMenuFragment argument; every constant keeps the default of
     * true.
     */
    protected boolean isCheckArgumentsIfSameFragmentSelected() {
        return true;
    }

    /**
     * Fallback tag for a constant that does not override it; every constant here does override it.
     */
    protected String getMenuFragmentTag() {
        return "";
    }

    /**
     * Reads the tag and the check flag from the constant and converts the data with
     * UriUtils.convertParamsIntoBundle; with no main activity available nothing happens and the
     * request is not kept for later.
     */
    @Override
    public void performAction(final Map<String, Object> data) {
        final TabDarioActivity activity = Dario.getInstance().getMainActivityIfAvailable();
        if (activity != null) {
            // The second argument is false here, as in the MAIN root's own call.
            activity.switchMenuFragment(getMenuFragmentTag(), false, UriUtils.convertParamsIntoBundle(data), isCheckArgumentsIfSameFragmentSelected());
        }
    }
}
