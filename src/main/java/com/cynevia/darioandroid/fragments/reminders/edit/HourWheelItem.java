/*
 * One item in an hour-picker wheel, showing an hour as "H:00", plus an AM/PM label when the wheel
 * is not in 24-hour mode. The constructor flags set the format and choose the side of the
 * separator that gets the text margin.
 */
package com.cynevia.darioandroid.fragments.reminders.edit;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.FontTextView;

public class HourWheelItem extends FrameLayout {

    private FontTextView mHourView;
    private FontTextView mAmPmView;
    private boolean mIs24hFormat;

    /**
     * isRight puts the text margin on the separator's right side; otherwise it goes on the left.
     */
    public HourWheelItem(Context context, boolean is24hFormat, boolean isRight) {
        super(context);

        mIs24hFormat = is24hFormat;
        init(isRight);
    }

    private void init(boolean isRightAligned) {
        inflate(getContext(), R.layout.hour_wheel_item_layout, this);

        mHourView = (FontTextView) findViewById(R.id.hour_text);
        mAmPmView = (FontTextView) findViewById(R.id.am_pm_text);

        if (mIs24hFormat) {
            mAmPmView.setVisibility(View.GONE);
        }

        LayoutParams lp = (LayoutParams) findViewById(R.id.separator).getLayoutParams();
        int n = (int) getResources().getDimension(R.dimen.reminder_fragment_sugar_profile_wheel_item_text_margin_left);

        if (isRightAligned) {
            lp.rightMargin = n;
        } else {
            lp.leftMargin = n;
        }
    }

    public void setHour(int hour) {
        // 12-hour clocks show 12 for midnight and noon
        int hour12 = hour % 12 == 0 ? 12 : hour % 12;
        // In 24-hour mode the raw hour is shown, so 13 gives "13:00"; otherwise 13 gives "1:00"
        // and 0 gives "12:00".
        String time = (new StringBuilder()).append(mIs24hFormat ? hour : hour12).append(":00").toString();
        mHourView.setText(time);

        if (!mIs24hFormat) {
            // Hours 12 to 23 are labelled PM and 0 to 11 AM, so 12 gives "12:00 PM".
            mAmPmView.setText(getResources().getString(hour > 11 ? R.string.pm : R.string.am));
        }
    }

    @Override
    public void setSelected(boolean selected) {
        if (!mIs24hFormat) {
            mAmPmView.setSelected(selected);
        }
    }
}
