/*
 * Bottom sheet for editing an activity's duration and intensity on three wheels: hours 0 to 23,
 * minutes 0 to 59, and intensity labels from a string array. init stores the ActivityType, labels
 * the sheet, and builds the wheels in a fixed order, because the hours listener and the minutes
 * setup each read the other wheel. Each wheel change writes into the shared ActivityType and calls
 * onValueChange on the listener. hide writes the final values and calls onClose. The code never
 * stores zero hours with zero minutes; it raises the minutes to 1 instead.
 */
package com.cynevia.darioandroid.popups.actionSheets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.HorizontalWheel.AbstractWheel;
import com.cynevia.darioandroid.custom.HorizontalWheel.Adapters.ArrayWheelAdapter;
import com.cynevia.darioandroid.custom.HorizontalWheel.Adapters.NumericWheelAdapter;
import com.cynevia.darioandroid.custom.HorizontalWheel.Adapters.ValidItemsGetter;
import com.cynevia.darioandroid.custom.HorizontalWheel.OnWheelChangedListener;
import com.cynevia.darioandroid.fragments.entry.ActivityType;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityTypeActionSheet extends ExtendedDataEntryActionSheet {
	private AbstractWheel mHourRule;
	private AbstractWheel mMinuteRule;
	private AbstractWheel mIntensityRule;
	private ActivityType mActivityType;
	/**
	 * Kept as a field because the hours listener changes which minute is valid. It is null until
	 * initMinutesWheel runs.
	 */
	private ActivityWheelTimeAdapter mMinutesAdapter;
	
	public ActivityTypeActionSheet(Context context) {
		super(context);
		mContent = (RelativeLayout) mInflater.inflate(
				R.layout.activity_type_action_sheet, null);
		super.addContent();
	}

	/**
	 * Must be called before the sheet is hidden with a listener set, because hide reads all three
	 * wheels and they are only looked up here.
	 */
	public void init(final ActivityType activityType) {
		mActivityType = activityType;
		
		((TextView) mContent.findViewById(R.id.title)).setText(mResources
				.getString("ExtendedCaloriesSelectorTitle"));
		((TextView) mContent.findViewById(R.id.close)).setText(mResources
				.getString("DPCSaveButton"));

		mContent.findViewById(R.id.close).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ActivityTypeActionSheet.this.hide();
					}
				});

		// Hours go first, because initMinutesWheel reads the hour wheel's current item to decide
		// whether minute 0 is allowed.
		initHoursWheel(activityType.getHours());
		initMinutesWheel(activityType.getMinutes());
		initIntensityRule(activityType.getIntensity());
	}

	/**
	 * Numeric adapter that adds a label to each item and remembers the TextView built for each
	 * index so the selected one can be recoloured. It also reports a valid range, which lets the
	 * minute wheel exclude index 0.
	 */
	private static class ActivityWheelTimeAdapter extends NumericWheelAdapter implements ValidItemsGetter {
		private HashMap<Integer, TextView> viewsMap;
		private int defaultTextColor;
		private int selectedTextColor;
		private TextView mSelectedView;
		private String label;
		/**
		 * 0 leaves every item valid; 1 excludes the 00 item while hours are zero.
		 */
		private int firstValidItem = 0;
		
		public ActivityWheelTimeAdapter(Context context, int minValue, int maxValue, String label) {
			super(context, minValue, maxValue);
			this.label = label;
			viewsMap = new HashMap<Integer, TextView>();
		}
		
		public TextView getView(int index) {
			return viewsMap.get(index);
		}

		public void setFirstValidItem(int first) {
			firstValidItem = first;
		}
		
		public void removeValidationLimits() {
			firstValidItem = 0;
		}
		
		@Override
		public int getFirstValidItem() {
			return firstValidItem;
		}

		@Override
		public int getLastValidItem() {
			return getItemsCount();
		}

		@Override
		protected void configureTextView(TextView view) {
		}
		
		@Override
		public CharSequence getItemText(int index) {
			// Pads single digits. With minValue 0 and label "min", index 5 gives "05 min" and
			// index 12 gives "12 min". Indexes out of range give null.
			if (index >= 0 && index < getItemsCount()) {
                int value = minValue + index;
                String text = value < 10 ? "0" + value : value + "";
                return text + " " + label;
            }
            return null;
		}
		
		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			TextView view = (TextView) super.getItem(index, convertView, parent);
			// Records the latest view built for each index. An index that was never built has no
			// entry, so updateSelectedView finds null for it.
			viewsMap.put(index, view);
			return view;
		}
		
		public void setTextColors(int defaultColor, int selectedColor) {
			defaultTextColor = defaultColor;
			selectedTextColor = selectedColor;
		}

		/**
		 * Gives the previously highlighted view its default colour back and gives the new one the
		 * selected colour. If no view is recorded for the index, nothing is highlighted until a
		 * later call.
		 */
		public void updateSelectedView(int index) {
			TextView view = getView(index);
			if (mSelectedView != view) {
				if (mSelectedView != null) {
					mSelectedView.setTextColor(defaultTextColor);
				}
				mSelectedView = view;
				if (mSelectedView != null) {
					mSelectedView.setTextColor(selectedTextColor);
				}
			}
		}
	}

	private void initHoursWheel(int initHour) {
		mHourRule = (AbstractWheel) mContent.findViewById(R.id.hour);
		
		final ActivityWheelTimeAdapter hoursAdapter = new ActivityWheelTimeAdapter(getContext(), 0, 23, mResources.getString("RVHoursLabel"));
		hoursAdapter.setItemResource(R.layout.date_action_sheet_hour_item);
		hoursAdapter.setTextColors(getResources().getColor(R.color.dario_t4), getResources().getColor(R.color.dario_t6));
		mHourRule.setViewAdapter(hoursAdapter);
		
		mHourRule.addChangingListener(new OnWheelChangedListener() {

			public void onChanged(AbstractWheel wheel, int oldValue,
					int newValue) {
				// While initHoursWheel sets the first hour, the minutes adapter does not exist
				// yet, so any change reported then is ignored, including the highlight. The
				// delayed runnable below makes up for the skipped highlight.
				if (mMinutesAdapter == null) {
					return;
				}
				
				hoursAdapter.updateSelectedView(newValue);
				// Hour 0 forbids minute 0. For example, moving from 1:00 to 0:00 scrolls the
				// minute wheel to 1 and marks index 1 as the first valid item. Any other hour
				// removes the limit.
				if (newValue == 0) {
					if (mMinuteRule.getCurrentItem() == 0) {
					    mMinuteRule.setCurrentItem(1, true);
					}
					mMinutesAdapter.setFirstValidItem(1);
				} else {
					mMinutesAdapter.removeValidationLimits();
				}
				
				if (mListener != null) {
					int hoursValue = mHourRule.getCurrentItem();
					int minutesValue = mMinuteRule.getCurrentItem();
					
					// The minute wheel can still read 0 while it animates to 1, so 0:00 is stored
					// as 0:01.
					int newMinutesValue = (hoursValue == 0 && minutesValue == 0) ? 1 : minutesValue;
					mActivityType.setHours(hoursValue);
					mActivityType.setMinutes(newMinutesValue);
					mListener.onValueChange();
				}
			}
		});

		mHourRule.setCurrentItem(initHour);
		
		// The highlight is applied again after 25 ms because the adapter only knows an item's view
		// once the wheel has built it.
		mHourRule.postDelayed(new Runnable() {
	
			@Override
			public void run() {
				hoursAdapter.updateSelectedView(initHour);
			}
		}, 25);
	}
	
	private void initMinutesWheel(int initMinute) {
		mMinuteRule = (AbstractWheel) mContent.findViewById(R.id.minute);
		
		mMinutesAdapter = new ActivityWheelTimeAdapter(getContext(), 0, 59, mResources.getString("common_min"));
		mMinutesAdapter.setItemResource(R.layout.date_action_sheet_hour_item);
        mMinutesAdapter.setTextColors(getResources().getColor(R.color.dario_t4), getResources().getColor(R.color.dario_t6));
		
		mMinuteRule.setViewAdapter(mMinutesAdapter);
		
		mMinuteRule.addChangingListener(new OnWheelChangedListener() {

			public void onChanged(AbstractWheel wheel, int oldValue,
					int newValue) {
				
				mMinutesAdapter.updateSelectedView(newValue);
				
				if (mListener != null) {
					int minutesValue = mMinuteRule.getCurrentItem();
					mActivityType.setMinutes(minutesValue);
					mListener.onValueChange();
				}
			}
		});
		
		// The same no-zero-duration rule applies at the start: an ActivityType of 0 hours and 0
		// minutes opens at 0:01 with minute 0 excluded.
		if (mHourRule.getCurrentItem() == 0 && initMinute == 0) {
			mMinutesAdapter.setFirstValidItem(1);
			initMinute = 1;
		}
        
		mMinuteRule.setCurrentItem(initMinute);
		
		final int finalInitMinute = initMinute;
		mMinuteRule.postDelayed(new Runnable() {
		
			@Override
			public void run() {
				mMinutesAdapter.updateSelectedView(finalInitMinute);
			}
		}, 25);
	}
	
	/**
	 * Text version of the time adapter, used for the intensity labels. It has the same per-index
	 * view map and highlight logic but no valid range.
	 */
	private static class ActivityWheelTextAdapter extends ArrayWheelAdapter<String> {
		private HashMap<Integer, TextView> viewsMap;
		private int defaultTextColor;
		private int selectedTextColor;
		private TextView mSelectedView;
		
		public ActivityWheelTextAdapter(Context context, String[] values) {
			super(context, values);
			viewsMap = new HashMap<Integer, TextView>();
		}

		@Override
		protected void configureTextView(TextView view) {
		}
		
		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			TextView view = (TextView) super.getItem(index, convertView, parent);
			viewsMap.put(index, view);
			return view;
		}
		
		public void setTextColors(int defaultColor, int selectedColor) {
			defaultTextColor = defaultColor;
			selectedTextColor = selectedColor;
		}
		
		public void updateSelectedView(int index) {
			TextView view = viewsMap.get(index);
			if (mSelectedView != view) {
				if (mSelectedView != null) {
					mSelectedView.setTextColor(defaultTextColor);
				}
				mSelectedView = view;
				if (mSelectedView != null) {
					mSelectedView.setTextColor(selectedTextColor);
				}
			}
		}
	}
	
	private void initIntensityRule(final int initIntensity) {
		mIntensityRule = (AbstractWheel) mContent.findViewById(R.id.intensity);
		// The labels are copied into an array because the adapter takes a String[]. The selected
		// item's index is what gets stored as the intensity.
		ArrayList<String> labels = mResources.getStringArray("ActivityIntensityValues");
		String[] labelsArray = new String[labels.size()];
		for (int i = 0; i < labels.size(); i++) {
			labelsArray[i] = labels.get(i);
		}
		final ActivityWheelTextAdapter intensityAdapter = new ActivityWheelTextAdapter(getContext(), labelsArray);
		intensityAdapter.setTextColors(getResources().getColor(R.color.dario_t4), getResources().getColor(R.color.dario_t6));
		intensityAdapter.setItemResource(R.layout.activity_type_action_sheet_text_item);
		mIntensityRule.setViewAdapter(intensityAdapter);
		mIntensityRule.setCurrentItem(initIntensity);
		// The listener is registered after the first item is set, so that first setting is not
		// reported through it.
		mIntensityRule.addChangingListener(new OnWheelChangedListener() {

			public void onChanged(AbstractWheel wheel, int oldValue,
					int newValue) {
				intensityAdapter.updateSelectedView(newValue);
				if (mListener != null) {
					mActivityType.setIntensity(mIntensityRule.getCurrentItem());
					mListener.onValueChange();
				}
			}
		});
		
		mIntensityRule.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				intensityAdapter.updateSelectedView(initIntensity);
			}
		}, 25);
	}

	@Override
	public void hide() {
		// Writes all three wheels back, again turning 0:00 into 0:01, and reports the ActivityType
		// through onClose before the base hide animation starts.
		if (mListener != null) {
			int hoursValue = mHourRule.getCurrentItem();
			int minutesValue = mMinuteRule.getCurrentItem();
			
			int newMinutesValue = (hoursValue == 0 && minutesValue == 0) ? 1 : minutesValue;
			
			mActivityType.setHours(hoursValue);
			mActivityType.setMinutes(newMinutesValue);
			mActivityType.setIntensity(mIntensityRule.getCurrentItem());
			
			mListener.onClose(mActivityType);
		}
		super.hide();
	}
	
	@Override
	protected int getScrollHeight() {
		// Height of the sheet container, which the base class passes to the show and hide
		// listener.
		return findViewById(R.id.sheet_container).getHeight();
	}
	
}
