/*
 * Base for bottom sheets that slide in over the screen. Content is placed in a container, and show
 * and hide run paired animations on the background layout and on the content container. show acts
 * only from the GONE state and posts the fade-in; when the fade-in starts it launches the content
 * slide-in, and when it ends it makes everything visible and reports onShown. hide fades out: as
 * the fade starts it hides the content and slides it away, and at the end it sets GONE and runs
 * the optional callback. The posted show runnable is kept so that a hide can cancel a show that
 * has not started yet.
 */
package com.cynevia.darioandroid.popups.actionSheets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.popups.BaseCustomPopup;
import com.cynevia.darioandroid.utils.DarioAnimationUtils;

public abstract class BaseActionSheet extends
		BaseCustomPopup {
	
	public interface InitializeListener<T extends BaseCustomPopup> {
		void onReadyToInit(T actionSheet);
	}

	protected RelativeLayout mContent;
	protected TextView closeTextView;
	
	public static interface ShowAndHideListener {
		void onShown(int containerHeight);
		void onHidden(int containerHeight);
	}
	
	public BaseActionSheet(Context context) {
		this(context, null);
	}

	public BaseActionSheet(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}

	@Override
	protected void addContent() {
		mContentContainer.addView(mContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// Layouts with no R.id.close view skip this whole block.
		closeTextView = (TextView) findViewById(R.id.close);
		if (closeTextView != null) {
			closeTextView.setText(mResources.getString("DPCSaveButton"));
			ViewParent parent = closeTextView.getParent();
			if (parent != null && parent instanceof View) {
				// Swallow touches on the close bar so they don't reach the popup behind it
				((View) parent).setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
			}
		}
	}
	
	private void init() {
		// Starts hidden. The four animations are loaded once and reused for every show and hide.
		setVisibility(View.GONE);
		
		mAnimShow = AnimationUtils.loadAnimation(getContext(),
				R.anim.action_sheet_popup_show);
		mAnimFadeIn = AnimationUtils.loadAnimation(getContext(),
				R.anim.popup_background_fade_in);
		mAnimHide = AnimationUtils.loadAnimation(getContext(),
				R.anim.action_sheet_popup_hide);
		mAnimFadeOut = AnimationUtils.loadAnimation(getContext(),
				R.anim.popup_background_fade_out);

	}

	private ShowAndHideListener mShowAndHideListener;
	private Runnable mAnimationRunnable;
	
	@Override
	public void show() {
		// Calls made while the sheet is visible or still animating in are ignored, because those
		// states are not GONE.
		if (mBasePopupLayout.getVisibility() == View.GONE) {
			if (closeTextView != null) {
				closeTextView.setText(mResources.getString("DPCSaveButton"));
			}
	
			// Set to INVISIBLE rather than VISIBLE, so the views take part in layout but stay out
			// of sight until the fade-in ends.
			mBasePopupLayout.setVisibility(View.INVISIBLE);
			mContentContainer.setVisibility(View.INVISIBLE);

			mBasePopupLayout.bringToFront();
			mAnimFadeIn
					.setAnimationListener(new DarioAnimationUtils.AnimationListenerForLazy() {
						@Override
						public void onAnimationEnd(Animation animation) {
							BaseActionSheet.this.mIsAnimating = false;
							mBasePopupLayout.setVisibility(View.VISIBLE);
							mContentContainer.setVisibility(View.VISIBLE);

							if (mShowAndHideListener != null) {
								mShowAndHideListener.onShown(getScrollHeight());
							}
						}
	
						@Override
						public void onAnimationStart(Animation animation) {
							mContentContainer.startAnimation(mAnimShow);
						}
					});
	
			mAnimationRunnable = new Runnable() {

				@Override
				public void run() {
					BaseActionSheet.this.mIsAnimating = true;
					mBasePopupLayout.startAnimation(mAnimFadeIn);
					mAnimationRunnable = null;
				}
				
			};
			
			// Posting delays the fade-in until the view's message queue runs it. Until then, hide
			// or hideForced can cancel it through mAnimationRunnable.
			mBasePopupLayout.post(mAnimationRunnable);
		}
	}

	@Override
	public void hide() {
		hide(null);
	}
	
	protected int getScrollHeight() {
		return 0;
	}
	
	public void hideForced() {
		if (mAnimationRunnable != null) {
			mBasePopupLayout.removeCallbacks(mAnimationRunnable);
		}
		// Unlike hide, this method calls no show-and-hide listener and no callback.
		clearAnimation();
		mIsAnimating = false;
		mBasePopupLayout.clearAnimation();
		mContentContainer.clearAnimation();
		mBasePopupLayout.setVisibility(View.GONE);
	}

	@Override
	public void hide(final Runnable onHiddenListener) {
		// If the sheet is already hidden, nothing runs, including onHiddenListener.
		if (mBasePopupLayout.getVisibility() == View.GONE) {
			return;
		}
		
		// Cancels a show that was posted but has not started.
		if (mAnimationRunnable != null) {
			mBasePopupLayout.removeCallbacks(mAnimationRunnable);
			mAnimationRunnable = null;
		}
		mIsAnimating = true;
		mBasePopupLayout.startAnimation(mAnimFadeOut);

		mAnimFadeOut
				.setAnimationListener(new DarioAnimationUtils.AnimationListenerForLazy() {
					@Override
					public void onAnimationEnd(Animation animation) {
						BaseActionSheet.this.mIsAnimating = false;
						mBasePopupLayout.setVisibility(View.GONE);
						sendActiontoListenerIfNeeded();
						
						if (onHiddenListener != null) {
							onHiddenListener.run();
						}
					}

					@Override
					public void onAnimationStart(Animation animation) {
						mContentContainer.setVisibility(View.GONE);

						if (mShowAndHideListener != null) {
							mShowAndHideListener.onHidden(getScrollHeight());
						}

						mContentContainer.startAnimation(mAnimHide);
					}
				});
	}

	public boolean isActionSheetShown() {
		// Also true while the sheet is animating in or out, because only the end of hide sets
		// GONE.
		return mBasePopupLayout.getVisibility() != View.GONE;
	}

	public void save() {
		// DO NOTHING
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns false, so touches on the sheet itself are not consumed here.
		return false;
	}

	public void setShowAndHideListener(ShowAndHideListener showAndHideListener) {
		mShowAndHideListener = showAndHideListener;
	}
}
