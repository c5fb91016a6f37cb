/*
 * Shows a two-page "What's New" tour. Each page pairs localized title and message text with a
 * picture: the pictures go into a ViewPager, a bullet indicator marks the current page, and a text
 * switcher fades to the matching text. Selecting a page records the furthest page reached. Skip,
 * back and the toolbar home button all go through showMainActivity, which posts a close event with
 * the read and total page counts, finishes this activity and brings the tabbed main activity to
 * the front.
 */
package com.cynevia.darioandroid.whatsnew;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.crosslibtools.eventBus.DarioEventBus;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.StringUtils;
import com.cynevia.darioandroid.welcome.slides.views.SlideViewPagerIndicator;

import java.util.LinkedList;
import java.util.Map;

/**
 * This is the application's "What's New" activity.
 */

public class WhatsNewActivity extends AppCompatActivity {
    private SlideViewPagerIndicator pagerIndicator;

    /**
     * Parallel lists: index i of pageInfo holds the text for the page whose picture is at index i
     * of drawableIdsList.
     */
    private LinkedList<WhatsNewPageInfo> pageInfo = new LinkedList<>();
    private LinkedList<Integer> drawableIdsList = new LinkedList<>();
    /**
     * Highest page index selected so far. It stays 0 until the user swipes, so the first page
     * always counts as read.
     */
    private int lastReadPageIndex;
    private WhatsNewInfoSwitcher infoViewSwitcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.whats_new_activity);
        setupToolbar();

        DarioResources res = Dario.getRes();

        TextView skipButton = (TextView) findViewById(R.id.whats_new_skip_button);
        StringUtils.setUnderlinedText(skipButton, res.getString("WNSkipButton"));
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) { showMainActivity(); }
        });

        // Each entry ties a page's text to its picture so the two stay in step when they are split
        // into the parallel lists below.
        LinkedList<WhatsNewScreenEntry<WhatsNewPageInfo, Integer>> infoList = new LinkedList<>();
        infoList.addLast(new WhatsNewScreenEntry<>(new WhatsNewPageInfo(res.getString("WNBigItem0"), res.getString("WNSmallItem0")), R.drawable.whats_new_screen_0));
        infoList.addLast(new WhatsNewScreenEntry<>(new WhatsNewPageInfo(res.getString("WNBigItem1"), res.getString("WNSmallItem1")), R.drawable.whats_new_screen_1));

        for( WhatsNewScreenEntry<WhatsNewPageInfo, Integer> entrySet : infoList ) {
            pageInfo.addLast(entrySet.getKey());
            drawableIdsList.addLast(entrySet.getValue());
        }

        // The adapter takes a primitive array, so the boxed ids are unboxed here; with the two
        // entries above this gives {whats_new_screen_0, whats_new_screen_1}.
        int drawableIds[] = new int[drawableIdsList.size()];
        for( int i = 0; i != drawableIdsList.size(); ++i ) {
            drawableIds[i] = drawableIdsList.get(i);
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.whats_new_view_pager);
        pagerIndicator = (SlideViewPagerIndicator) findViewById(R.id.whats_new_page_indicator);

        pagerIndicator.initialize(drawableIds.length, R.drawable.main_bullets_selected, R.drawable.main_bullets_idle, getResources().getDimensionPixelSize(R.dimen.welcome_slide_indicator_items_margin));
        viewPager.setAdapter(new WhatsNewViewPagerAdapter(drawableIds));

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Math.max keeps the furthest page reached, so swiping from page 1 back to page 0
                // still leaves 1.
                lastReadPageIndex = Math.max(position, lastReadPageIndex);
                pagerIndicator.setItemSelected(position);
                // The switcher field is read when the callback fires, which is after onCreate has
                // assigned it below.
                infoViewSwitcher.setInfo(pageInfo.get(position));
            }
        });

        infoViewSwitcher = (WhatsNewInfoSwitcher) findViewById(R.id.whats_new_message_switcher);
        // The first page's text is set without animation because no page-change callback runs for
        // the page shown at start.
        infoViewSwitcher.setInfoInstantly(pageInfo.get(0));
    }

    @Override
    public void onBackPressed() { showMainActivity(); }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.whats_new_toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The up arrow is hidden, and the title goes into a TextView inside the toolbar layout
            // rather than the action bar's own title.
            actionBar.setDisplayHomeAsUpEnabled(false);
            TextView titleView = (TextView) findViewById(R.id.whats_new_toolbar_title);
            titleView.setText(Dario.getRes().getString("DarioMenuItemTitleWhatsNew"));
        }
    }

    private void showMainActivity() {
        // The read count is the index plus one: reaching index 1 of two pages posts (2, 2), and
        // never swiping posts (1, 2).
        DarioEventBus.getInstance().post(new WhatsNewCloseEvent(lastReadPageIndex+1, pageInfo.size()));
        finish();
        Intent intent = new Intent(this, TabDarioActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing TabDarioActivity in the task and removes
        // the activities above it, instead of starting a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home/up item is handled the same way as the skip button.
        if(android.R.id.home == item.getItemId()) {
            showMainActivity();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Minimal Map.Entry that pairs a fixed key with a replaceable value; setValue returns the
     * previous value.
     */
    final class WhatsNewScreenEntry<K, V> implements Map.Entry<K, V> {

        private final K key;

        private V value;

        public WhatsNewScreenEntry(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public V setValue(V value) {
            V old = this.value;
            this.value = value;
            return old;
        }
    }

}
