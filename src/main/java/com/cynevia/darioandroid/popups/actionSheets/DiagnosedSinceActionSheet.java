/*
 * Lets the user pick a month and a year on two wheels and returns the month index and year to an
 * OnSaveListener. init builds a year wheel from a start year up to the current GMT year and a
 * 12-item month wheel that dims months outside a valid range. That range is narrowed in the first
 * and last years. Scroll-finish listeners on both wheels recompute the range for the chosen year,
 * and change listeners keep the two text labels in step with the wheels.
 */
package com.cynevia.darioandroid.popups.actionSheets;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.HorizontalWheel.AbstractWheel;
import com.cynevia.darioandroid.custom.HorizontalWheel.Adapters.ValidItemsGetter;
import com.cynevia.darioandroid.custom.HorizontalWheel.DateRuleView;
import com.cynevia.darioandroid.custom.HorizontalWheel.OnWheelChangedListener;
import com.cynevia.darioandroid.custom.HorizontalWheel.OnWheelScrollListener;
import com.cynevia.darioandroid.utils.PeriodUtils;

import java.util.Calendar;

public class DiagnosedSinceActionSheet extends BaseActionSheet{


    /**
     * Earliest year offered when init gets a startDateInSec of 0.
     */
    public static final int START_YEAR  = 1900;
	/**
	 * Letter count passed to convertIndexToMonth for every month label.
	 */
	private static final int NUMBER_OF_LETEERS_FOR_MONTH = 3;
	private MonthAdapter mMonthAdapter;
	private YearAdapter mYearAdapter;
	private AbstractWheel mMonthRule;
	private AbstractWheel mYearRule;
	private TextView mMonthFtv;
	private TextView mYearFtv;
	/**
	 * These colors for valid and out-of-range months are set in init and read by
	 * MonthAdapter.initView, so init must run before the wheel draws.
	 */
	private int mNormalColor;
	private int mDimedColor;
	/**
	 * Calendar.MONTH value of the start date, from 0 to 11. When startDateInSec is 0 it keeps its
	 * default of 0, so every month of the start year is valid.
	 */
	private int mStartMonth;
	private int mStartYear;

	public DiagnosedSinceActionSheet(final Context context) {
        super(context);
        mContent = (RelativeLayout) mInflater.inflate(R.layout.diagnosed_since_action_sheet, null);
        super.addContent();
    }

	/**
	 * Both times are seconds since the epoch and are multiplied by 1000 for Calendar. A start date
	 * in month index 2 of some year Y gives mStartYear Y and mStartMonth 2.
	 */
	public void init(String title, long selectedTime, long startDateInSec){

		mNormalColor = getResources().getColor(R.color.dario_t6);
		mDimedColor = getResources().getColor(R.color.dario_t1);

		((TextView) mContent.findViewById(R.id.title)).setText(title);
		
		mMonthRule = (AbstractWheel) mContent.findViewById(R.id.month_rule);
		mYearRule = (AbstractWheel) mContent.findViewById(R.id.year_rule);
		mMonthFtv = (TextView) mContent.findViewById(R.id.month);
		mYearFtv = (TextView) mContent.findViewById(R.id.year);
		// Uses the current GMT month and year as the latest point the user can select.
		Calendar currentCalendar = PeriodUtils.getGmtCalendar();
		final int lastMonth = currentCalendar.get(Calendar.MONTH);
		final int lastYear = currentCalendar.get(Calendar.YEAR);
		if(startDateInSec != 0) {
			currentCalendar = PeriodUtils.getGmtCalendar();
			currentCalendar.setTimeInMillis(startDateInSec * 1000);
			mStartYear = currentCalendar.get(Calendar.YEAR);
			mStartMonth = currentCalendar.get(Calendar.MONTH);
		}else {
			mStartYear = START_YEAR;
		}
		mMonthAdapter = new MonthAdapter(getContext());
		mMonthRule.setViewAdapter(mMonthAdapter);

		// The year list is inclusive. A start of 2010 and a last year of 2015 gives 6 items, with
		// index 0 showing 2010 and getIndex(2013) returning 3.
		mYearAdapter = new YearAdapter(getContext(), mStartYear, lastYear);
		mYearRule.setViewAdapter(mYearAdapter);

		// The labels are set from selectedTime straight away, before the wheels are positioned
		// below.
		currentCalendar.setTimeInMillis(selectedTime * 1000);
		int currentMonth = currentCalendar.get(Calendar.MONTH);
		int currentYear = currentCalendar.get(Calendar.YEAR);
		mMonthFtv.setText(PeriodUtils.convertIndexToMonth(currentMonth, NUMBER_OF_LETEERS_FOR_MONTH));
		mYearFtv.setText(String.valueOf(currentYear));

		// In the start year, months before mStartMonth are dimmed and the month wheel moves to the
		// start month. In other years the lower bound is January.
		if(currentYear == mStartYear){
			mMonthAdapter.setFirstValidMonth(mStartMonth);
			mMonthRule.setCurrentItem(mStartMonth, true, 2000);
		}else {
			mMonthAdapter.setFirstValidMonth(0);
		}

		// In the current year, months after lastMonth are dimmed and the wheel is pulled back if
		// it sits past them. Otherwise the upper bound keeps its initial value of 12.
		if(currentYear == lastYear){
			mMonthAdapter.setLastValidMonth(lastMonth);
			if (mMonthRule.getCurrentItem() > lastMonth) {
				mMonthRule.setCurrentItem(lastMonth, true, 2000);
			}
		}

		// After the year wheel settles, both bounds are recomputed for the new year and the
		// adapter is invalidated so the dimmed colors redraw.
		mYearRule.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(AbstractWheel wheel) {
			}

			@Override
			public void onScrollingFinished(AbstractWheel wheel) {
				if(mYearAdapter.getYear(wheel.getCurrentItem()) == mStartYear){
					mMonthAdapter.setFirstValidMonth(mStartMonth);
					mMonthRule.setCurrentItem(mMonthRule.getCurrentItem(), true, 2000);
				}else {
					mMonthAdapter.setFirstValidMonth(0);
				}

				if(mYearAdapter.getYear(wheel.getCurrentItem()) == lastYear){
					mMonthAdapter.setLastValidMonth(lastMonth);
					if (mMonthRule.getCurrentItem() > lastMonth) {
						mMonthRule.setCurrentItem(lastMonth, true, 2000);
					}
					
				}else {
					mMonthAdapter.setLastValidMonth(MonthAdapter.ALL_MONTHS_ARE_VALID);
				}
				
				mMonthAdapter.invalidate();
			}
		});

		// Runs the same bound logic when the month wheel settles, taking the year from the year
		// wheel.
		mMonthRule.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(AbstractWheel wheel) {
			}

			@Override
			public void onScrollingFinished(AbstractWheel wheel) {
				if(mYearAdapter.getYear(mYearRule.getCurrentItem()) == mStartYear){
					mMonthAdapter.setFirstValidMonth(mStartMonth);
					mMonthRule.setCurrentItem(mMonthRule.getCurrentItem(), true, 2000);
				}else {
					mMonthAdapter.setFirstValidMonth(0);
				}

				if(mYearAdapter.getYear(mYearRule.getCurrentItem()) == lastYear){
					mMonthAdapter.setLastValidMonth(lastMonth);
					if (mMonthRule.getCurrentItem() > lastMonth) {
						mMonthRule.setCurrentItem(lastMonth, true, 2000);
					}

				}else {
					mMonthAdapter.setLastValidMonth(MonthAdapter.ALL_MONTHS_ARE_VALID);
				}

				mMonthAdapter.invalidate();
			}
		});

		// The labels follow the wheels as they turn. The month label comes from the index, and the
		// year label from the adapter's offset.
		mMonthRule.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				if(mMonthFtv != null){
					mMonthFtv.setText(PeriodUtils.convertIndexToMonth(newValue, NUMBER_OF_LETEERS_FOR_MONTH));
				}
			}
		});

		mYearRule.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				if(mYearFtv != null){
					mYearFtv.setText(mYearAdapter.getYear(newValue) + "");
				}
			}
		});

		// Positions are set last, after bounds and listeners are in place. The year index is
		// derived from currentYear minus the start year.
		mYearRule.setCurrentItem(mYearAdapter.getIndex(currentYear));
		mMonthRule.setCurrentItem(currentMonth);
        mContent.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

 	@Override
	public void save() {
		if(mListener != null){
			// The month is reported as an index from 0 to 11 and the year as a real year number.
			mListener.onSave(mMonthRule.getCurrentItem(), mYearAdapter.getYear(mYearRule.getCurrentItem()));
		}
		hide();
	}

	/**
	 * Always offers 12 months and treats first..last as an inclusive valid range, which the wheel
	 * reads through ValidItemsGetter. ALL_MONTHS_ARE_VALID is 12, one past the last index of 11,
	 * so nothing is dimmed at the top.
	 */
	private class MonthAdapter extends DateRuleView.BasicAdapter implements ValidItemsGetter{
		public static final int ALL_MONTHS_ARE_VALID = 12;
		private int mFirstValidMonth;
		private int mLastValidMonth = 12;

		MonthAdapter(Context context) {
			super(context);
		}

		@Override
		public void initView(int index, TextView view, View convertView) {
			// With first 3 and last 7, indexes 3 to 7 use the normal color while 2 and 8 are
			// dimmed.
			if((index <= mLastValidMonth) && (index >= mFirstValidMonth)) {
				view.setTextColor(mNormalColor);
			}else {
				view.setTextColor(mDimedColor);
			}
			view.setText(PeriodUtils.convertIndexToMonth(index, NUMBER_OF_LETEERS_FOR_MONTH));
		}

		public void setLastValidMonth(int lastMonth) {
			this.mLastValidMonth = lastMonth;
		}

		public void setFirstValidMonth(int firstMonth) {
			this.mFirstValidMonth = firstMonth;
		}

		@Override
		public int getFirstValidItem() {
			return mFirstValidMonth;
		}

		@Override
		public int getLastValidItem() {
			return mLastValidMonth;
		}

		@Override
		public int getItemsCount() {
			return ALL_MONTHS_ARE_VALID;
		}

		@Override
		public int getLayout() {
			return R.layout.rule_single_view_month;
		}
	}

	/**
	 * Maps a wheel index to a year by adding the start year as an offset, and getIndex reverses
	 * that.
	 */
	private class YearAdapter extends DateRuleView.BasicAdapter{

		private int itemsCount;
		private int mOffset;

		YearAdapter(Context context, int startYear, int lastYear) {
			super(context);
			this.mOffset = startYear;
			this.itemsCount = lastYear - startYear + 1;
		}

		@Override
		public int getItemsCount() {
			return itemsCount;
		}

		@Override
		public void initView(int index, TextView view, View convertView) {
			view.setText(index + mOffset + "");
		}

		public int getYear(int index){
			return index + mOffset;
		}

		public int getIndex(int year){
			return year - mOffset;
		}

		@Override
		public int getLayout() {
			return R.layout.year_rule_single_view_upside_down;
		}
	}

	public void setOnSaveListener(OnSaveListener listener) {
		mListener = listener;
	}

	public static interface OnSaveListener{
		void onSave(int monthIndex, int year);
	}

	@Override
	protected int getScrollHeight() {
		return findViewById(R.id.delete_sheet_container).getHeight();
	}

	/**
	 * When no listener is set, save only hides the sheet.
	 */
	private OnSaveListener mListener;
}
