/*
 * Declares what a clinical diabetes settings control needs from its host: a single-value picker, a
 * date picker and a day picker, each anchored to a view and reporting back through a listener,
 * plus the database adapter.
 */
package com.cynevia.darioandroid.fragments.settings.diabetes.clinical;

import android.view.View;
import android.view.ViewGroup;

import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.popups.DateActionSheet;
import com.cynevia.darioandroid.popups.actionSheets.DiagnosedSinceActionSheet;
import com.cynevia.darioandroid.popups.actionSheets.SingleRuleActionSheet;

public interface DiabetesControlProvider {
    void showSingleRuleActionSheet(String title, ValueObject value, int integerDigits, int fractionDigits, Float step, boolean isAllowClearing,
                                   SingleRuleActionSheet.OnSaveListener onSaveListener, View view, Object relatedObject);
    void showDateActionSheet(String title, Long startDate, View view, ViewGroup root, DiagnosedSinceActionSheet.OnSaveListener onSaveListener);
    void showDayPickActionSheet(View anchor, String title, Long startDate, DateActionSheet.OnCloseListener listener);
    /**
     * Gives controls the database access they use to read their stored static data.
     */
    DBAdapter getDBAdapter();
}
