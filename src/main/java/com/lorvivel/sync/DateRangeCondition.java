/*
 * Stores a start and an end Date for range conditions. The JSON form reads "start" and "end"
 * strings in a date-time pattern with a numeric zone offset; the no-arg form spans the widest
 * possible range.
 */
package com.lorvivel.sync;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DateRangeCondition extends Condition
{
  protected Date start;
  protected Date end;
  
  public DateRangeCondition(JSONObject jsonData)
    throws JSONException
  {
    String startStr = jsonData.getString("start");
    String endStr = jsonData.getString("end");
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    try
    {
      // If start fails to parse, end is never parsed and both stay null; the exception is only
      // printed.
      start = sdf.parse(startStr);
      end = sdf.parse(endStr);
    }
    catch (ParseException e)
    {
      e.printStackTrace();
    }
  }

    public DateRangeCondition() {
        super();
        // Runs from the epoch to the largest Date a long can hold.
        start = new Date(0);
        end = new Date(Long.MAX_VALUE);
    }
}
