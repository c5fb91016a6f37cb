/*
 * Shows a picker sheet with horizontal wheels for day, hour, minute and AM/PM, with an upper bound
 * set by a last available moment. A caller constructs it and then calls init. Init stores the
 * bound, builds the day wheel, whose final item is the bound's day, and then builds the optional
 * hour and minute wheels. While the day wheel sits on its final item, the wheels' scroll listeners
 * call checkAllTimeRules, which snaps hour and minute back to the bound when the picked time
 * passes it. Pressing close runs save, which turns the wheel positions into a Calendar for the
 * OnCloseListener and then hides the sheet, removing the wheel listeners.
 */
package com.cynevia.darioandroid.popups;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.HorizontalWheel.AbstractWheel;
import com.cynevia.darioandroid.custom.HorizontalWheel.Adapters.AbstractWheelAdapter;
import com.cynevia.darioandroid.custom.HorizontalWheel.Adapters.AbstractWheelTextAdapter;
import com.cynevia.darioandroid.custom.HorizontalWheel.Adapters.NumericWheelAdapter;
import com.cynevia.darioandroid.custom.HorizontalWheel.Adapters.ValidItemsGetter;
import com.cynevia.darioandroid.custom.HorizontalWheel.OnWheelScrollListener;
import com.cynevia.darioandroid.popups.actionSheets.BaseActionSheet;
import com.cynevia.darioandroid.utils.PeriodUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateActionSheet extends BaseActionSheet
{
    /**
     * Backed by mDayAdapter; its last item is the day of mLastDate.
     */
    private AbstractWheel mDayRule;
    private AbstractWheel mHourRule;
    private AbstractWheel mMinuteRule;
    /**
     * Hidden in 24-hour mode and when no hour is given; its visibility decides how save and
     * checkAllTimeRules read the hour wheel.
     */
    private AbstractWheel mAnPmRule;
    /**
     * Read from the system setting in initHourRuler; left unchanged when init gets no hour.
     */
    private boolean mIs24HourFormat;
    /**
     * Upper bound, in epoch milliseconds, for the selectable date and time.
     */
    private long mLastDate;

    /**
     * Hour of day (0-23) and minute of mLastDate, filled in by initDayRuler; the listeners compare
     * against them and checkAllTimeRules scrolls back to them.
     */
    private int mLastValidHour;
    private int mLastValidMinute;
    private DayAdapter mDayAdapter;
    private TextView titleTextView;
    private View closeButton;


    /**
     * May stay null, in which case save only hides the sheet.
     */
    private OnCloseListener mSaveListener;

    public DateActionSheet(Context context)
    {
        super(context);
        // mContent has to be set before initViews, which looks up every wheel and button inside
        // it.
        mContent = (RelativeLayout) mInflater.inflate(R.layout.date_action_sheet, null);
        super.addContent();
        initViews();
    }

    private void initViews()
    {
        titleTextView = (TextView) mContent.findViewById(R.id.title);
        closeButton = mContent.findViewById(R.id.close);
        // Closing saves rather than discards, so this button always reports the current wheel
        // values to the save listener when one is set.
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                save();
            }
        });

        mDayRule = (AbstractWheel) mContent.findViewById(R.id.day);
        mHourRule = (AbstractWheel) mContent.findViewById(R.id.hour);
        mMinuteRule = (AbstractWheel) mContent.findViewById(R.id.minute);
        mAnPmRule = (AbstractWheel) mContent.findViewById(R.id.am_pm);
    }


    /**
     * Selects the item for the given year and zero-based day of year. It also caches the bound's
     * hour and minute, so it must run before the hour and minute wheels can be checked.
     */
    private void initDayRuler(int year, int day)
    {
        // last available
        Calendar lastDate = Calendar.getInstance();
        lastDate.setTimeInMillis(mLastDate);
        int currentYear = lastDate.get(Calendar.YEAR);
        // DAY_OF_YEAR is 1-based while the adapter uses a 0-based day, so the first day of a year
        // becomes 0.
        int currentDayOfYear = lastDate.get(Calendar.DAY_OF_YEAR) - 1;
        mLastValidHour = lastDate.get(Calendar.HOUR_OF_DAY);
        mLastValidMinute = lastDate.get(Calendar.MINUTE);

        mDayAdapter = new DayAdapter(currentYear, currentDayOfYear);
        mDayRule.setViewAdapter(mDayAdapter);
        mDayRule.setCurrentItem(mDayAdapter.convertValueToIndex(year, day));

        mDayRule.addScrollingListener(new OnWheelScrollListener()
        {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {

            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel)
            {
                // Landing on the final day can put the current hour and minute past the bound, so
                // they are checked; earlier days need no check.
                if (wheel.getCurrentItem() == mDayAdapter.getItemsCount() - 1) {
                    checkAllTimeRules();
                }
            }
        });

    }


    /**
     * A null hour hides both the hour and AM/PM wheels. Otherwise the wheel spans 0-23 or 0-11,
     * depending on the clock setting. In 12-hour mode the hour is split into a wheel item and
     * AM/PM, so hour 15 becomes item 3 with PM.
     */
    private void initHourRuler(Integer hour)
    {
        if (hour == null) {
            mHourRule.setVisibility(View.GONE);
            mAnPmRule.setVisibility(View.GONE);
            return;
        }

        mIs24HourFormat = DateFormat.is24HourFormat(getContext());
        mHourRule.setVisibility(View.VISIBLE);
        NumericWheelAdapterWithValidItemsGetter adapter = new NumericWheelAdapterWithValidItemsGetter(getContext(), 0, mIs24HourFormat ? 23 : 11);
        adapter.setItemResource(R.layout.date_action_sheet_hour_item);
        mHourRule.setViewAdapter(adapter);

        mHourRule.setCurrentItem(mIs24HourFormat ? hour : hour % 12);

        if (mIs24HourFormat)
        {
            mHourRule.addScrollingListener(new OnWheelScrollListener()
            {
                @Override
                public void onScrollingStarted(AbstractWheel wheel) {
                }

                @Override
                public void onScrollingFinished(AbstractWheel wheel)
                {
                    // On the final day, only hours at or past the bound's hour can overshoot it.
                    if (needToCheckTimeRules() && wheel.getCurrentItem() >= mLastValidHour)
                    {
                        checkAllTimeRules();
                    }
                }
            });
        }
        else
        {
            mHourRule.addScrollingListener(new OnWheelScrollListener()
            {
                @Override
                public void onScrollingStarted(AbstractWheel wheel) {

                }

                @Override
                public void onScrollingFinished(AbstractWheel wheel)
                {
                    if (!needToCheckTimeRules()) {
                        return;
                    }

                    if (needToCheckTimeRules())
                    {
                        // AM : 0 - PM : 1
                        if (mAnPmRule.getCurrentItem() == 0)
                        {
                            if (wheel.getCurrentItem() >= mLastValidHour)
                            {
                                checkAllTimeRules();
                            }
                        }
                        else if (wheel.getCurrentItem() + 12 >= mLastValidHour)
                        {
                            checkAllTimeRules();
                        }
                    }
                }
            });

        }
        initAmPmRuler(hour);
    }

    /**
     * Index 0 is AM and 1 is PM, so hour / 12 picks the half of the day: 9 gives AM and 21 gives
     * PM. On the final day any AM/PM change can move the time past the bound, so every change
     * there triggers the check.
     */
    private void initAmPmRuler(int hour)
    {
        if (!mIs24HourFormat)
        {
            mAnPmRule.setVisibility(View.VISIBLE);

            AbstractWheelTextAdapter adapter = new AbstractWheelTextAdapter(getContext())
            {
                @Override
                protected CharSequence getItemText(int index)
                {
                    if (index == 0) {
                        return "AM";
                    }
                    return "PM";
                }

                @Override
                public int getItemsCount() {
                    return 2;
                }
            };
            adapter.setItemResource(R.layout.date_action_sheet_hour_item);
            mAnPmRule.setViewAdapter(adapter);
            mAnPmRule.setCurrentItem(hour / 12);
            mAnPmRule.addScrollingListener(new OnWheelScrollListener()
            {
                @Override
                public void onScrollingStarted(AbstractWheel wheel) {
                }

                @Override
                public void onScrollingFinished(AbstractWheel wheel)
                {
                    if (needToCheckTimeRules())
                    {
                        checkAllTimeRules();
                    }
                }
            });
        }
        else
        {
            mAnPmRule.setVisibility(View.GONE);
        }
    }

    /**
     * A null minute hides the wheel. Otherwise the wheel shows 0-59 at the given minute and, on
     * the final day, rechecks the bound once the minute reaches the bound's minute.
     */
    private void initMinuteRuler(Integer minute)
    {
        if (minute == null) {
            mMinuteRule.setVisibility(View.GONE);
            return;
        }

        mMinuteRule.setVisibility(View.VISIBLE);

        NumericWheelAdapterWithValidItemsGetter adapter = new NumericWheelAdapterWithValidItemsGetter(getContext(), 0, 59);
        adapter.setItemResource(R.layout.date_action_sheet_hour_item);
        mMinuteRule.setViewAdapter(adapter);
        mMinuteRule.setCurrentItem(minute);
        mMinuteRule.addScrollingListener(new OnWheelScrollListener()
        {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {

            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel)
            {
                if (needToCheckTimeRules() && wheel.getCurrentItem() >= mLastValidMinute)
                {
                    checkAllTimeRules();
                }
            }
        });
    }

    /**
     * Date-only variant: hour and minute are null, so the hour, AM/PM and minute wheels are
     * hidden.
     */
    public void init(String title, long lastAvailableTime, int year, int day) {
        init(title, lastAvailableTime, year, day, null, null);
    }

    public void init(String title, long lastAvailableTime, int year, int day,
                     Integer hour, Integer minute)
    {
        // Stored first because initDayRuler reads it. The day wheel is built before the hour and
        // minute wheels because their listeners use mDayAdapter and the cached bound hour and
        // minute.
        mLastDate = lastAvailableTime;
        titleTextView.setText(title);
        initDayRuler(year, day);
        initHourRuler(hour);
        initMinuteRuler(minute);

    }



    /**
     * True while the day wheel is on its final item, the only day whose times can exceed the
     * bound.
     */
    private boolean needToCheckTimeRules() {
        return mDayRule.getCurrentItem() == mDayAdapter.getItemsCount() - 1;
    }

    /**
     * Rebuilds the chosen moment the way save does and, if it is later than mLastDate, scrolls the
     * hour, AM/PM and minute wheels back to the bound's hour and minute. The day wheel is left
     * alone, since every caller runs this only on the final day.
     */
    private void checkAllTimeRules()
    {
        Calendar currentDate = mDayAdapter.convertIndexToValue(mDayRule.getCurrentItem());
        currentDate.set(Calendar.MINUTE, mMinuteRule.getCurrentItem());
        // A visible AM/PM wheel means 12-hour mode: the hour wheel holds the hour within the half
        // day and AM/PM picks the half.
        if (mAnPmRule.getVisibility() == View.VISIBLE)
        {
            currentDate.set(Calendar.HOUR, mHourRule.getCurrentItem());
            currentDate.set(Calendar.AM_PM, mAnPmRule.getCurrentItem() == 1 ? Calendar.PM : Calendar.AM);
        }
        else
        {
            currentDate.set(Calendar.HOUR_OF_DAY, mHourRule.getCurrentItem());
        }

        if (currentDate.getTimeInMillis() > mLastDate)
        {
            if (mIs24HourFormat)
            {
                mHourRule.setCurrentItem(mLastValidHour);
            }
            else
            {
                // The 0-23 bound hour is split for the 12-hour wheels, so 17 becomes PM with item
                // 5.
                if (mLastValidHour >= 12)
                {
                    mAnPmRule.setCurrentItem(1, true);
                    mHourRule.setCurrentItem(mLastValidHour - 12, true);
                }
                else
                {
                    mAnPmRule.setCurrentItem(0, true);
                    mHourRule.setCurrentItem(mLastValidHour, true);
                }
            }

            mMinuteRule.setCurrentItem(mLastValidMinute, true);
        }
    }

    public void setSaveListener(OnCloseListener saveListener) {
        mSaveListener = saveListener;
    }

    @Override
    public void hide()
    {
        // Init adds new scroll listeners on every call, so they are removed here to keep a later
        // init from running alongside earlier ones.
        clearListeners();
        super.hide();
    }

    /**
     * Converts the day item to a Calendar, then sets the minute and the hour (as HOUR plus AM_PM
     * in 12-hour mode) and passes it to the listener. Fields not set here, such as seconds, keep
     * what getInstance gave them. The sheet hides whether or not a listener is set.
     */
    @Override
    public void save()
    {
        if (mSaveListener != null)
        {
            Calendar time = mDayAdapter.convertIndexToValue(mDayRule.getCurrentItem());
            time.set(Calendar.MINUTE, mMinuteRule.getCurrentItem());

            if (mAnPmRule.getVisibility() == View.VISIBLE)
            {
                time.set(Calendar.HOUR, mHourRule.getCurrentItem());
                time.set(Calendar.AM_PM, mAnPmRule.getCurrentItem() == 1? Calendar.PM : Calendar.AM);
            }
            else
            {
                time.set(Calendar.HOUR_OF_DAY, mHourRule.getCurrentItem());
            }
            mSaveListener.onClose(time);
        }
        hide();
    }

    private void clearListeners()
    {
        mDayRule.removeAllListeners();
        mHourRule.removeAllListeners();
        mMinuteRule.removeAllListeners();
        mAnPmRule.removeAllListeners();
    }

    @Override
    protected int getScrollHeight()
    {
        return findViewById(R.id.delete_sheet_container).getHeight();
    }

    /**
     * Maps 10000 consecutive days onto wheel indices, with the last index being the bound's day.
     * mNumberOf1January2000Item is the index of the first day of 2000 and anchors both
     * conversions, counting forward year by year for later days and backward for earlier ones.
     */
    private static class DayAdapter extends AbstractWheelAdapter
    {
        private LayoutInflater inflater = LayoutInflater.from(Dario.getInstance());
        private int itemHeight = Dario.getInstance().getResources()
                .getDimensionPixelSize(R.dimen.action_sheet_rule_item_height);

        private int mNumberOf1January2000Item;
        private int mCurrentYear;
        private int mCurrentDay;
        /**
         * Fixed wheel length, so the first item lies 9999 days before the bound's day.
         */
        private static final int itemsCount = 10000; // predefine

        /**
         * Starts from the last index, steps back by the zero-based day and whole 365-day years,
         * then adjusts for leap days. For a bound 24 years after 2000 on day 0, t = 23 and c4 = 5,
         * plus one for 2000, gives 6 leap days, so the index is 9999 - 8760 - 6 = 1233.
         */
        private DayAdapter(int cYear, int cDay)
        {
            mCurrentYear = cYear;
            mCurrentDay = cDay;

            int age = mCurrentYear - 2000;

            mNumberOf1January2000Item = itemsCount - 1;
            mNumberOf1January2000Item -= mCurrentDay;
            mNumberOf1January2000Item -= age * 365;

            int t = Math.abs(age);
            // For later years, the leap years counted lie from 2001 to the year before the current
            // one (hence one year fewer); 2000 itself is added separately below.
            if (age > 0) {
                t--;
            }
            int c4 = t / 4;
            int c100 = t / 100;
            int c400 = t / 400;
            if (age > 0)
            {
                // 2000 itself is a leap year, besides those counted from 2001 on
                mNumberOf1January2000Item -= (c4 - c100 + c400) + 1;
            }
            else
            {
                // For years before 2000, age * 365 was negative, so subtracting it moved the index
                // up; each leap year from the current year through 1999 adds one more day.
                mNumberOf1January2000Item += (c4 - c100 + c400);
            }
        }

        /**
         * Reuses the recycled TextView when one is passed; otherwise inflates a row with the fixed
         * item height. Either way the text is the date for the index.
         */
        @Override
        public View getItem(int index, View convertView, ViewGroup parent)
        {
            TextView view = (TextView) convertView;
            if (view != null)
            {
                view.setText(getText(index));
            }
            else
            {
                view = (TextView) inflater.inflate(R.layout.day_pick_ruler_item, null);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
                view.setText(getText(index));
            }

            return view;
        }

        @Override
        public int getItemsCount() {
            return itemsCount;
        }

        /**
         * Builds the label from the month name given by PeriodUtils, the day of month and the
         * year.
         */
        private String getText(int index)
        {
            Calendar time = convertIndexToValue(index);
            return PeriodUtils.convertIndexToMonth(time.get(Calendar.MONTH))
                    + " " + time.get(Calendar.DAY_OF_MONTH)
                    + ", " + time.get(Calendar.YEAR);
        }

        /** Check if year is leap **/
        private boolean checkLeapYear(int year) {
            // Gregorian rule: divisible by 4 but not by 100, or divisible by 400. So 1900 is not
            // leap and 2000 is.
            if (year % 4 == 0 && year % 100 != 0) {
                return true;
            } else if (year % 400 == 0) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Inverse of convertIndexToValue: day is zero-based within the year, and the lengths of
         * whole years between 2000 and the target are added or subtracted. Year 2001 with day 0
         * gives the 2000 index plus 366.
         */
        private int convertValueToIndex(int year, int day)
        {
            int age = year - 2000;
            int difference = mNumberOf1January2000Item + day;
            if (age >= 0)
            {
                for (int i = 2000; i < year; i++) {
                    difference += (checkLeapYear(i) ? 366 : 365);
                }
            }
            if (age < 0)
            {
                for (int i = 2000 - 1; i >= year; i--) {
                    difference -= (checkLeapYear(i) ? 366 : 365);
                }
            }
            return difference;
        }


        /**
         * Returns a Calendar on the date at the index; its time of day stays as getInstance set
         * it.
         */
        private Calendar convertIndexToValue(int index)
        {
            int age;
            if (index >= mNumberOf1January2000Item)
            {
                age = 2000;
                // Subtracts year lengths until the offset fits in one year, so offset 366 passes
                // 2000 (366 days) and lands on day 0 of 2001.
                int currentValue = index - mNumberOf1January2000Item;
                while (true)
                {
                    int daysInYear = checkLeapYear(age) ? 366 : 365;
                    if (currentValue >= daysInYear)
                    {
                        age++;
                        currentValue -= daysInYear;
                    }
                    else
                    {
                        break;
                    }
                }

                Calendar calendar = GregorianCalendar.getInstance();
                calendar.set(Calendar.DAY_OF_YEAR, currentValue + 1);
                calendar.set(Calendar.YEAR, age);
                return calendar;
            }
            else
            {
                age = 1999;
                // Counts back from the last day of 1999: the index just before the 2000 item gives
                // 0, which maps to day 365 of 1999, because the offset is taken from the end of
                // the year.
                int currentValue = mNumberOf1January2000Item - index - 1;
                while (true)
                {
                    int daysInYear = checkLeapYear(age) ? 366 : 365;
                    if (currentValue >= daysInYear)
                    {
                        age--;
                        currentValue -= daysInYear;
                    }
                    else
                    {
                        break;
                    }
                }

                int daysInYear = checkLeapYear(age) ? 366 : 365;
                Calendar calendar = GregorianCalendar.getInstance();
                calendar.set(Calendar.DAY_OF_YEAR, daysInYear - currentValue);
                calendar.set(Calendar.YEAR, age);
                return calendar;
            }
        }

    }


    /**
     * Numeric adapter that reports its whole min-max range as valid through ValidItemsGetter.
     */
    private static class NumericWheelAdapterWithValidItemsGetter extends NumericWheelAdapter implements ValidItemsGetter
    {
        private int mFirstValidItem;
        private int mLastValidItem;

        public NumericWheelAdapterWithValidItemsGetter(Context context, int minValue, int maxValue) {
            super(context, minValue, maxValue);
            mFirstValidItem = minValue;
            mLastValidItem = maxValue;
        }

        @Override
        public int getFirstValidItem() {
            return mFirstValidItem;
        }

        @Override
        public int getLastValidItem() {
            return mLastValidItem;
        }

        /**
         * Empty override, so any text-view setup in the superclass's version is skipped for these
         * items.
         */
        @Override
        protected void configureTextView(TextView view) {
        }
    }

    /**
     * Callback for save, receiving the picked date and time.
     */
    public static interface OnCloseListener
    {
        void onClose(Calendar calendar);
    }
}
