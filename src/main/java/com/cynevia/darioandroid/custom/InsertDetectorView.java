/*
 * Shows an inflated plug graphic and plays a one-shot insertion animation. The plug slides down
 * while the whole content fades out. When the fade ends, the view hides itself and calls the
 * listener given to startInsertAnimation. Each call replaces the stored listener.
 */
package com.cynevia.darioandroid.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.utils.MathUtils;

public class InsertDetectorView extends FrameLayout {
	
	/**
	 * Slide distance in dp, turned into pixels by MathUtils each time the animation starts; the
	 * duration in milliseconds is shared by both animations.
	 */
	private static final float ANIMATION_OFFSET = 10.f;
	private static final int ANIMATION_DURATION = 600;
	
	private Context mContext;
	
	private View mRootLayout;
	private ImageView mPluginView;

	private IOnInsertionAnimatioFinishedListener mListener;
	
	public InsertDetectorView(final Context context, final  AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public InsertDetectorView(final Context context, final AttributeSet attrs) {
		this(context, attrs,0);
	}
	
	private void init(final Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mContext = context;
		
		// Inflated without a parent, so the root's XML layout params are dropped and addView gives
		// it FrameLayout's default params.
		mRootLayout = inflater.inflate(R.layout.insert_glucometer_detector_view_layout, null);
		mPluginView = (ImageView) mRootLayout.findViewById(R.id.connect_plug_view);
		
		addView(mRootLayout);
	}
	
	public void startInsertAnimation(IOnInsertionAnimatioFinishedListener listener) {
		float dp_offset_value = MathUtils.convertDpToPixel(ANIMATION_OFFSET, mContext);
		
		// Only the plug image moves down by the pixel offset, while the fade runs on the root that
		// contains it, so both play together.
		TranslateAnimation moveViewAnimation = new TranslateAnimation(0.0f, 0.f, 0.f, dp_offset_value);
		moveViewAnimation.setDuration(ANIMATION_DURATION);
		Animation fadeOutAnimation = new AlphaAnimation(1.f, 0.f);
		fadeOutAnimation.setDuration(ANIMATION_DURATION);
		
		mListener = listener;
		fadeOutAnimation.setAnimationListener(mFadeOutAnimatioListener);
		
		mPluginView.startAnimation(moveViewAnimation);
		mRootLayout.startAnimation(fadeOutAnimation);
		
	}
	
	
	
	private Animation.AnimationListener mFadeOutAnimatioListener = new Animation.AnimationListener() {
		@Override
        public void onAnimationEnd(Animation animation) {
			// Neither animation keeps its end state, so without hiding the view it would jump back
			// to full opacity once the fade ends.
			setVisibility(View.INVISIBLE);
			if(mListener != null) {
				mListener.onInsertAnimationListener();
			}
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        	
        }
	};
	
	public interface IOnInsertionAnimatioFinishedListener {
		void onInsertAnimationListener();
	}
}
