/*
 * Declares the callbacks a host supplies for opening edit sheets: one sheet for a single value,
 * one for picking a string from a list, and one for a min and max pair. Each sheet reports back
 * through that sheet type's save listener, and each call also carries an untyped model object.
 */
package com.cynevia.darioandroid.fragments.goal.tresholds;

import android.view.View;

import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.popups.actionSheets.ChooseActionSheet;
import com.cynevia.darioandroid.popups.actionSheets.SingleRuleActionSheet;
import com.cynevia.darioandroid.popups.actionSheets.TwoRulesActionSheet;

import java.util.List;

public interface ActionsProvider extends ActivityActionsProvider
{
    public void showSingleRuleActionSheet(String title, ValueObject value, SingleRuleActionSheet.OnSaveListener listener,Object model);
    public void showChooseActionSheet(String title, List<String> values, int selectedPosition, ChooseActionSheet.OnSaveListener listener, View view,Object model);
    public void showRangeActionSheet(String title, ValueObject minValue, ValueObject maxValue, TwoRulesActionSheet.OnSaveListener listener, View view,Object model);

}
