/*
 * Checks on a background thread whether an insulin amount is larger than the recent average.
 * start(value) runs the task on the shared thread pool. doInBackground averages the insulineUnits
 * column of insulin-intake events fetched with a bound of seven days before the end of today, then
 * compares the value against that average times 1.2. Every early exit returns null, and
 * onPostExecute turns null into a default ResultHolder before handing it to the subclass's
 * onResult on the main thread.
 */
package com.cynevia.darioandroid.fragments.insulin;

import android.database.Cursor;
import android.os.AsyncTask;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventType;
import com.cynevia.darioandroid.utils.PeriodUtils;

import java.util.Calendar;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class InsulinAdequateCheckTask extends AsyncTask<Float, Void, ResultHolder> {

    private static final int DAYS_INTERVAL = 7;
    private static final float ADEQUATE_RATIO = 1.2f;

    @Override
    protected ResultHolder doInBackground(Float... params) {

        if (params == null || params.length == 0 || params[0] == null){
            return null;
        }

        float currentValue = params[0];

        DBAdapter adapter = DBAdapter.getInstanceForStatistics(Dario.getInstance());

        if (adapter == null){
            return null;
        }

        SQLiteDatabase dbo = adapter.getDBO();
        if (dbo == null){
            return null;
        }

        // The end of today moved back seven days: on the 10th this is the end of the 3rd.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(PeriodUtils.getEndOfDay(calendar.getTime()));
        calendar.add(Calendar.DAY_OF_MONTH, -DAYS_INTERVAL);
        long timestamp = calendar.getTimeInMillis();

        Cursor cursor = adapter.getCursorByType(
                dbo,
                new DarioEventType[]{DarioEventType.INSULIN_INTAKE},
                null, timestamp);

        if (cursor == null){
            return null;
        }

        float result = 0;
        int count = 0;

        try {

            int columnIndex = cursor.getColumnIndex("insulineUnits");

            while(cursor.moveToNext()) {

                result += cursor.getFloat(columnIndex);

                count++;
            }

        }catch (Exception e){}
        finally {
            // The cursor and the database are closed whether the loop finished or threw.
            cursor.close();
            adapter.closeDBO();
        }

        // With no events there is no average, and this also avoids dividing by zero.
        if (count == 0){
            return null;
        }

        float averageResult = result / count;

        boolean isInadequate = isValueInadequate(currentValue, averageResult);

        return new ResultHolder(isInadequate, averageResult, count);
    }

    private boolean isValueInadequate(float currentValue, float averageValue){
        // The comparison is strict: with an average of 10 the limit is 12, so 12 is adequate and
        // 12.1 is inadequate.
        return currentValue > averageValue * ADEQUATE_RATIO;
    }

    @Override
    protected void onPostExecute(ResultHolder result) {
        if (result == null){
            // The default holder reports adequate, with a null average and zero events.
            result = new ResultHolder();
        }

        onResult(result);
    }

    public abstract void onResult(ResultHolder result);

    public void start(float value){
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, value);
    }
}
