/*
 * Shows a top popup about the weight goal, with a title, two messages, the goal value and two
 * buttons. init finds the views and wires them: Done closes the popup, and Set Goal closes it and
 * opens the goals screen in the main activity. Labels are read from the app's string resources on
 * every show. setGoalValue writes the value line on its own and needs init to have run first,
 * because it uses the view found there.
 */
package com.cynevia.darioandroid.popups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.fragments.goal.SetMyGoalsFragment;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.MathUtils;

public class WeightGoalPopup extends InfoTopPopup {

	private TextView titleView;
	private TextView topTextView;
	private TextView bottomTextView;
	private TextView doneButton;
	private TextView setGoalButton;
	private TextView valueView;

	public WeightGoalPopup(Context context, AttributeSet attrs) {
		super(context, attrs);
	
	}
	
	public WeightGoalPopup(Context context) {
		super(context);
	}
	
	@Override
	protected int getContentLayoutId() {
		return R.layout.weight_goal_popup;
	}
	
	@Override
	protected void init() {
		titleView = (TextView) findViewById(R.id.weight_goal_popup_title);
		topTextView = (TextView) findViewById(R.id.weight_goal_popup_top_message_text);
		bottomTextView = (TextView) findViewById(R.id.weight_goal_popup_bottom_message_text);
		doneButton = (TextView) findViewById(R.id.weight_goal_popup_popup_done_button);
		setGoalButton = (TextView) findViewById(R.id.weight_goal_popup_popup_set_goal_button);
		valueView = (TextView) findViewById(R.id.weight_goal_popup_value_text_view);
		
		doneButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handleDoneButtonClick();
			}
		});
		
		setGoalButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handleSetGoalButton();
			}
		});
	}

	private void handleDoneButtonClick() {
		hide();
	}
	
	/**
	 * Hides first, then switches fragments only when the main activity is available; otherwise the
	 * tap just closes the popup.
	 */
	private void handleSetGoalButton() {
		hide();
		TabDarioActivity activity = Dario.getInstance().getMainActivityIfAvailable();
		if (activity != null) {
			activity.switchMenuFragment(SetMyGoalsFragment.TAG, false);
		}
	}
	
	private void applyTextLabels() {
		DarioResources res = Dario.getRes();
		
		titleView.setText(res.getString("IPWeightGoalTitle"));
		topTextView.setText(res.getString("IPWeightGoalMessage1"));
		bottomTextView.setText(res.getString("IPWeightGoalMessage2"));
		doneButton.setText(res.getString("PNPopupDoneTitle"));
		setGoalButton.setText(res.getString("IPWeightGoalActionButton"));
	}
	
	@Override
	public void show() {
		applyTextLabels();
		super.show();
	}
	
	public void setGoalValue(float value, String unit) {
		// The text is the value passed through MathUtils.round with 1 as the second argument, then
		// a space and the unit exactly as given.
		valueView.setText(String.valueOf(MathUtils.round(value, 1)) + " " + unit);
	}
}
