package com.lorvivel.android.object.subscriptioncondition;

import com.lorvivel.sync.DateRangeCondition;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A subscription condition over days of the week: from the start's weekday to the end's.
 */
public final class SubscriptionConditionDay extends DateRangeCondition {

    public SubscriptionConditionDay(JSONObject json) throws JSONException {
        super(json);
    }

    /**
     * "on Monday" for a single day, "from Monday to Friday" for a range, "" without both bounds.
     */
    @Override
    public String toString() {
        if (start == null || end == null) {
            return "";
        }
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
        String startDay = dayFormat.format(start);
        String endDay = dayFormat.format(end);
        return startDay.equals(endDay) ? "on " + startDay : "from " + startDay + " to " + endDay;
    }
}
