package com.cynevia.darioandroid.usage_reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cynevia.darioandroid.LoggedInUser;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.database.event.DarioEventFactory;
import com.cynevia.darioandroid.database.event.HypoContactArrayPerson;
import com.cynevia.darioandroid.database.event.HypoContactPerson;
import com.cynevia.darioandroid.usage_reminders.model.UsageReminderModelConsts;
import com.cynevia.darioandroid.utils.FileUtils;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.Collections;

/**
 * Usage reminders: the rules the app keeps in its cache ("usage_reminders", as a
 * localization update stores them) and their state ("reminder_state_file"). An in-app rule of the
 * main screen asks a user without hypo contacts to add them, and counts itself shown.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageReminderJobTest {

    private static final String RULES = "[{\"popup_type\":\"inapp\",\"screen\":\"Main_screen\",\"view_name\":\"hypo_contacts\","
            + "\"times\":[1],\"trigger\":{\"type\":\"LOGIC\",\"param\":\"has_measurement\"},"
            + "\"clean\":{\"type\":\"LOGIC\",\"param\":\"static_data\",\"arg1\":\"ahcp\"},"
            + "\"meta_data\":{\"msg_key\":\"TTAhcpUsageReminder\",\"json\":\"{\\\"subject\\\":\\\"TTAhcpUsageReminderTitle\\\","
            + "\\\"text\\\":\\\"TTAhcpUsageReminder\\\",\\\"link_text\\\":\\\"TTAhcpUsageReminderButton\\\","
            + "\\\"link\\\":\\\"lsi-dario://main/real_time_alerts\\\"}\"}}]";

    private static final String TOOLTIP_RULES = "[{\"popup_type\":\"tooltip\",\"screen\":\"Main_screen\",\"view_name\":\"header_share_button\","
            + "\"times\":[1,2],\"trigger\":{\"type\":\"UI\",\"param\":\"show\"},\"clean\":{\"type\":\"UI\",\"param\":\"click\"},"
            + "\"meta_data\":{\"msg_key\":\"TTMainScreenShareUsageReminder\"}}]";

    private LoggedInUser user;

    @Before
    public void setUp() throws Exception {
        user = new LoggedInUser();
        Files.write(FileUtils.getFileFromCacheDir(UsageReminderModelConsts.REMINDER_LIST_FILE_NAME).toPath(),
                RULES.getBytes(StandardCharsets.UTF_8));
        FileUtils.getFileFromCacheDir(UsageReminderModelConsts.REMINDER_STATE_FILE_NAME).delete();
    }

    @After
    public void tearDown() {
        user.stop();
    }

    /** The state file as it stands; one the app's thread is rewriting (deleted, not yet written) reads as empty. */
    private static String state() throws Exception {
        try {
            return new String(Files.readAllBytes(FileUtils.getFileFromCacheDir(
                    UsageReminderModelConsts.REMINDER_STATE_FILE_NAME).toPath()), StandardCharsets.UTF_8);
        } catch (NoSuchFileException notYetWritten) {
            return "";
        }
    }

    /** Waits until the app's thread has written a state that holds the text. */
    private static void waitForState(String text) throws InterruptedException {
        LoggedInUser.waitFor(() -> {
            try {
                return state().contains(text);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void aUserWithoutHypoContactsIsRemindedOnceOnTheMainScreen() throws Exception {
        TabDarioActivity main = user.openMain();

        LoggedInUser.waitFor(() -> {
            TextView title = main.findViewById(R.id.in_app_popup_title);
            return title != null && title.isShown();
        });
        assertEquals("Ahcp usage reminder", ((TextView) main.findViewById(R.id.in_app_popup_title)).getText().toString());
        assertEquals("Ahcp usage reminder", ((TextView) main.findViewById(R.id.in_app_popup_message)).getText().toString());
        waitForState("\"timesToShow\":[]");
        waitForState("\"showed\":true");
    }

    @Test
    public void aUserWithHypoContactsIsNotRemindedAndTheRuleIsCleared() throws Exception {
        DarioEventFactory.setStaticDataChangeEvent("ahcp", new Gson().toJson(new HypoContactArrayPerson(
                Collections.singletonList(new HypoContactPerson("Ann", "5550123")))), null, null);
        TabDarioActivity main = user.openMain();

        waitForState("\"timesToShow\":[]");
        LoggedInUser.idle();
        TextView title = main.findViewById(R.id.in_app_popup_title);
        assertFalse(title != null && title.isShown());
    }

    /** A tooltip rule names its element by the anchor name its layout gives the view. */
    @Test
    public void aTooltipShowsUnderTheShareButtonUntilItIsClicked() throws Exception {
        Files.write(FileUtils.getFileFromCacheDir(UsageReminderModelConsts.REMINDER_LIST_FILE_NAME).toPath(),
                TOOLTIP_RULES.getBytes(StandardCharsets.UTF_8));
        TabDarioActivity main = user.openMain();

        LoggedInUser.waitFor(() -> tooltip() != null && tooltip().isShowing());
        View tip = tooltip().getContentView();
        assertEquals("Main screen share usage reminder", ((TextView) tip.findViewById(R.id.tool_tip_text_dario)).getText().toString());
        View share = main.findViewById(R.id.header_share_button);
        int[] anchor = new int[2];
        share.getLocationOnScreen(anchor);
        int[] root = new int[2];
        share.getRootView().getLocationOnScreen(root);
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) tip.getRootView().getLayoutParams();
        // centred below the button, as the view's gravity (bottom) puts it
        assertEquals(anchor[1] - root[1] + share.getHeight(), at.y);
        assertEquals(anchor[0] - root[0] + share.getWidth() / 2, at.x + tip.getWidth() / 2, 1);
        waitForState("\"timesToShow\":[2]");

        LoggedInUser.tap(share);
        waitForState("\"timesToShow\":[]");
    }

    private static PopupWindow tooltip() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
