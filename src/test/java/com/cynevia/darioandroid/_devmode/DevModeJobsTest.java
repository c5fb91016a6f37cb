package com.cynevia.darioandroid._devmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.LoggedInUser;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.StartTest;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid._devmode.graph.GraphSignalFragment;
import com.cynevia.darioandroid.custom.waveform.WaveformView;
import com.cynevia.darioandroid.slidingpane.menu.PanelMenuItem;
import com.cynevia.darioandroid.slidingpane.menu.PanelMenuItemDev;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

/**
 * The dev build: its menu opens the dev options, whose options are saved by their
 * Save buttons, and the signal graph, which draws the meter's audio.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Dario.class, qualifiers = "w360dp-h800dp")
public class DevModeJobsTest {

    private LoggedInUser user;
    private TabDarioActivity main;

    /** The dev build: the setting that the README's dev start command gives, read as the app starts. */
    @BeforeClass
    public static void devBuild() {
        System.setProperty("dario.environment", "DEV");
    }

    @AfterClass
    public static void productionBuild() {
        System.clearProperty("dario.environment");
    }

    @Before
    public void setUp() throws Exception {
        user = new LoggedInUser();
        main = user.openMain();
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        user.stop();
    }

    /** Opens the side menu, the dev group in it and the screen of the group's item with that tag. */
    private void openFromTheDevMenu(String screen) throws ReflectiveOperationException {
        LoggedInUser.tap(main.findViewById(R.id.menu_button));
        StartTest.frames(main);
        ListView menu = main.findViewById(R.id.left_drawer_list);
        // the dev group is the last: scrolled to as a finger scrolls the menu
        menu.smoothScrollToPosition(menu.getCount() - 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (int i = 0; i < menu.getChildCount(); i++) {
            int position = menu.getFirstVisiblePosition() + i;
            if (menu.getItemAtPosition(position) instanceof PanelMenuItemDev
                    && !((PanelMenuItem) menu.getItemAtPosition(position)).isOpen()) {
                LoggedInUser.tap(menu.getChildAt(i));
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            }
        }
        LoggedInUser.tap(StartTest.withTag(menu, screen));
        StartTest.frames(main);
    }

    @Test
    public void aDevOptionIsChangedAndSavedByItsSaveButton() throws Exception {
        openFromTheDevMenu(DevOptionsFragment.TAG);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(DevOptionsFragment.TAG).isVisible());
        View techMode = main.findViewById(R.id.dev_setting_tech_mode);
        EditText value = techMode.findViewById(R.id.dev_setting_edit_text);
        LoggedInUser.type(value, "7");
        LoggedInUser.tap(techMode.findViewById(R.id.dev_setting_save));
        // tech mode goes up to 2: a higher one is saved as 2
        assertEquals(2, (int) Dario.getGlobalSettings().getTechModeSetting().getValue());
        assertEquals("2", value.getText().toString());
    }

    @Test
    public void theDevMenuOpensTheGraphOfTheMetersAudio() throws Exception {
        openFromTheDevMenu(GraphSignalFragment.TAG);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(GraphSignalFragment.TAG).isVisible());
        // the meter in the jack, its microphone line heard as a tone
        // (arrays are equal only to themselves: the set holds the very buffers, weakly)
        Set<short[]> heard = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audio, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    audio[offset + i] = (short) (i % 20 < 10 ? 8000 : -8000);
                }
                heard.add(audio);
                return size;
            }
        });
        user.dario.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        LoggedInUser.tap(main.findViewById(R.id.GraphActivationSwitcher));

        WaveformView graph = main.findViewById(R.id.waveformView);
        java.lang.reflect.Field samples = WaveformView.class.getDeclaredField("mSamples");
        samples.setAccessible(true);
        LoggedInUser.waitFor(() -> {
            try {
                return samples.get(graph) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // the very buffers the meter's audio input read
        Object drawn = samples.get(graph);
        assertTrue(heard.contains(drawn));
    }
}
