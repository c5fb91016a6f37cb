package com.cynevia.darioandroid.fragments.logbook;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.LoggedInUser;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventFactory;
import com.cynevia.darioandroid.database.event.DarioTransactionEventEntity;
import com.cynevia.darioandroid.database.event.MealReference;
import com.cynevia.darioandroid.fragments.logbook.list.listview.LogbookTransactionView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The logbook: the saved entries are listed, and one can be deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Dario.class, qualifiers = "w360dp-h800dp")
public class LogbookJobsTest {

    private LoggedInUser user;
    private TabDarioActivity main;
    private DBAdapter db;

    @Before
    public void setUp() throws Exception {
        user = new LoggedInUser();
        db = DBAdapter.getInstance(user.dario);
        // an entry as the data entry screen saves it: a transaction with its reading
        long now = System.currentTimeMillis();
        DarioTransactionEventEntity entry = new DarioTransactionEventEntity();
        entry.addTransactionEvent(DarioEventFactory.getNewDarioTransactionEvent(null, null, "", "lunch", now, null));
        entry.addGlucoseMeasurementEvent(DarioEventFactory.getNewGlucouseMeasurementEvent(
                7.5f, MealReference.BEFORE.toString(), null, "", null, now));
        db.addTransactionEventsSet(entry);
        main = user.openMain();
    }

    @After
    public void tearDown() {
        user.stop();
    }

    public static LogbookTransactionView row(View view) {
        if (view instanceof LogbookTransactionView) {
            return (LogbookTransactionView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                LogbookTransactionView found = row(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private LogbookTransactionView openLogbook() throws Exception {
        main.switchMenuFragment(LogbookFragment.TAG, false);
        LoggedInUser.waitFor(() -> row(main.findViewById(R.id.log_list)) != null);
        return row(main.findViewById(R.id.log_list));
    }

    /** A drag to the right that pulls the row's edit and delete buttons out from its left edge. */
    public static void pullOutButtons(LogbookTransactionView row) {
        View events = row.findViewById(R.id.log_list_item);
        float y = events.getTop() + events.getHeight() / 2f;
        float to = 10 + row.findViewById(R.id.left_section).getWidth();
        long now = SystemClock.uptimeMillis();
        LoggedInUser.reach(row).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, to, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, to, y, 0));
    }

    @Test
    public void theListShowsTheEntryAndDeletingItRemovesIt() throws Exception {
        LogbookTransactionView row = openLogbook();
        // the reading, stored in mmol/L, in the user's mg/dL with its meal reference
        assertEquals("135", ((TextView) row.findViewById(R.id.event_value_label)).getText().toString());
        assertEquals("Pre meal", ((TextView) row.findViewById(R.id.event_details_lable)).getText().toString());

        pullOutButtons(row);
        LoggedInUser.tap(row.findViewById(R.id.loglist_delete_event_button));
        LoggedInUser.idle();
        LoggedInUser.tap(main.findViewById(R.id.alert_popup_ok_button));
        LoggedInUser.idle();

        assertEquals(0, db.getTransactionEventEntities(10L).size());
    }

    @Test
    public void aFingerOnThePulledOutDeleteButtonDeletesTheEntry() throws Exception {
        LogbookTransactionView row = openLogbook();
        pullOutButtons(row);
        // the button lies over the reading's cell; a finger's touch goes through the row to it
        android.graphics.Rect delete = new android.graphics.Rect();
        LoggedInUser.reach(row.findViewById(R.id.loglist_delete_event_button)).getGlobalVisibleRect(delete);
        View window = main.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, delete.exactCenterX(), delete.exactCenterY(), 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, delete.exactCenterX(), delete.exactCenterY(), 0));
        LoggedInUser.idle();
        LoggedInUser.tap(main.findViewById(R.id.alert_popup_ok_button));
        LoggedInUser.idle();

        assertEquals(0, db.getTransactionEventEntities(10L).size());
    }
}
