/*
 * Compound view holding a "contact us" label and a collapsible content area with email and phone
 * rows. Tapping the label fades the content in or out and informs a visibility listener. In the
 * USA region with a USA listener set, the tap is forwarded to that listener instead, and the
 * content starts hidden. Tapping a row passes its current text to the matching
 * ContactClickListener and posts a ContactUsActionEvent on the app event bus. The host sets texts,
 * row visibility and listeners after construction.
 */
package com.cynevia.darioandroid.fragments.help.support;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.crosslibtools.eventBus.DarioEventBus;
import com.cynevia.darioandroid.fragments.help.support.eventBusEvents.ContactUsActionEvent;
import com.cynevia.darioandroid.utils.DarioAnimationUtils;
import com.cynevia.darioandroid.utils.disabler.ToolDisableController;

public class SupportContactUsView extends FrameLayout {

	public interface ContactClickListener {
		void onClick(String contactString);
	}

	public interface ContentVisibilityStateChangeListener {
		void onVisibilityChange(boolean isVisible);
	}

	/**
	 * True while a fade runs; toggle requests made meanwhile are dropped.
	 */
	private boolean mIsAnimating;

	private ContentVisibilityStateChangeListener mVisibilityChangeListener;
	/**
	 * Consulted only in the USA region; when it is null there, the label falls back to toggling
	 * the content.
	 */
	private android.view.View.OnClickListener mContactUsUsaClickListener;

	private View mContentView;

	private View mEmailView;
	private TextView mEmailTextView;

	private View mPhoneView;
	private TextView mPhoneTextView;

	private View mSeparator;
	private TextView mContactUsTextView;

	public SupportContactUsView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public SupportContactUsView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context ctx)
	{
		// Inflates the layout into this FrameLayout, so the views found below are children of this
		// view.
		inflate(ctx, R.layout.support_contact_us_screen, this);
		mContentView = findViewById(R.id.support_contact_us_content);

		mEmailView = mContentView.findViewById(R.id.support_contact_us_email_view);
		mEmailTextView = (TextView) mEmailView.findViewById(R.id.support_contact_us_email_text);

		mPhoneView = mContentView.findViewById(R.id.support_contact_us_phone_view);
		mPhoneTextView = (TextView) mPhoneView.findViewById(R.id.support_contact_us_phone_text);

		mSeparator = mContentView.findViewById(R.id.support_contact_us_separator);
		// The label is searched in the whole view, not inside the content, so it stays tappable
		// when the content is GONE.
		mContactUsTextView = (TextView) findViewById(R.id.support_contact_us_label);

		// UnderLine for clickable TextViews
		addUnderlinePaintEffect(mEmailTextView);
		addUnderlinePaintEffect(mPhoneTextView);
		addUnderlinePaintEffect(mContactUsTextView);

		mContactUsTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if (ToolDisableController.isUsaRegion() && mContactUsUsaClickListener != null)
				{
					mContactUsUsaClickListener.onClick(v);
				} else
				{
					changeContentVisibilityState();
				}
			}
		});
		// In the USA region the content starts collapsed.
		if (ToolDisableController.isUsaRegion())
		{
			hide();
		}
	}

	private void addUnderlinePaintEffect(TextView tv)
	{
		// ORing keeps the existing paint flags while adding the underline.
		tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}

	private void changeContentVisibilityState()
	{
		if (mIsAnimating)
		{
			return;
		}

		// The current visibility picks the direction: a visible view fades from 1 to 0, otherwise
		// from 0 to 1.
		final boolean viewIsVisible = mContentView.getVisibility() == VISIBLE;

		AlphaAnimation alphaAnimation;
		if (viewIsVisible)
		{
			alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		} else
		{
			alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		}
		// Fill-after keeps the end alpha, so a faded-out view stays transparent until it is set
		// GONE.
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setDuration(getResources().getInteger(R.integer.welcome_contact_us_translate_duration));
		alphaAnimation.setAnimationListener(new DarioAnimationUtils.AnimationListenerForLazy()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				mIsAnimating = true;
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				mIsAnimating = false;
				// The view is set GONE only after the fade-out ends; doing it earlier would cut
				// the animation off.
				if (viewIsVisible)
				{
					mContentView.setVisibility(GONE);
				}
			}
		});

		// A hidden view must be VISIBLE before the fade-in starts, or nothing would be drawn.
		if (!viewIsVisible)
		{
			mContentView.setVisibility(VISIBLE);
		}

		// The listener learns the new state immediately, before the animation finishes.
		if (mVisibilityChangeListener != null)
		{
			mVisibilityChangeListener.onVisibilityChange(!viewIsVisible);
		}

		mContentView.startAnimation(alphaAnimation);
	}

	public void setContactUsLabel(String label)
	{
		mContactUsTextView.setText(label);
	}

	public void setContactEmail(String email)
	{
		mEmailTextView.setText(email);
	}

	public void setContactPhone(String phone)
	{
		mPhoneTextView.setText(phone);
	}

	/**
	 * The separator appears only when both rows show; for example, email on and phone off gives a
	 * GONE separator.
	 */
	public void setContactSectionsVisibilityState(boolean isEmailVisible, boolean isPhoneVisible)
	{
		mEmailView.setVisibility(getVisibility(isEmailVisible));
		mPhoneView.setVisibility(getVisibility(isPhoneVisible));
		mSeparator.setVisibility(getVisibility(isEmailVisible && isPhoneVisible));
	}

	private int getVisibility(boolean isVisible)
	{
		return isVisible ? VISIBLE : GONE;
	}

	public void setEmailClickListener(final ContactClickListener emailClickListener)
	{
		mEmailView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// With a null listener the tap does nothing and no event is posted; the event goes
				// out after the callback.
				if (emailClickListener != null)
				{
					emailClickListener.onClick(mEmailTextView.getText().toString());
					DarioEventBus.getInstance().post(new ContactUsActionEvent(ContactUsActionEvent.TYPE.EMAIL));
				}
			}
		});
	}

	public void setPhoneClickListener(final ContactClickListener phoneClickListener)
	{
		mPhoneView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if (phoneClickListener != null)
				{
					phoneClickListener.onClick(mPhoneTextView.getText().toString());
					DarioEventBus.getInstance().post(new ContactUsActionEvent(ContactUsActionEvent.TYPE.PHONE));
				}
			}
		});
	}

	public void setContactUsUsaClickListener(android.view.View.OnClickListener contactUsUsaClickListener)
	{
		mContactUsUsaClickListener = contactUsUsaClickListener;
	}

	public void hide()
	{
		// Clearing the flag here means the next label tap is not ignored after a direct hide or
		// show.
		mIsAnimating = false;
		mContentView.setVisibility(View.GONE);
	}

	public void show()
	{
		mIsAnimating = false;
		mContentView.setVisibility(View.VISIBLE);
	}

	public void setContentVisibilityChangeListener(ContentVisibilityStateChangeListener visibilityChangeListener)
	{
		mVisibilityChangeListener = visibilityChangeListener;
	}
}
