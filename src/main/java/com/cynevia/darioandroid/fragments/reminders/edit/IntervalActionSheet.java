/*
 * Shows a bottom sheet with a start wheel and an end wheel, so the user can pick either a range of
 * calendar days or a range of hours of the day. A caller sets labels with setTitles and then calls
 * one of the two init methods. Each init method first drops the listeners, adapters and close
 * listeners of any earlier setup, then installs a fresh pair of adapters and links them: moving
 * the start wheel raises the first valid item of the end adapter, and moving the end wheel lowers
 * the last valid item of the start adapter. Closing the sheet goes through hide, which reads the
 * current wheel items and passes them to the close listener registered by the latest init call.
 */
package com.cynevia.darioandroid.fragments.reminders.edit;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.FontTextView;
import com.cynevia.darioandroid.custom.HorizontalWheel.AbstractWheel;
import com.cynevia.darioandroid.custom.HorizontalWheel.Adapters.AbstractWheelAdapter;
import com.cynevia.darioandroid.custom.HorizontalWheel.Adapters.ValidItemsGetter;
import com.cynevia.darioandroid.custom.HorizontalWheel.OnWheelChangedListener;
import com.cynevia.darioandroid.popups.actionSheets.BaseActionSheet;
import com.cynevia.darioandroid.utils.MathUtils;
import com.cynevia.darioandroid.utils.PeriodUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class IntervalActionSheet extends BaseActionSheet {

    /**
     * The left wheel picks the start of the range and the right wheel the end. Both wheels are
     * reused by every init call, which is why clear removes their changing listeners first.
     */
    private AbstractWheel mStartWheel;
    private AbstractWheel mEndWheel;
    private TextView mTitleTextView;
    private TextView mCloseTextView;
    private TextView mFromTextView;
    private TextView mToTextView;

    /**
     * These are kept as fields only in date mode, because hide needs them to turn wheel positions
     * back into calendars. Hour mode keeps its adapters local, since an hour item's index is the
     * hour itself.
     */
    private DateAdapter mStartDateAdapter;
    private DateAdapter mEndDateAdapter;

    /**
     * After clear resets both listeners, an init call sets only one of them; hide checks the date
     * listener first.
     */
    private OnCloseDateListener mOnCloseDateListener;
    private OnCloseHourListener mOnCloseHourListener;

    /**
     * initContent assigns the inherited mContent and looks up every view field before
     * super.addContent runs, so setTitles and the init methods can be called as soon as the
     * constructor returns.
     */
    public IntervalActionSheet(Context context) {
        super(context);
        initContent();
        super.addContent();
    }

    private void initContent() {
        // With a null root, the inflater does not apply the root element's layout_ attributes.
        mContent = (RelativeLayout) mInflater.inflate(R.layout.interval_action_sheet, null);

        // Tapping the close label goes through hide, so it also delivers the picked range to the
        // registered listener.
        mContent.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        mStartWheel = (AbstractWheel) mContent.findViewById(R.id.start_wheel);

        mEndWheel = (AbstractWheel) mContent.findViewById(R.id.end_wheel);

        mTitleTextView = (TextView) mContent.findViewById(R.id.title);
        mCloseTextView = (TextView) mContent.findViewById(R.id.close);
        mFromTextView = (TextView) mContent.findViewById(R.id.from_title);
        mToTextView = (TextView) mContent.findViewById(R.id.to_title);
    }

    /**
     * The init methods never change these labels, so the text set here stays across later init
     * calls.
     */
    public void setTitles(String title, String close, String fromTitle, String toTitle) {
        mTitleTextView.setText(title);
        mCloseTextView.setText(close);
        mFromTextView.setText(fromTitle);
        mToTextView.setText(toTitle);
    }

    /**
     * Only the year and day of year of the two calendars are used, so their time of day is
     * ignored. Both are turned into indices by adapters built from the same anchor.
     */
    public void initDateIntervalWheels(Calendar from, Calendar to, OnCloseDateListener listener) {
        //clear all previous date
        clear();

        // The index range is anchored to the day 5000 days from now. The 10000 items therefore
        // reach roughly 5000 days back and 5000 days ahead of today.
        Calendar now = Calendar.getInstance();
        now.add(Calendar.DAY_OF_YEAR, 5000);

        int currentYear = now.get(Calendar.YEAR);
        int currentDay = now.get(Calendar.DAY_OF_YEAR);

        int fromYear = from.get(Calendar.YEAR);
        int fromDay = from.get(Calendar.DAY_OF_YEAR);

        int toYear = to.get(Calendar.YEAR);
        int toDay = to.get(Calendar.DAY_OF_YEAR);

        // Both adapters get the same year and day, so an index stands for the same date on either
        // wheel; the cross-wheel limits below depend on that. The boolean only chooses item
        // padding.
        mStartDateAdapter = new DateAdapter(currentYear, currentDay, true);
        mEndDateAdapter = new DateAdapter(currentYear, currentDay, false);

        // DAY_OF_YEAR is 1-based, while convertValueToIndex takes a 0-based day, hence the minus
        // one. With the anchor -4711 worked out in the DateAdapter constructor, day 100 of 2040
        // becomes -4711 + 99 + 14610 = 9998. Here 14610 is the number of days in the years 2000
        // through 2039.
        int fromItemValue = mStartDateAdapter.convertValueToIndex(fromYear, fromDay - 1);
        int toItemValue = mEndDateAdapter.convertValueToIndex(toYear, toDay - 1);

        mOnCloseDateListener = listener;

        // The start wheel may move from the given start up to the given end.
        mStartDateAdapter.setFirstValidItem(fromItemValue);
        mStartDateAdapter.setLastValidItem(toItemValue);
        mStartWheel.setViewAdapter(mStartDateAdapter);
        // Date wheels do not wrap, because index order is date order and wrapping would jump
        // across the whole list.
        mStartWheel.setCyclic(false);
        mStartWheel.setCurrentItem(fromItemValue);

        mEndDateAdapter.setFirstValidItem(fromItemValue);
        // ITEMS_COUNT is one past the last index 9999, so the end wheel is free up to its last
        // item.
        mEndDateAdapter.setLastValidItem(DateAdapter.ITEMS_COUNT);

        mEndWheel.setViewAdapter(mEndDateAdapter);
        mEndWheel.setCyclic(false);
        mEndWheel.setCurrentItem(toItemValue);

        // Moving the end wheel to a valid index makes the day before it the latest allowed start;
        // for example, an end at 9000 allows starts up to 8999. A move to an invalid index changes
        // nothing. invalidate fires the adapter's data-changed event so the start wheel refreshes.
        mEndWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                if (mEndDateAdapter.isValid(newValue)) {
                    mStartDateAdapter.setLastValidItem(newValue - 1);
                    mStartDateAdapter.invalidate();
                }
            }
        });

        // This is the mirror rule: a valid start at index s lets the end begin at s + 1.
        mStartWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                if (mStartDateAdapter.isValid(newValue)) {
                    mEndDateAdapter.setFirstValidItem(newValue + 1);
                    mEndDateAdapter.invalidate();
                }
            }
        });
    }

    /**
     * from and to are hours 0 to 23 and are used directly as wheel indices, because each
     * HoursAdapter has 24 items whose index equals the hour.
     */
    public void initHourIntervalWheels(final int from, final int to, OnCloseHourListener listener) {
        //clear all previous date
        clear();

        mOnCloseHourListener = listener;

        // The device's 12/24-hour setting is read once per call, so a change to it shows only
        // after the next init call.
        boolean is24HoursFormat = DateFormat.is24HourFormat(getContext());

        // Start hours may range from midnight up to the current end hour. The end adapter below
        // allows the current start up to 24, which is one past the last item.
        final HoursAdapter startHourAdapter = new HoursAdapter(is24HoursFormat, true);
        startHourAdapter.setFirstValidItem(0);
        startHourAdapter.setLastValidItem(to);

        mStartWheel.setViewAdapter(startHourAdapter);
        mStartWheel.setCurrentItem(from);
        // Hour wheels wrap, so scrolling past 23 returns to 0.
        mStartWheel.setCyclic(true);

        final HoursAdapter endHourAdapter = new HoursAdapter(is24HoursFormat, false);
        endHourAdapter.setFirstValidItem(from);
        endHourAdapter.setLastValidItem(24);

        mEndWheel.setViewAdapter(endHourAdapter);
        mEndWheel.setCurrentItem(to);
        mEndWheel.setCyclic(true);

        // The linking works as in date mode. An end hour e allows starts up to e - 1, and a start
        // hour s allows ends from s + 1; for example, a start of 10 opens ends from 11.
        mEndWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                if (endHourAdapter.isValid(newValue)) {
                    startHourAdapter.setLastValidItem(newValue - 1);
                    startHourAdapter.invalidate();
                }
            }
        });

        mStartWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                if (startHourAdapter.isValid(newValue)) {
                    endHourAdapter.setFirstValidItem(newValue + 1);
                    endHourAdapter.invalidate();
                }
            }
        });
    }

    /**
     * Removes every changing listener on both wheels, not only those added here. It also drops the
     * adapters and close listeners, so hide cannot report the previous mode. The wheels keep their
     * old view adapters until an init method replaces them.
     */
    private void clear() {
        mStartWheel.removeAllChangingListeners();
        mEndWheel.removeAllChangingListeners();

        mEndDateAdapter = null;
        mStartDateAdapter = null;
        mOnCloseHourListener = null;
        mOnCloseDateListener = null;
    }

    /**
     * Reports the selection before super.hide runs. Date mode converts the current items back into
     * calendars, while hour mode passes the raw items, which are the hours. If neither init method
     * has run, nothing is reported.
     */
    @Override
    public void hide() {
        if (mOnCloseDateListener != null) {
            Calendar from = mStartDateAdapter.convertIndexToValue(mStartWheel.getCurrentItem());
            Calendar to = mEndDateAdapter.convertIndexToValue(mEndWheel.getCurrentItem());
            mOnCloseDateListener.onClose(from, to);
        } else if (mOnCloseHourListener != null) {
            mOnCloseHourListener.onClose(mStartWheel.getCurrentItem(), mEndWheel.getCurrentItem());
        }
        super.hide();
    }

    /**
     * View.getHeight returns 0 until the view has been laid out.
     */
    @Override
    protected int getScrollHeight() {
        return findViewById(R.id.delete_sheet_container).getHeight();
    }

    /**
     * The calendars it receives carry the time of day at which they were built, not midnight.
     */
    public interface OnCloseDateListener {
        public void onClose(Calendar from, Calendar to);
    }

    /**
     * Receives the start and end hours, 0 to 23, as the wheels' current items.
     */
    public interface OnCloseHourListener {
        public void onClose(int from, int to);
    }

    /**
     * Serves 24 hour items and an inclusive valid index range, which it exposes through
     * ValidItemsGetter.
     */
    private static class HoursAdapter extends AbstractWheelAdapter implements ValidItemsGetter {

        boolean is24HoursFormat;
        boolean isLeftAligned;

        int firstValidItem;
        int lastValidItem;

        private HoursAdapter(boolean is24HoursFormat, boolean isLeftAligned) {
            this.is24HoursFormat = is24HoursFormat;
            this.isLeftAligned = isLeftAligned;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // A recycled view is reused when present and must be an HourWheelItem; on reuse, only
            // its hour is reset.
            HourWheelItem itemView = (HourWheelItem) cachedView;
            if (itemView == null) {
                itemView = new HourWheelItem(parent.getContext(), is24HoursFormat, isLeftAligned);
            }

            itemView.setHour(index);
            return itemView;
        }

        @Override
        public int getItemsCount() {
            return 24;
        }

        @Override
        public int getFirstValidItem() {
            return firstValidItem;
        }

        @Override
        public int getLastValidItem() {
            return lastValidItem;
        }

        /**
         * Both ends are inclusive, so with first 10 and last 14 the indices 10 through 14 pass.
         */
        public boolean isValid(int index) {
            return index >= firstValidItem && index <= lastValidItem;
        }

        public void setFirstValidItem(int firstValidItem) {
            this.firstValidItem = firstValidItem;
        }

        public void setLastValidItem(int lastValidItem) {
            this.lastValidItem = lastValidItem;
        }

        public void invalidate() {
            notifyDataChangedEvent();

        }
    }

    /**
     * Maps wheel indices to consecutive calendar days, counted from an anchor index that stands
     * for 1 January 2000. Dates after the anchor count forward and dates before it count backward.
     */
    private static class DateAdapter extends AbstractWheelAdapter implements ValidItemsGetter {

        public static final int ITEMS_COUNT = 10000;

        private int mCurrentYear;
        private int mCurrentDay;
        /**
         * This anchor may be negative or beyond the list, because the conversions use it only as a
         * reference point.
         */
        private int mNumberOf1January2000Item;
        private boolean isLeftAligned;
        private int firstValidItem;
        private int lastValidItem;

        /**
         * Places the last index, ITEMS_COUNT - 1, near the given day and subtracts the days back
         * to 1 January 2000. These are currentDay days, 365 for each year, and one more for each
         * leap day in between.
         */
        private DateAdapter(int currentYear, int currentDay, boolean isLeftAligned) {

            mCurrentYear = currentYear;
            mCurrentDay = currentDay;
            this.isLeftAligned = isLeftAligned;

            int yearFromCurrent = mCurrentYear - 2000;

            mNumberOf1January2000Item = ITEMS_COUNT - 1;
            mNumberOf1January2000Item -= mCurrentDay;
            mNumberOf1January2000Item -= yearFromCurrent * 365;

            int positiveYearFromCurrent;
            // For years after 2000, the extra decrement covers the leap day of 2000 itself. The
            // leap years left to count are those among the following yearFromCurrent - 1 years.
            if (yearFromCurrent > 0) {
                mNumberOf1January2000Item--;
                positiveYearFromCurrent = Math.abs(yearFromCurrent) - 1;
            } else {
                positiveYearFromCurrent = Math.abs(yearFromCurrent);
            }
            int numberOf400;
            int numberOf100;
            int numberOf4;

            // Counts leap years by the 4/100/400 rule; for 39 years this gives 9 - 0 + 0 = 9.
            numberOf400 = positiveYearFromCurrent / 400;
            numberOf100 = positiveYearFromCurrent / 100;
            numberOf4 = positiveYearFromCurrent / 4;

            // Worked example for year 2040, day 100: 9999 - 100 - 40 * 365 - 1 - 9 = -4711, so 1
            // January 2000 lies before the first item.
            if (yearFromCurrent > 0) {
                mNumberOf1January2000Item -= numberOf4 - numberOf100 + numberOf400;
            } else {
                mNumberOf1January2000Item += numberOf4 - numberOf100 + numberOf400;
            }

        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // A recycled view only has its text reset. Color, padding and the 40 dp height are
            // applied only when a new view is made.
            FontTextView itemView = (FontTextView) cachedView;
            if (itemView == null) {
                itemView = new FontTextView(parent.getContext());
                itemView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                itemView.setTextColor(parent.getResources().getColor(R.color.dario_t4));
                // End-wheel items get a left padding from the dimension resource; start-wheel
                // items get none.
                if (!isLeftAligned) {
                    float resLeftMargin = parent.getResources().getDimension(R.dimen.reminder_fragment_sugar_profile_wheel_item_text_margin_left);
                    itemView.setPadding(
                            (int) resLeftMargin,
                            0,
                            0,
                            0
                    );
                }

                itemView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        Math.round(MathUtils.convertDpToPixel(40.0F, parent.getContext()))
                ));

            }
            itemView.setText(getText(index));

            return itemView;
        }

        @Override
        public int getItemsCount() {
            return ITEMS_COUNT;
        }

        @Override
        public int getFirstValidItem() {
            return firstValidItem;
        }

        @Override
        public int getLastValidItem() {
            return lastValidItem;
        }

        public boolean isValid(int index) {
            return index >= firstValidItem && index <= lastValidItem;
        }

        public void setFirstValidItem(int firstValidItem) {
            this.firstValidItem = firstValidItem;
        }

        public void setLastValidItem(int lastValidItem) {
            this.lastValidItem = lastValidItem;
        }

        public void invalidate() {
            notifyDataChangedEvent();
        }

        /**
         * The text for an index is its calendar date, formatted by PeriodUtils.
         */
        private String getText(int item) {
            Calendar date = convertIndexToValue(item);
            return PeriodUtils.getCurrentLocalFormattedDateString(date);
        }

        /**
         * Applies the Gregorian rule: 2000 and 2004 are leap years, while 1900 and 2100 are not.
         */
        private boolean checkLeapYear(int year) {
            boolean leapYear = false;
            //check if this year is leap
            if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
                leapYear = true;
            }
            return leapYear;
        }

        /**
         * Takes a 0-based day of year and starts from the anchor plus that day. For later years it
         * adds the length of each year from 2000 up to, but not including, year. For earlier years
         * it subtracts the length of each year from year through 1999. For example, 1999 with day
         * 364 gives anchor + 364 - 365 = anchor - 1.
         */
        private int convertValueToIndex(int year, int day) {
            int yearFrom2000 = year - 2000;
            int index = mNumberOf1January2000Item + day;
            int iterator = 2000;
            if (yearFrom2000 >= 0) {
                while (iterator < year) {
                    boolean currentYear = checkLeapYear(iterator);
                    index += currentYear ? 366 : 365;
                    iterator++;
                }
            }

            //if year is before 2000
            if (yearFrom2000 < 0) {
                while (iterator > year) {
                    iterator--;
                    boolean currentYear = checkLeapYear(iterator);
                    index -= currentYear ? 366 : 365;
                }
            }

            return index;
        }

        /**
         * Reverses convertValueToIndex. At or after the anchor, it walks forward from 2000,
         * beginning with that year's 366 days. The length is updated after each year step, so the
         * next comparison uses the new year. For example, anchor + 366 leaves 0 days in 2001,
         * which is 1 January 2001.
         */
        private Calendar convertIndexToValue(int mCurrentItem) {
            int leftDays;
            if (mCurrentItem >= mNumberOf1January2000Item) {
                leftDays = mCurrentItem - mNumberOf1January2000Item;
                int currentDaysInYear = 366;
                int currentYear = 2000;

                while (leftDays >= currentDaysInYear) {
                    leftDays -= currentDaysInYear;
                    currentYear++;
                    boolean leap = checkLeapYear(currentYear);
                    //checking leap year with 29-th of february


                    if (leap) {
                        currentDaysInYear = 366;
                    } else {
                        currentDaysInYear = 365;
                    }

                }

                // The Calendar starts from the current moment and gets only its day of year and
                // year replaced, so it keeps the current time of day.
                Calendar c = GregorianCalendar.getInstance();
                c.set(Calendar.DAY_OF_YEAR, leftDays + 1);
                c.set(Calendar.YEAR, currentYear);
                return c;
            } else {
                // Before the anchor, leftDays counts back from 31 December 1999, so anchor - 1
                // gives 0. The walk goes back one year at a time, starting with the 365 days of
                // 1999.
                leftDays = mNumberOf1January2000Item - mCurrentItem;
                leftDays--;
                int currentDaysInYear = 365;
                int currentYear = 1999;

                while (leftDays >= currentDaysInYear) {

                    leftDays -= currentDaysInYear;
                    currentYear--;
                    boolean leap = checkLeapYear(currentYear);

                    if (leap) {
                        currentDaysInYear = 366;
                    } else {
                        currentDaysInYear = 365;
                    }

                }
                // Turns the distance from the end of the year into a 1-based day of year; for
                // example, leftDays 0 in 1999 gives day 365.
                int leftDays2 = currentDaysInYear - leftDays;

                Calendar c = GregorianCalendar.getInstance();
                c.set(Calendar.DAY_OF_YEAR, leftDays2);
                c.set(Calendar.YEAR, currentYear);
                return c;
            }
        }
    }
}
