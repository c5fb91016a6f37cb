/*
 * Maps each action-sheet kind to the concrete sheet class that displays it, so callers can pick a
 * sheet by enum value and get a class to instantiate. Every constant overrides the one abstract
 * method and returns one fixed class literal, and no constant carries state. The generic return
 * type lets the caller choose the BaseActionSheet subtype it receives, so the caller must ask for
 * a type compatible with the constant's class.
 */
package com.cynevia.darioandroid.popups.controller.types;

import com.cynevia.darioandroid.fragments.reminders.edit.IntervalActionSheet;
import com.cynevia.darioandroid.popups.DateActionSheet;
import com.cynevia.darioandroid.popups.actionSheets.ActivityTypeActionSheet;
import com.cynevia.darioandroid.popups.actionSheets.BaseActionSheet;
import com.cynevia.darioandroid.popups.actionSheets.CarbsItemActionSheet;
import com.cynevia.darioandroid.popups.actionSheets.CarbsUnitsActionSheet;
import com.cynevia.darioandroid.popups.actionSheets.ChooseActionSheet;
import com.cynevia.darioandroid.popups.actionSheets.DiagnosedSinceActionSheet;
import com.cynevia.darioandroid.popups.actionSheets.LocationActionSheet;
import com.cynevia.darioandroid.popups.actionSheets.ServingActionSheet;
import com.cynevia.darioandroid.popups.actionSheets.SingleRuleActionSheet;
import com.cynevia.darioandroid.popups.actionSheets.TwoRulesActionSheet;

/**
 * Adding a sheet kind means adding a constant here with its own override, because the method below
 * is abstract and every constant must supply a class.
 */
public enum DarioActionSheet {

    CHOOSE {
        @Override
        public Class<? extends ChooseActionSheet> getActionSheetClass() {
            return ChooseActionSheet.class;
        }
    },
    SINGLE_RULE {
        @Override
        public Class<? extends SingleRuleActionSheet> getActionSheetClass() {
            return SingleRuleActionSheet.class;
        }
    },
    DIAGNOSED_DATE {
        @Override
        public Class<? extends DiagnosedSinceActionSheet> getActionSheetClass() {
            return DiagnosedSinceActionSheet.class;
        }
    },
    TWO_RULES {
        @Override
        public Class<? extends TwoRulesActionSheet> getActionSheetClass() {
            return TwoRulesActionSheet.class;
        }
    },
    CARBS_UNITS {
        @Override
        public Class<? extends CarbsUnitsActionSheet> getActionSheetClass() {
            return CarbsUnitsActionSheet.class;
        }
    },
    /**
     * DATE and INTERVAL are the only constants here whose sheet classes live outside the
     * popups.actionSheets package.
     */
    DATE {
        @Override
        public Class<? extends DateActionSheet> getActionSheetClass() {
            return DateActionSheet.class;
        }
    },
    INTERVAL {
        @Override
        public Class<? extends IntervalActionSheet> getActionSheetClass() {
            return IntervalActionSheet.class;
        }
    },
    ACTIVITY_TYPE {
        @Override
        public Class<? extends ActivityTypeActionSheet> getActionSheetClass() {
            return ActivityTypeActionSheet.class;
        }
    },
    CARBS_ITEM {
        @Override
        public Class<? extends CarbsItemActionSheet> getActionSheetClass() {
            return CarbsItemActionSheet.class;
        }
    },
    SERVING {
        @Override
        public Class<? extends ServingActionSheet> getActionSheetClass() {
            return ServingActionSheet.class;
        }
    },
    LOCATION {
        @Override
        public Class<? extends LocationActionSheet> getActionSheetClass() {
            return LocationActionSheet.class;
        }
    };

    /**
     * The type parameter is bound at the call site rather than per constant: each override narrows
     * the bound, and a given constant always hands back the same class object.
     */
    public abstract <T extends BaseActionSheet> Class<T> getActionSheetClass();
}
