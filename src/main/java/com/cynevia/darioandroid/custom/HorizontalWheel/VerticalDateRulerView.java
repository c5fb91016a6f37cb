/*
 * Shows a three-wheel date picker (day, month, year) that limits choices to dates up to today in
 * GMT and reports each settled choice to an optional listener. Setup inflates the layout, reads
 * today's day, month and year from a GMT calendar, and gives each wheel an adapter built on
 * BasicAdapter. When a scroll finishes, changes cascade downward: the year listener sets the month
 * adapter's last valid month and leap flag, then reruns the month listener. The month listener
 * sets the day adapter's day count and reruns the day listener, which clamps the day. Each
 * listener reports the day, month and year to handleDateChange.
 */
package com.cynevia.darioandroid.custom.HorizontalWheel;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.DarioTextView;
import com.cynevia.darioandroid.custom.HorizontalWheel.Adapters.AbstractWheelAdapter;
import com.cynevia.darioandroid.custom.HorizontalWheel.Adapters.ValidItemsGetter;
import com.cynevia.darioandroid.utils.PeriodUtils;

import java.util.Calendar;

public class VerticalDateRulerView extends FrameLayout {
    private YearAdapter mYearAdapter;
    private MonthAdapter mMonthAdapter;
    private DayAdapter mDayAdapter;
    private AbstractWheel mYearRuler;
    private AbstractWheel mMonthRuler;
    private AbstractWheel mDayRuler;
    private IDateChangedListener mDateChangedListener;

    public VerticalDateRulerView(Context context) {
        this(context, null);
    }

    public VerticalDateRulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalDateRulerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.vertical_date_ruler, this);

        // Today's date is read in GMT and later used as the upper limit, so dates after today in
        // GMT cannot be settled on.
        Calendar calendar = PeriodUtils.getGmtCalendar();

        final int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        final int currentMonth = calendar.get(Calendar.MONTH);
        final int currentYear = calendar.get(Calendar.YEAR);

        // The listeners read one another's wheels and adapters, so all three wheels must be set up
        // before any scroll finishes.
        initDayRuler();
        initMonthRuler(currentDay, currentMonth);
        initYearRuler(currentMonth, currentYear);
    }

    private void initDayRuler() {
        mDayRuler = (AbstractWheel) findViewById(R.id.day_wheel);
        // The day wheel always has 31 slots; days past the end of the month are grayed out, not
        // removed.
        final int maxDays = 31;
        mDayAdapter = new DayAdapter(getContext(), maxDays);
        mDayRuler.setViewAdapter(mDayAdapter);
        mDayRuler.setCurrentItem(0);
        mDayRuler.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                //do nothing
            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                // Stopping past the month's last day springs back to it. For example, with 30
                // days, index 30 (day 31) animates back to index 29, with 2000 as the duration
                // argument.
                if (mDayRuler.getCurrentItem() >= mDayAdapter.getDaysInMonth()) {
                    mDayRuler.setCurrentItem(mDayAdapter.getDaysInMonth() - 1, true, 2000);
                }

                // The day index becomes a 1-based day, the month stays a 0-based index, and the
                // year index becomes a full year.
                handleDateChange(
                        mDayAdapter.getDay(mDayRuler.getCurrentItem()),
                        mMonthRuler.getCurrentItem(),
                        mYearAdapter.getYear(mYearRuler.getCurrentItem())
                );
            }
        });
    }

    private void initMonthRuler(final int currentDay, final int currentMonth) {
        mMonthRuler = (AbstractWheel) findViewById(R.id.month_wheel);
        mMonthAdapter = new MonthAdapter(getContext(), false);
        mMonthRuler.setViewAdapter(mMonthAdapter);
        mMonthRuler.setCurrentItem(0);
        mMonthRuler.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                //do nothing
            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                // The last valid month is an inclusive index. Its value 12 means no limit, so with
                // indices 0 to 11 the clamp cannot fire. In the current year with current month 3,
                // stopping on 5 springs back to 3.
                if (mMonthRuler.getCurrentItem() > mMonthAdapter.getLastValidMonth()) {
                    mMonthRuler.setCurrentItem(mMonthAdapter.getLastValidMonth(), true, 2000);
                }

                // In the current year, on the current month, the day count becomes today's day of
                // month, so later days gray out. For example, on the 15th, indices 15 to 30 are
                // disabled. This branch reports only through the day listener.
                if (mMonthAdapter.getLastValidMonth() != MonthAdapter.ALL_MONTHS_ARE_VALID &&
                        wheel.getCurrentItem() == currentMonth) {
                    mDayAdapter.setDaysInMonth(currentDay);
                    mDayAdapter.invalidate();
                    // Rerunning the day wheel's finish logic clamps the selected day to the new
                    // count, e.g. day 31 moves to 30 after switching to a 30-day month.
                    mDayRuler.notifyScrollingListenersAboutEnd();
                } else {
                    // The day count follows the selected month and the current leap flag, so the
                    // year listener must set the flag before it reruns this listener.
                    mDayAdapter.setDaysInMonth(mMonthAdapter.convertIndexToDaysInMonth(wheel.getCurrentItem()));
                    mDayAdapter.invalidate();
                    mDayRuler.notifyScrollingListenersAboutEnd();
                    handleDateChange(
                            mDayAdapter.getDay(mDayRuler.getCurrentItem()),
                            mMonthRuler.getCurrentItem(),
                            mYearAdapter.getYear(mYearRuler.getCurrentItem())
                    );
                }
            }
        });
    }

    private void initYearRuler(final int currentMonth, final int currentYear) {
        mYearRuler = (AbstractWheel) findViewById(R.id.year_wheel);
        // Years run from 1900 to the current year inclusive, so the item count is currentYear -
        // 1900 + 1.
        final int minYear = 1900;
        mYearAdapter = new YearAdapter(getContext(), minYear, currentYear);
        mYearRuler.setViewAdapter(mYearAdapter);
        // The wheel starts at the middle index, the item count divided by 2 with integer division.
        mYearRuler.setCurrentItem(mYearAdapter.getItemsCount() / 2);
        mYearRuler.setVisibleItems(7);
        mYearRuler.setInterpolator(new AccelerateInterpolator());
        mYearRuler.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                //do nothing
            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                // Only the current year caps the months. Any earlier year lifts the cap with
                // ALL_MONTHS_ARE_VALID.
                if (mYearAdapter.getYear(wheel.getCurrentItem()) == currentYear) {
                    mMonthAdapter.setLastValidMonth(currentMonth);
                    mMonthAdapter.invalidate();
                    // setLeapYear calls its listener only when the flag changes and then returns
                    // true. When it returns false, the month listener is rerun here, so the month
                    // clamp and day count are still recomputed.
                    if (!mMonthAdapter.setLeapYear(
                            mYearAdapter.checkLeapYear(wheel.getCurrentItem()),
                            new MonthAdapter.OnLeapYearCheckListener() {
                                @Override
                                public void onLeapYearChecked() {
                                    mMonthRuler.notifyScrollingListenersAboutEnd();
                                }
                            })) {
                        mMonthRuler.notifyScrollingListenersAboutEnd();
                    }
                } else {
                    mMonthAdapter.setLastValidMonth(MonthAdapter.ALL_MONTHS_ARE_VALID);
                    mMonthAdapter.invalidate();
                    mMonthAdapter.setLeapYear(
                            mYearAdapter.checkLeapYear(wheel.getCurrentItem()),
                            new MonthAdapter.OnLeapYearCheckListener() {
                                @Override
                                public void onLeapYearChecked() {
                                    mMonthRuler.notifyScrollingListenersAboutEnd();
                                }
                            });
                    // The month listener is rerun here whether or not the leap flag changed, so
                    // lifting the month cap reaches the day wheel even when the flag stayed the
                    // same.
                    mMonthRuler.notifyScrollingListenersAboutEnd();
                }

                handleDateChange(
                        mDayAdapter.getDay(mDayRuler.getCurrentItem()),
                        mMonthRuler.getCurrentItem(),
                        mYearAdapter.getYear(mYearRuler.getCurrentItem())
                );
            }
        });
    }

    /**
     * Interprets millis in GMT and moves each wheel straight to its index: day of month minus 1,
     * the 0-based month, and the year minus 1900. The adapters' limits are not changed here.
     */
    public void setValue(long millis){
        Calendar cal = PeriodUtils.getGmtCalendar();
        cal.setTimeInMillis(millis);
        int day = cal.get(Calendar.DAY_OF_MONTH) - 1;
        int month = cal.get(Calendar.MONTH);
        int year = mYearAdapter.getIndex(cal.get(Calendar.YEAR));
        mDayRuler.setCurrentItem(day);
        mMonthRuler.setCurrentItem(month);
        mYearRuler.setCurrentItem(year);
    }

    public void setDateChangedListener(IDateChangedListener dateChangedListener) {
        mDateChangedListener = dateChangedListener;
    }

    /**
     * The listener is optional; with none set, changes are dropped.
     */
    private void handleDateChange(int day, int month, int year) {
        if (mDateChangedListener != null) {
            mDateChangedListener.handleChangeDateEvent(day, month, year);
        }
    }

    /**
     * Receives a 1-based day, a 0-based month index and a full year number.
     */
    public interface IDateChangedListener {
        void handleChangeDateEvent(int day, int month, int year);
    }

    /**
     * Lists 31 days. mDaysInMonth is a count, and through ValidItemsGetter it marks indices 0 to
     * mDaysInMonth - 1 as valid.
     */
    private static class DayAdapter extends BasicAdapter implements ValidItemsGetter {
        private int mDaysInMonth;

        DayAdapter(Context context, int daysInMonth) {
            super(context);
            mDaysInMonth = daysInMonth;
        }

        public void setDaysInMonth(int daysInMonth) {
            mDaysInMonth = daysInMonth;
        }

        public int getDaysInMonth() {
            return mDaysInMonth;
        }

        @Override
        public int getFirstValidItem() {
            return 0;
        }

        @Override
        public int getLastValidItem() {
            // For example, 28 days gives 27 as the last valid index.
            return mDaysInMonth - 1;
        }

        @Override
        public int getItemsCount() {
            return 31;
        }

        @Override
        protected TextView getItemTextView(Context context) {
            TextView textView = new DarioTextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ITEM_HEIGHT
            );
            textView.setLayoutParams(params);
            return textView;
        }

        @Override
        public void initView(int index, TextView text) {
            // Indices at or past the day count are drawn in the disabled color, and labels run
            // from 1 to 31.
            text.setTextColor((index >= mDaysInMonth) ? COLOR_DISABLED : COLOR_ENABLED);
            text.setText(String.valueOf(index + 1));
        }

        public int getDay(int index){
            return index + 1;
        }

        @Override
        protected float getTextSize(Context context) {
            return context.getResources().getDimension(R.dimen.personal_profile_date_ruler_day_text_size);
        }
    }

    /**
     * Lists 12 months. mLastValidMonth is an inclusive index, and ALL_MONTHS_ARE_VALID (12) is one
     * past the last index, so with it no month is disabled.
     */
    private static class MonthAdapter extends BasicAdapter implements ValidItemsGetter {
        private boolean mIsLeapYear;
        public static final int ALL_MONTHS_ARE_VALID = 12;
        private int mLastValidMonth = ALL_MONTHS_ARE_VALID;

        MonthAdapter(Context context, boolean isLeapYear) {
            super(context);
            mIsLeapYear = isLeapYear;
        }

        /**
         * Calls the listener only when the flag actually changes, so the listener must be non-null
         * in that case. The return value tells the caller whether the listener ran.
         */
        public boolean setLeapYear(boolean isLeapYear, OnLeapYearCheckListener listener) {
            if (mIsLeapYear != isLeapYear) {
                mIsLeapYear = isLeapYear;
                listener.onLeapYearChecked();
                return true;
            }
            return false;
        }

        public void setLastValidMonth(int lastValidMonth) {
            mLastValidMonth = lastValidMonth;
        }

        public int getLastValidMonth() {
            return mLastValidMonth;
        }

        /**
         * Maps a 0-based month index to its day count; February (index 1) depends on the leap
         * flag. An index outside 0 to 11 returns 0.
         */
        public int convertIndexToDaysInMonth(int index) {
            switch (index) {
                case 0:
                    return 31;
                case 1:
                    return (mIsLeapYear) ? 29 : 28;
                case 2:
                    return 31;
                case 3:
                    return 30;
                case 4:
                    return 31;
                case 5:
                    return 30;
                case 6:
                    return 31;
                case 7:
                    return 31;
                case 8:
                    return 30;
                case 9:
                    return 31;
                case 10:
                    return 30;
                case 11:
                    return 31;
            }
            return 0;
        }

        @Override
        public int getFirstValidItem() {
            return 0;
        }

        @Override
        public int getLastValidItem() {
            return mLastValidMonth;
        }

        @Override
        public int getItemsCount() {
            return 12;
        }

        @Override
        protected TextView getItemTextView(Context context) {
            TextView textView = new DarioTextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ITEM_HEIGHT
            );
            textView.setLayoutParams(params);
            return textView;
        }

        @Override
        public void initView(int index, TextView text) {
            // Uses > rather than the day adapter's >=, because mLastValidMonth is an inclusive
            // index, not a count.
            text.setTextColor((index > mLastValidMonth) ? COLOR_DISABLED : COLOR_ENABLED);
            text.setText(PeriodUtils.convertIndexToMonth(index));
        }

        @Override
        protected float getTextSize(Context context) {
            return context.getResources().getDimension(R.dimen.personal_profile_date_ruler_month_text_size);
        }

        public interface OnLeapYearCheckListener {
            void onLeapYearChecked();
        }
    }

    /**
     * mOffset is the first listed year. An index maps to a year as index + mOffset, and getIndex
     * reverses this.
     */
    private static class YearAdapter extends BasicAdapter {
        private int mOffset;
        private int itemsCount;

        YearAdapter(Context context, int offset, int maxYear) {
            super(context);
            mOffset = offset;
            itemsCount = maxYear - offset + 1;
        }

        @Override
        public int getItemsCount() {
            return itemsCount;
        }

        public boolean checkLeapYear(int index) {
            int year = index + mOffset;
            // Applies the Gregorian rule: a year divisible by 4 is leap unless it is divisible by
            // 100 but not 400. For example, 1900 is not leap.
            return year % 4 == 0 && year % 100 != 0 || year % 400 == 0;
        }

        public int getYear(int index){
            return index + mOffset;
        }

        public int getIndex(int year){
            return year - mOffset;
        }

        @Override
        protected TextView getItemTextView(Context context) {
            TextView textView = new DarioTextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ITEM_HEIGHT
            );
            textView.setLayoutParams(params);
            return textView;
        }

        @Override
        public void initView(int index, TextView text) {
            // Every year up to the current one is selectable, so no disabled color is applied
            // here.
            text.setText(String.valueOf(index + mOffset));
        }

        @Override
        protected float getTextSize(Context context) {
            return context.getResources().getDimension(R.dimen.personal_profile_date_ruler_year_text_size);
        }
    }

    /**
     * Holds the colors, text size and item height shared by the three adapters, and builds or
     * reuses one TextView per item.
     */
    public abstract static class BasicAdapter extends AbstractWheelAdapter {
        protected final int COLOR_ENABLED;
        protected final int COLOR_DISABLED;
        protected final float TEXT_SIZE;
        protected final int ITEM_HEIGHT;

        public BasicAdapter(Context context) {
            super();
            COLOR_ENABLED = context.getResources().getColor(R.color.dario_t6);
            COLOR_DISABLED = context.getResources().getColor(R.color.dario_t1);
            ITEM_HEIGHT = (int) context.getResources().getDimension(R.dimen.personal_profile_date_ruler_view_item_height);
            // getTextSize is called from this constructor before subclass fields are set, so
            // implementations must use only the context argument, as all three shown here do.
            TEXT_SIZE = getTextSize(context);
        }

        /**
         * A recycled view is cast to TextView, so cached views must come from getItemTextView.
         * Either way, initView refreshes the label and color for the index.
         */
        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            TextView text;
            if (cachedView == null) {
                text = getItemTextView(parent.getContext());
            } else {
                text = (TextView) cachedView;
            }
            initView(index, text);
            return text;
        }

        /**
         * Signals a data change so the wheel can redraw its items, which lets the colors reflect
         * new limits set on the adapter.
         */
        public void invalidate(){
            notifyDataChangedEvent();
        }

        protected abstract TextView getItemTextView(Context context);

        protected abstract void initView(int index, TextView text);

        protected abstract float getTextSize(Context context);
    }

}
