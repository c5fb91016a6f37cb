/*
 * Shows one title per slide in a TextSwitcher that animates between texts. The title list and the
 * current position can be set in either order, since each setter redraws using the stored value of
 * the other. A title is only switched when its text differs from the one already shown.
 */
package com.cynevia.darioandroid.welcome.slides.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.cynevia.darioandroid.R;

import java.util.List;
import java.util.Objects;

@Deprecated
public class WelcomeSlideTitleView extends LinearLayout {

    private TextSwitcher titleSwitcher;
    private List<String> slideTitles;
    private int currentPosition;
    private String currentText;

    public WelcomeSlideTitleView(Context context) {
        super(context);
        init(context);
    }

    public WelcomeSlideTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.setOrientation(LinearLayout.VERTICAL);

        inflate(context, R.layout.welcome_slide_title_layout, this);
        titleSwitcher = (TextSwitcher) findViewById(R.id.welcome_slide_title_text_switcher);
        // Gone children are skipped when measuring, so the size follows the shown title.
        titleSwitcher.setMeasureAllChildren(false);
        // The switcher calls this factory to create its two text views, each inflated from a
        // layout and centered horizontally.
        titleSwitcher.setFactory(() -> {
            TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.welcome_slide_title_text_view, titleSwitcher, false);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            return textView;
        });
        initAnimations(context);
    }

    private void initAnimations(Context context) {
        Animation in = AnimationUtils.loadAnimation(context, R.anim.welcome_screen_title_in);
        Animation out = AnimationUtils.loadAnimation(context, R.anim.welcome_screen_title_out);
        titleSwitcher.setInAnimation(in);
        titleSwitcher.setOutAnimation(out);
    }

    private void setTitleViewText(int position, TextSwitcher textSwitcher, List<String> titles) {
        // Does nothing until both the switcher and the titles exist, or when the position has no
        // title; a later setTitleTexts call fills it in.
        if (titles == null || textSwitcher == null || position >= titles.size()) {
            return;
        }
        String nextText = titles.get(position);
        // Skipping equal text avoids replaying the animation: with titles A, A, B, the title
        // animates only when moving from the second slide to the third.
        if (!Objects.equals(nextText, currentText)) {
            currentText = nextText;
            textSwitcher.setText(titles.get(position));
        }
    }

    public void showSlideMessageForPosition(int pos) {
        this.currentPosition = pos;
        setTitleViewText(currentPosition, titleSwitcher, slideTitles);
    }

    public void setTitleTexts(List<String> slideTitles) {
        this.slideTitles = slideTitles;
        showSlideMessageForPosition(currentPosition);
    }

}
