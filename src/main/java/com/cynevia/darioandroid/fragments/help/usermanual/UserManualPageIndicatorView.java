/*
 * Text view that shows the PDF's current page and page count, formatted from a string resource,
 * and can be shown or faded out. It starts invisible with mIsHiding set to true, and that flag
 * makes repeated show or hide calls do nothing.
 */
package com.cynevia.darioandroid.fragments.help.usermanual;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.cynevia.darioandroid.R;

public class UserManualPageIndicatorView extends AppCompatTextView {
    private int mCurrentPage;
    private int mPagesCount;
    private boolean mIsHiding = true;

    public UserManualPageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setGravity(Gravity.CENTER);
        setVisibility(View.INVISIBLE);
    }

    public void setPagesCount(int pagesCount) {
        mPagesCount = pagesCount;
        // Reformats with the stored page so the text reflects the new total.
        setCurrentPage(mCurrentPage);
    }

    public void setCurrentPage(int page) {
        mCurrentPage = page;
        setText(String.format(getResources().getString(R.string.pdf_pages_indicator_string), mCurrentPage, mPagesCount));
    }

    public void show() {
        if (mIsHiding) {
            setVisibility(View.VISIBLE);
            // Cancels any fade-out left over from hide so it doesn't keep running on the now
            // visible view.
            clearAnimation();
            mIsHiding = false;
        }
    }

    public void hide() {
        if (!mIsHiding) {
            setVisibility(View.INVISIBLE);
            Animation fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.pdf_page_indicator_fade_out);
            startAnimation(fadeOutAnimation);
            mIsHiding = true;
        }
    }
}
