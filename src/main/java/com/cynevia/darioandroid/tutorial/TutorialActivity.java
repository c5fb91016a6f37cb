/*
 * Runs a seven-page tutorial made of a ViewPager of full-screen images under three text panels
 * (start, numbered step and finish), which are swapped by fading as pages change. onCreate binds
 * the widgets, then applyLocalization sets the localized texts and fills titleMessageKeys, and
 * only then are the adapter and page listener installed. The listener sends position 0 to
 * showStartPage, the last position to showFinishPage, and every other position to showTutorialPage
 * with a zero-based step index. Skip, tap-here, close and back all leave through showMainActivity,
 * which finishes this activity and opens TabDarioActivity.
 */
package com.cynevia.darioandroid.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.fragments.help.guideme.GuideMeFragment;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioAnimationUtils;
import com.cynevia.darioandroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TutorialActivity extends AppCompatActivity
{
    //widgets
    private TextView skipButton;

    private ViewPager viewPager;

    //start screen widgets
    private View startTutorialView;
    private TextView startHelloTextView;
    private TextView startMessageTextView;
    private TextView startContinueTextView;

    //main tutorial page view
    private View tutorialView;
    private TextView numberTextView;
    private TextView messageTextView;
    private TextView dongleEdgeTextView;

    //finish tutorial view
    private View finishTutorialView;
    private TextView finishTitleTextView;
    private TextView finishTapTextView;
    private TextView closeButton;

    public static final String SHOW_TUTORIAL_KEY = "show_tutorial";

    /**
     * One start page, five numbered steps and one finish page. This must equal the seven drawables
     * given to the adapter and match the five titleMessageKeys entries, because onPageSelected
     * treats position pagesCount - 1 (6) as the finish page and every position between as a step.
     */
    private final int pagesCount = 1 + 5 + 1;

    //localized resources
    private DarioResources res = Dario.getRes();
    /**
     * Each pair holds a step number shown as is and a resource key resolved through res only when
     * the page is shown; list index i serves pager position i + 1.
     */
    private List<Pair<String/*number*/, String/*message*/>> titleMessageKeys = new ArrayList<>(5);

    /**
     * Passed as the duration to every changeViewVisibilityState call, so all panel and button
     * fades use the same timing.
     */
    private final int alphaEffectDuration = 150;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tutorial_activity);

        //init start tutorial view
        startTutorialView = findViewById(R.id.tutorial_view_start);
        startHelloTextView = (TextView) startTutorialView.findViewById(R.id.tutorial_0_hello_text);
        startMessageTextView = (TextView) startTutorialView.findViewById(R.id.tutorial_0_measurement_together_text);
        startContinueTextView = (TextView) startTutorialView.findViewById(R.id.tutorial_0_fap_to_continue_text);
        startContinueTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Jumps to the first numbered step; the page listener then hides the start panel
                // and fills the step texts.
                viewPager.setCurrentItem(1);
            }
        });

        //init tutorial view
        tutorialView = findViewById(R.id.tutorial_view);
        numberTextView = (TextView) tutorialView.findViewById(R.id.tutorial_title_number);
        messageTextView = (TextView) tutorialView.findViewById(R.id.tutorial_title_text);

        // Found in the whole layout rather than inside tutorialView, and its visibility is driven
        // separately by showTutorialPage.
        dongleEdgeTextView = (TextView) findViewById(R.id.tutorial_dongle_golder_edge_text);

        skipButton = (TextView) findViewById(R.id.tutorial_skip_button);
        skipButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The bundle is empty, so no extras reach TabDarioActivity and skipping behaves
                // the same as close.
                Bundle bundle = new Bundle();
                showMainActivity(bundle);
            }
        });

        //init finish view
        finishTutorialView = findViewById(R.id.tutorial_view_finish);
        finishTitleTextView = (TextView) finishTutorialView.findViewById(R.id.tutorial_finish_title);
        finishTapTextView = (TextView) finishTutorialView.findViewById(R.id.tutorial_finish_tap_here_text);
        finishTapTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Bundle bundle = new Bundle();
                // Only this exit passes true under GuideMeFragment.TAG as an extra to
                // TabDarioActivity.
                bundle.putBoolean(GuideMeFragment.TAG, true);
                showMainActivity(bundle);
            }
        });
        closeButton = (TextView) finishTutorialView.findViewById(R.id.tutorial_close_button);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Calls the overload with null, so no extras are attached to the intent.
                showMainActivity();
            }
        });

        //localize strings
        applyLocalization();

        // view pagers
        viewPager = (ViewPager) findViewById(R.id.tutorial_view_pager);
        // One drawable per pager position, in order; their count must equal pagesCount, or the
        // listener's position mapping no longer lines up with the images.
        TutorialViewPagerAdapter tutorialViewPagerAdapter = new TutorialViewPagerAdapter(
                new int[]
                {
                        R.drawable.tutorials_0,
                        R.drawable.tutorials_1,
                        R.drawable.tutorials_2,
                        R.drawable.tutorials_3,
                        R.drawable.tutorials_4,
                        R.drawable.tutorials_5,
                        R.drawable.tutorials_6,
                });

        viewPager.setAdapter(tutorialViewPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                // Example: position 3 calls showTutorialPage(2), which reads titleMessageKeys
                // index 2 and shows "3" with the text for TCSmallTextItem3; position 6 is the
                // finish page.
                if (position == 0)
                {
                    // start page
                    showStartPage();
                }
                else if (position == pagesCount - 1)
                {
                    // finish page
                    showFinishPage();
                }
                else
                {
                    // regular tutorial page
                    showTutorialPage(position - 1);
                }
            }
        });
    }

    /**
     * Only the start panel is faded in, and the skip button stays available.
     */
    private void showStartPage()
    {
        DarioAnimationUtils.changeViewVisibilityState(startTutorialView, true, alphaEffectDuration);
        DarioAnimationUtils.changeViewVisibilityState(tutorialView, false, alphaEffectDuration);
        DarioAnimationUtils.changeViewVisibilityState(finishTutorialView, false, alphaEffectDuration);

        DarioAnimationUtils.changeViewVisibilityState(skipButton, true, alphaEffectDuration);
    }

    /**
     * pageIndex runs from 0 to 4; any other value makes titleMessageKeys.get throw
     * IndexOutOfBoundsException.
     */
    private void showTutorialPage(int pageIndex)
    {
        Pair<String, String> numberMessage = titleMessageKeys.get(pageIndex);
        numberTextView.setText(numberMessage.first);
        messageTextView.setText(res.getString(numberMessage.second));

        // second page uses this
        if (pageIndex == 1)
        {
            // pageIndex 1 is pager position 2, the step numbered "2"; every other step hides the
            // label, so it does not stay visible after paging away.
            DarioAnimationUtils.changeViewVisibilityState(dongleEdgeTextView, true, alphaEffectDuration);
        }
        else
        {
            // other pages does not use this text view
            DarioAnimationUtils.changeViewVisibilityState(dongleEdgeTextView, false, alphaEffectDuration);
        }

        DarioAnimationUtils.changeViewVisibilityState(startTutorialView, false, alphaEffectDuration);
        DarioAnimationUtils.changeViewVisibilityState(tutorialView, true, alphaEffectDuration);
        DarioAnimationUtils.changeViewVisibilityState(finishTutorialView, false, alphaEffectDuration);

        DarioAnimationUtils.changeViewVisibilityState(skipButton, true, alphaEffectDuration);
    }

    /**
     * The skip button is faded out here, leaving tap-here and close as the ways out of the last
     * page.
     */
    private void showFinishPage()
    {
        DarioAnimationUtils.changeViewVisibilityState(startTutorialView, false, alphaEffectDuration);
        DarioAnimationUtils.changeViewVisibilityState(tutorialView, false, alphaEffectDuration);
        DarioAnimationUtils.changeViewVisibilityState(finishTutorialView, true, alphaEffectDuration);

        DarioAnimationUtils.changeViewVisibilityState(skipButton, false, alphaEffectDuration);
    }

    private void showMainActivity()
    {
        showMainActivity(null);
    }

    /**
     * finish() removes the tutorial from the back stack. CLEAR_TOP together with SINGLE_TOP makes
     * an existing TabDarioActivity in the task receive this intent instead of a new instance being
     * stacked, and any activities above it are cleared.
     */
    private void showMainActivity(Bundle bundle)
    {
        finish();

        Intent intent = new Intent(TutorialActivity.this, TabDarioActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (bundle != null)
        {
            intent.putExtras(bundle);
        }

        startActivity(intent);
    }

    @Override
    public void onBackPressed()
    {
        // Back leaves the tutorial for the main screen from any page instead of returning to the
        // previous page.
        showMainActivity();
    }

    /**
     * Every text is looked up by key in res. The skip, tap-here and close labels are set
     * underlined through StringUtils, and the others are set as plain text. It must run before
     * paging starts, because showTutorialPage reads the titleMessageKeys list filled at the end.
     */
    private void applyLocalization()
    {
        // skip button
        StringUtils.setUnderlinedText(skipButton, res.getString("TCSkipButton"));

        // start view
        startHelloTextView.setText(res.getString("TCBigTextItem0"));
        startMessageTextView.setText(res.getString("TCSmallTextItem0"));
        startContinueTextView.setText(res.getString("TCTapToContinue"));

        // finish view
        finishTitleTextView.setText(res.getString("TCSmallTextItem6"));
        StringUtils.setUnderlinedText(finishTapTextView, res.getString("TCTapHereButton"));
        StringUtils.setUnderlinedText(closeButton, res.getString("TCCloseButton"));

        // tutorial view
        dongleEdgeTextView.setText(res.getString("TCTestStripLabel")); // for second page

        // regular tutorial pages
        titleMessageKeys.add(new Pair<>("1", "TCSmallTextItem1"));
        // Order matters: the list index equals pageIndex, which is the pager position minus one.
        titleMessageKeys.add(new Pair<>("2", "TCSmallTextItem2"));
        titleMessageKeys.add(new Pair<>("3", "TCSmallTextItem3"));
        titleMessageKeys.add(new Pair<>("4", "TCSmallTextItem4"));
        titleMessageKeys.add(new Pair<>("5", "TCSmallTextItem5"));
    }
}
