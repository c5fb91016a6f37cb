/*
 * Shows one of two titles, picked by a boolean state, in a TextSwitcher centred inside this frame,
 * with animations when the text changes. The attribute constructor reads an optional layout for
 * the text views and fade-in and fade-out animations, using built-in defaults when none are given.
 * setTexts stores both titles and redisplays the title for the stored state, while setStateText
 * shows the title for whatever state it is given. The switcher has no child views until
 * setTextViewLayoutResource installs a factory, so that has to happen before text is set or
 * enabled state is changed.
 */
package com.cynevia.darioandroid.fragments.registration.getstarted;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;

import com.cynevia.darioandroid.R;

public abstract class SwitchTextButton extends FrameLayout {

    protected CharSequence mTitleOn = "";
    protected CharSequence mTitleOff = "";
    protected TextSwitcher mTextSwitcher;
    protected boolean mState;

    public SwitchTextButton(Context context) {
        super(context);
        init(context);
    }

    public SwitchTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SwitchTextButton);
        int id = a.getResourceId(R.styleable.SwitchTextButton_inner_text_layout, 0);
        // A resource id of 0 means the attribute is absent, and then no factory is installed here.
        if (id > 0) {
            setTextViewLayoutResource(id);
        }

        // When the attributes are not set, the shared get-started fade animations are loaded
        // instead.
        int idIn = a.getResourceId(R.styleable.SwitchTextButton_animation_fade_in, R.anim.get_started_switcher_fade_in);
        int idOut = a.getResourceId(R.styleable.SwitchTextButton_animation_fade_out, R.anim.get_started_switcher_fade_out);

        // Both ids are already read, so the typed array can be released before the animations are
        // loaded.
        a.recycle();

        setTextSwitchAnimations(AnimationUtils.loadAnimation(context, idIn), AnimationUtils.loadAnimation(context, idOut));
    }

    private void init(Context context) {
        mTextSwitcher = new TextSwitcher(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;

        addView(mTextSwitcher, lp);
    }

    public void setTextViewLayoutResource(final int id) {
        // ViewSwitcher calls the factory twice right away to build the current and next views, and
        // each one is inflated from the given layout without a parent.
        mTextSwitcher.setFactory(() -> SwitchTextButton.this.inflate(SwitchTextButton.this.getContext(), id, null));
    }

    public void setTextSwitchAnimations(Animation fadeIn, Animation fadeOut) {
        mTextSwitcher.setInAnimation(fadeIn);
        mTextSwitcher.setOutAnimation(fadeOut);
    }

    public void setTexts(CharSequence on, CharSequence off) {
        mTitleOn = on;
        mTitleOff = off;
        // Uses the stored mState, so titles set after setInitialState show the matching title at
        // once.
        setStateText(mState);
    }

    public void setStateText(boolean state) {
        mTextSwitcher.setText((state) ? mTitleOn : mTitleOff);
    }

    /**
     * Only records the state; the shown text changes on the next setTexts call.
     */
    public void setInitialState(boolean state) {
        mState = state;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Both switcher children follow the frame, so the next text shown keeps the same enabled
        // look.
        mTextSwitcher.getCurrentView().setEnabled(enabled);
        mTextSwitcher.getNextView().setEnabled(enabled);
    }
}
