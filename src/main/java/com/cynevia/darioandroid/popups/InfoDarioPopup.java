/*
 * A full-screen overlay view that inflates a shared container layout into itself, places a
 * replaceable content layout inside that container, and keeps everything GONE until show is
 * called. The constructors run createPopup, which calls the overridable init, initHeader and
 * initContent hooks so that subclasses can look up their own views in mContent. getContentLayoutId
 * and isHideOnOutsideTouch are also hooks, and they are read during construction, before any
 * subclass field initialisers have run. show fades the background in and slides the content up
 * from the bottom. hide reverses both, sets the views GONE when the fade ends and then notifies
 * the optional hide listener.
 */
package com.cynevia.darioandroid.popups;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.utils.DarioAnimationUtils;

public class InfoDarioPopup extends LinearLayout implements IPopupView{

	/**
	 * Length in milliseconds of every slide and fade; show and hide also override the durations of
	 * the loaded fade animations with this value.
	 */
	public static final int ANIMATION_DURATION = 350;
	protected ViewGroup mContent;
	protected ViewGroup mBasePopupLayout;
	protected TextView mHeader;
	protected TextView mCloseButton;
	protected TextView mMessage;
	
	protected LinearLayout mContentContainer;

	protected Animation mAnimShow;
	protected Animation mAnimHide;
	protected Animation mAnimFadeIn;
	protected Animation mAnimFadeOut;

	private IPopupHideListener mIPopupHideListener;
	/**
	 * Set while a hide animation runs, so that repeated hide calls (close button, outside touch)
	 * start only one exit; it is cleared when the slide-down ends.
	 */
	private boolean mIsHiding;
	
	public interface IPopupHideListener{
		public void onHide();
	}
	
	public void setPopupHideListener(IPopupHideListener listener){
		mIPopupHideListener = listener;
	}

	public InfoDarioPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        createPopup(context);
    }

    public InfoDarioPopup(Context context) {
        super(context);
        createPopup(context);
    }
    
    protected void createPopup(Context context){
        LayoutInflater inflater = LayoutInflater.from(context);

        // With attachToRoot true, the inflater returns the root it was given, so mBasePopupLayout
        // is this popup itself and hiding it hides the whole overlay.
        mBasePopupLayout = (ViewGroup) inflater.inflate(R.layout.info_popup_dario3_layout_container, this, true);
		mContentContainer = (LinearLayout) mBasePopupLayout.findViewById(R.id.popup_content_container3);
		mBasePopupLayout.setVisibility(View.GONE);

        // Inflated without a parent, so the root's layout attributes are not applied until it is
        // added to the content container below.
        mContent = (ViewGroup) inflater.inflate(getContentLayoutId(), null);
        mContentContainer.addView(mContent);
        
		// The hooks run only after mContent exists, since they look up views inside it.
		init();
		
		boolean isClosable = isHideOnOutsideTouch();
		if(isClosable){
			// The content swallows every touch, so taps on it never reach the popup's own listener
			// below and do not close it.
			mContent.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			mBasePopupLayout.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Closes on the finger lift rather than the press; returning true for every
					// event keeps the gesture, so ACTION_UP is delivered here.
					if(event.getAction() == MotionEvent.ACTION_UP){
						hide();
					}
					return true;
				}
			});
		}
    }
    
    protected void init(){
    	initHeader();
		initContent();
    }
	
	protected void initHeader(){
		mCloseButton = (TextView) mContent.findViewById(R.id.close_button);
		mCloseButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		mHeader = (TextView) mContent.findViewById(R.id.header);
	}
	
	protected void initContent(){
		mMessage = (TextView)mContent.findViewById(R.id.message);
	}

	public void setHeaderAndMessage(String title,String message, String closeButtonText){
		setHeaderAndMessage(title, message, closeButtonText, true);
	}
	
	public void setHeaderAndMessage(String title,String message, String closeButtonText, boolean useFromHtml){
		setHeader(title,closeButtonText);
		
		setMessage(message,useFromHtml);
	}
	
	public void setHeader(String title, String closeButtonText){
		mHeader.setText(title);
		mCloseButton.setText(closeButtonText);
	}
	
	public void setMessage(String message, boolean useFromHtml){
		mMessage.setText(useFromHtml?Html.fromHtml(message):message);
	}
	
	public void setMessage(String message){
		setMessage(message, true);
	}
	
	
	@Override
	public boolean isVisible() {
		return mBasePopupLayout.getVisibility() == View.VISIBLE ;
	}

	@Override
	public void show() {
		// Slides the content from one parent height below (Y delta 1 relative to the parent) to
		// its laid-out position; fill-after keeps it there once the animation ends.
		mAnimShow = new TranslateAnimation(
				Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0,
				Animation.RELATIVE_TO_PARENT, 1,
				Animation.RELATIVE_TO_SELF, 0);
		mAnimShow.setDuration(ANIMATION_DURATION);
		mAnimShow.setFillAfter(true);
		mAnimShow.setInterpolator(new DecelerateInterpolator()); 
		
		mAnimFadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.popup_background_fade_in);
		mAnimFadeIn.setDuration(ANIMATION_DURATION);

		// Only a hidden popup is animated in; calling show while it is visible just rebuilds the
		// animation objects.
		if (mBasePopupLayout.getVisibility() == View.GONE) {
			mBasePopupLayout.setVisibility(View.VISIBLE);
			mBasePopupLayout.bringToFront();
			mBasePopupLayout.startAnimation(mAnimFadeIn);
			// The content slide starts together with the background fade, not after it.
			mAnimFadeIn.setAnimationListener(new DarioAnimationUtils.AnimationListenerForLazy(){
				@Override
				public void onAnimationStart(Animation animation) {
					mContentContainer.setVisibility(View.VISIBLE);
					mContentContainer.startAnimation(mAnimShow);
				}
			});
		}
	}

	@Override
	public void hide() {
		if(!mIsHiding){
			// A popup that is not visible leaves mIsHiding false, so the call does nothing and the
			// listener is not notified.
			mIsHiding = mBasePopupLayout.getVisibility() == View.VISIBLE ;
			if(mIsHiding){
				mAnimHide = new TranslateAnimation(
						Animation.ABSOLUTE, 0,
						Animation.ABSOLUTE, 0,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_PARENT, 1);

				mAnimHide.setDuration(ANIMATION_DURATION);
				mAnimHide.setFillAfter(true);
				mAnimHide.setInterpolator(new AccelerateInterpolator());
				mAnimHide.setAnimationListener(new DarioAnimationUtils.AnimationListenerForLazy(){
					@Override
					public void onAnimationEnd(Animation animation) {
						mIsHiding = false;
					}
				});

				mAnimFadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.popup_background_fade_out);
				mAnimFadeOut.setDuration(ANIMATION_DURATION);
				mContentContainer.startAnimation(mAnimHide);
				mBasePopupLayout.startAnimation(mAnimFadeOut);
				
				// Visibility drops to GONE and the listener is notified only when the background
				// fade ends; the content slide runs for the same duration.
				mAnimFadeOut.setAnimationListener(new DarioAnimationUtils.AnimationListenerForLazy(){
					@Override
					public void onAnimationEnd(Animation animation) {
						mBasePopupLayout.setVisibility(View.GONE);
						mContentContainer.setVisibility(View.GONE);
						if(mIPopupHideListener != null){
							mIPopupHideListener.onHide();
						}
					}
				});
			}
		}
	}
	
	/**
	 * @return Can popup be closed with touch outside of content
	 * @default false
	 */
	protected boolean isHideOnOutsideTouch(){
		return false;
	} 
	
	/**
	 * Override this if you need custom layout, don't forget to give to elements same Id's as in {@link com.cynevia.darioandroid.R.layout#info_popup_dario3_layout}
	 */
	protected int getContentLayoutId(){
		return R.layout.info_popup_dario3_layout;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch that reaches the popup, so views behind the overlay never receive
		// it.
		return true;
	}
}
