/*
 * Full-screen popup base that inflates a shared container into itself and shows subclass content
 * inside an inner container. show fades the background in and then animates the content in, while
 * hide animates the content out and then fades the background. Each hide call notifies the
 * registered OnHideListeners. Subclasses must set mContent before calling addContent.
 */
package com.cynevia.darioandroid.popups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioAnimationUtils;

import java.util.ArrayList;

public abstract class BaseCustomPopup extends LinearLayout implements IPopupView {
	protected LayoutInflater mInflater;
	protected Context mContext;
	protected DarioResources mResources;
	
	
	protected LinearLayout mBasePopupLayout;
	protected LinearLayout mContent;
	protected LinearLayout mContentContainer;
	protected boolean mIsAnimating;

	protected Animation mAnimFadeIn;
	protected Animation mAnimFadeOut;

	protected Animation mAnimShow;
	protected Animation mAnimHide;

	/**
	 * Kept in insertion order. A listener added twice stays twice and is notified twice.
	 */
	private ArrayList<OnHideListener> onHideListeners;

	public BaseCustomPopup(Context context) {
		super(context);
		createPopup(context);
	}

	public BaseCustomPopup(Context context, AttributeSet attrs) {
		super(context, attrs);
		createPopup(context);
	}

	
	private void createPopup(Context context) {
		mContext = context;
		
  		// The application context must be a Dario instance, or this cast throws.
  		mResources = ((Dario) context.getApplicationContext()).getDarioResources();
		mInflater = LayoutInflater.from(context);

		
		// inflate the main popup layout container (app layout size) 
		mBasePopupLayout = (LinearLayout) mInflater.inflate(R.layout.base_popup_layout_container, this, true);
		// With attachToRoot true, inflate returns the root, so mBasePopupLayout is this popup
		// itself and its visibility is the popup's visibility.
		mContentContainer  = (LinearLayout) mBasePopupLayout.findViewById(R.id.popup_content_container);

		onHideListeners = new ArrayList<OnHideListener>();
	}

	protected void addContent(){
		// The content spans the container's width and takes only the height it needs. mContent
		// must already be set, or this throws.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mContent.setLayoutParams(params);
		mContentContainer.addView(mContent);
	}

	/**
	 * Returning true consumes every touch, so views underneath the popup never receive one.
	 */
	@Override
	public boolean onTouchEvent( MotionEvent ev) {
		//disable touching out of the popup 
		return true;
	}		
	
	@Override
	public boolean isVisible() {
		return mBasePopupLayout.getVisibility() == View.VISIBLE;
	}


	public boolean isAnimating() {
		return mIsAnimating;
	}

	@Override
	public void show() {
		// The animations are reloaded on every call, so each show starts from fresh animation
		// objects.
		mAnimShow = AnimationUtils.loadAnimation(getContext(), R.anim.popup_show);
		mAnimFadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.popup_background_fade_in);
		
		// Only a popup that is gone gets shown, and an already visible popup is left as it is.
		if(mBasePopupLayout.getVisibility() == View.GONE){
			mBasePopupLayout.bringToFront();
			mBasePopupLayout.startAnimation(mAnimFadeIn);
			mBasePopupLayout.setVisibility(View.VISIBLE);

			// The content's show animation begins when the background fade-in begins, so the two
			// play together.
			mAnimFadeIn.setAnimationListener(new DarioAnimationUtils.AnimationListenerForLazy(){
				@Override
				public void onAnimationStart(Animation animation) {
					mContentContainer.startAnimation(mAnimShow);
					mContentContainer.setVisibility(View.VISIBLE);
				}
			});  	
		}
	}

	/**
	 * Hide popup; the callback is currently not used.
	 * @param callback
	 */
	public void hide(final Runnable callback) {
		hide();
	}
	
	@Override
	public void hide() {
		mAnimHide = AnimationUtils.loadAnimation(getContext(), R.anim.popup_hide);
		mAnimFadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.popup_background_fade_out);

		// Only a visible popup animates out. The content goes first, and the background fades once
		// the content animation starts.
		if(mBasePopupLayout.getVisibility() == View.VISIBLE){
			mContentContainer.setVisibility(View.GONE);    		
			mContentContainer.startAnimation(mAnimHide);

			mAnimHide.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					mBasePopupLayout.setVisibility(View.GONE);
					mBasePopupLayout.startAnimation(mAnimFadeOut);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) {}
			});
		}

		// Listeners are notified on every hide call, even when the popup was already hidden.
		sendActiontoListenerIfNeeded();
	}

	protected void sendActiontoListenerIfNeeded() {
		if(onHideListeners!=null){
			for (OnHideListener onAnimationHide : onHideListeners) {
				onAnimationHide.onHide(this);
			}
		}
	}

	/**
	 * A non-null listener is appended, and passing null removes every registered listener.
	 */
	public void setOnHideListener(OnHideListener listener){		
		if(listener!=null){
			onHideListeners.add(listener);
		}else{
			onHideListeners.clear();
		}
	}
	
	
	
	public interface OnHideListener{
		public void onHide(BaseCustomPopup customAlert);
	}
}
