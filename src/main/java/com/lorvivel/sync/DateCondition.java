/*
 * Turns a date range into a short phrase: "whenever", "on X", "between X and Y", "starting X" or
 * "before Y". Dates use the locale's default date format. Which phrase is chosen depends on the
 * two DateUtils tests on start and end and on whether both fall on the same calendar day.
 */
package com.lorvivel.sync;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class DateCondition extends DateRangeCondition
{
  public DateCondition(JSONObject jsonData)
    throws JSONException
  {
    super(jsonData);
  }

  @Override
  public final String toString()
  {
    String toogleState;
    Date start = this.start;
    DateFormat dateFormat = DateFormat.getDateInstance();
    // When both DateUtils tests hold, the result is "whenever" before any null check or day
    // comparison.
    if ((DateUtils.isTimeAtOrBeforeOneDay(start)) && (DateUtils.isNearEndOfTime(this.end)))
      toogleState = "whenever";
    else
    {
      // Same day means equal YEAR and DAY_OF_YEAR in the default time zone and locale calendar; a
      // null start or end skips this test.
      boolean sameDay = false;
      if ((start != null) && (this.end != null))
      {
        Calendar calendarStart = Calendar.getInstance();
        Calendar calendarEnd = Calendar.getInstance();
        calendarStart.setTime(start);
        calendarEnd.setTime(this.end);
        boolean yearsEqual = calendarStart.get(Calendar.YEAR) == calendarEnd.get(Calendar.YEAR);
        boolean dayOfYearEquals = calendarStart.get(Calendar.DAY_OF_YEAR) == calendarEnd.get(Calendar.DAY_OF_YEAR);
        if ((yearsEqual) && (dayOfYearEquals))
            sameDay = true;
      }
      if (sameDay)
          toogleState = "on " + dateFormat.format(start);
      else
      {
        // The remaining branches depend on which DateUtils test holds. For example, if only the
        // end test holds, the result is "starting" plus the start date; if neither holds, it is
        // "between" with both dates.
        if ((!DateUtils.isTimeAtOrBeforeOneDay(start)) && (!DateUtils.isNearEndOfTime(this.end)))
          toogleState = "between " + dateFormat.format(start) + " and " + dateFormat.format(this.end);
        else if ((!DateUtils.isTimeAtOrBeforeOneDay(start)) && (DateUtils.isNearEndOfTime(this.end)))
          toogleState = "starting " + dateFormat.format(start);
        else if ((DateUtils.isTimeAtOrBeforeOneDay(start)) && (!DateUtils.isNearEndOfTime(this.end)))
          toogleState = "before " + dateFormat.format(this.end);
        else
          toogleState = "whenever";
      }
    }
    return toogleState;
  }

	public DateCondition() {
		super();
	}
}
