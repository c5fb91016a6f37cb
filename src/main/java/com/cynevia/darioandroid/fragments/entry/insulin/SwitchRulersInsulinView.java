/*
 * Two-ruler switch view for insulin entry that exposes the inherited left wheel as the bolus ruler
 * and the right wheel as the basal ruler, without changing any behavior.
 */
package com.cynevia.darioandroid.fragments.entry.insulin;

import android.content.Context;

import com.cynevia.darioandroid.custom.HorizontalWheel.AbstractWheel;
import com.cynevia.darioandroid.fragments.settings.profile.SwitchRulersView;

public class SwitchRulersInsulinView extends SwitchRulersView {
    
    public SwitchRulersInsulinView(Context context) {
        super(context);
    }

    public AbstractWheel getBolusRuler() {
        return mLeftRule;
    }

    public AbstractWheel getBasalRuler() {
        return mRightRule;
    }
}
