/*
 * A button-like frame that shows a label over a bar filling left to right while work runs. The
 * outer class holds the idle and progress texts and the mIsProgress flag; the inner background
 * view moves mCurrentProgress toward a target in PROGRESS_STEP increments by posting runnables on
 * its own handler, then flashes a full bar and returns to idle. setMaxProgress has to be given a
 * positive value before progress is drawn, since the fill width divides by it. beginProgress
 * starts a run, setProgress moves the target, and stopProgress runs the bar to the end.
 */
package com.cynevia.darioandroid.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.R;

public class ProgressBarButton extends FrameLayout {

	private ProgressBarButtonBackground mBackground;
	private TextView mText;

	private String mTextIdle;
	private String mTextProgress;

	private boolean mIsProgress;

	public ProgressBarButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProgressBarButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mBackground = new ProgressBarButtonBackground(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(mBackground, params);

		mText = (TextView) inflater.inflate(
				R.layout.progress_bar_button_text_view, null);
		addView(mText);

		setPadding(0, 0, 0, 0);
	}

	public void setProgress(int progress){
		mBackground.setProgress(progress);
	}
	
	public void setMaxProgress(int maxProgress){
		mBackground.setMaxProgress(maxProgress);
	}
	
	public void setProgressTexts(String textIdle, String textProgress) {
		mTextIdle = textIdle;
		mTextProgress = textProgress;

		mText.setText(mIsProgress ?  mTextProgress : mTextIdle);
	}

	/**
	 * Calls made while a run is already going are ignored.
	 */
	public void beginProgress() {
		if (mIsProgress)
			return;
		mIsProgress = true;
		mText.setText(mTextProgress);
		mBackground.beginProgress();
	}
	
	/**
	 * The label isn't reset here; the idle text comes back once the bar has finished and
	 * setProgressToIdle runs.
	 */
	public void stopProgress(){
		mIsProgress = false;
		mBackground.stopProgress();
	}
	
	public boolean isReady(){
		return !mIsProgress;
	}

	public enum State {
		IDLE, PROGRESS, PROGRESS_END
	}

	private class ProgressBarButtonBackground extends View {

		private final float PROGRESS_STEP = 0.2f;
		private final long STEP_DELAY = 25L;

		private State mCurrentState;

		private float mCurrentProgress;
		private float mMaxProgress;
		private ProgressRunnable mRunnable;
		private Paint mProgressPaint;

		public ProgressBarButtonBackground(Context context) {
			this(context, null);
		}

		public ProgressBarButtonBackground(Context context, AttributeSet attrs) {
			this(context, attrs, 0);
		}

		public ProgressBarButtonBackground(Context context, AttributeSet attrs,
				int defStyle) {
			super(context, attrs, defStyle);

			init();
		}

		private void init() {
			mCurrentState = State.IDLE;

			mProgressPaint = new Paint();
			mProgressPaint.setColor(getResources().getColor(R.color.account_sync_progress));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			switch (mCurrentState) {
				case IDLE:
					break;
				case PROGRESS:
					// Fill width is width × current / max: a 400px view at 1.0 of 2.0 fills 200px.
					canvas.drawRect(0, 0, canvas.getWidth() * mCurrentProgress / mMaxProgress, canvas.getHeight(), mProgressPaint);
					break;
				case PROGRESS_END:
					canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), mProgressPaint);
					break;
			}
		}

		protected void setState(State state) {
			mCurrentState = state;
			if (mCurrentState == State.PROGRESS) {
				mCurrentProgress = 0;
				invalidate();
			}
		}

		protected void setProgress(float progress) {
			// Targets above the maximum are clamped, and any pending step is cancelled before a
			// new one is posted.
			if(progress >= mMaxProgress){
				progress = mMaxProgress;
			}
			if(mRunnable != null){
				removeCallbacks(mRunnable);
			}
			if(progress > mCurrentProgress){
				// The step delay shrinks with the cube of the distance to go. A distance of 2
				// gives 25/8, or 3ms, while any distance up to 1 stays at the 25ms cap.
				mRunnable = new ProgressRunnable(progress, (long) Math.min(STEP_DELAY, STEP_DELAY / Math.pow(progress - mCurrentProgress, 3)));
				post(mRunnable);
			}
			else{
				// A lower target still posts a step: run adds one step, finds the value past the
				// target and drops it to the target, so 1.5 falls to 1.0.
				mRunnable = new ProgressRunnable(progress, (long) Math.min(STEP_DELAY, STEP_DELAY / Math.pow(mMaxProgress - mCurrentProgress, 3)));
				post(mRunnable);
			}
		}

		protected void beginProgress() {
			if (mCurrentState != State.PROGRESS) {
				setState(State.PROGRESS);
			}
		}
		
		protected void stopProgress(){
			// Acts only while a run is pending or in progress and the bar is not yet full. The
			// existing step is retargeted to the maximum, with a delay shrinking by the fourth
			// power of the distance, so 2 gives 1ms.
			if((mRunnable != null || mCurrentState == State.PROGRESS) && mMaxProgress > mCurrentProgress){
				if(mRunnable == null){
					mRunnable = new ProgressRunnable(mMaxProgress, STEP_DELAY);
				}
				mRunnable.stop((long) Math.min(STEP_DELAY, STEP_DELAY / Math.pow(mMaxProgress - mCurrentProgress, 4)));
				post(mRunnable);
			}
		}

		protected void setMaxProgress(float maxProgress){
			mMaxProgress = maxProgress;
		}

		private class ProgressRunnable implements Runnable {

			private float finishProgress;
			private long delay;

			private ProgressRunnable(float finishProgress, long delay) {
				this.finishProgress = finishProgress;
				this.delay = delay;
			}

			/**
			 * Retargets this runnable rather than creating a new one, so a stop keeps the chain
			 * that is already posted.
			 */
			public void stop(long finalDelay){
				delay = finalDelay;
				finishProgress = mMaxProgress;
			}
			
			@Override
			public void run() {
				// Reaching the maximum shows the full bar after one delay, then returns to idle
				// after another. Overshooting a lower target clamps and stops. Otherwise the next
				// step is posted as a new runnable stored in mRunnable, so setProgress and
				// stopProgress can cancel or retarget it; going from 0 to 1.0 takes about five
				// steps.
				mCurrentProgress += PROGRESS_STEP;
				if (mCurrentProgress >= mMaxProgress) {
					mCurrentProgress = mMaxProgress;
					postDelayed(new Runnable() {
						
						@Override
						public void run() {
							setState(State.PROGRESS_END);
							invalidate();
							postDelayed(new Runnable() {

								@Override
								public void run() {
									setProgressToIdle();
								}
							}, ProgressRunnable.this.delay);
						}
					}, delay);
				}
				else if (mCurrentProgress > finishProgress) {
					mCurrentProgress = finishProgress;
				} else {
					mRunnable = new ProgressRunnable(finishProgress, delay);
					postDelayed(mRunnable, delay);
				}
				invalidate();
			}
			
			private void setProgressToIdle(){
				// If beginProgress ran again meanwhile, the bar restarts from 0 in PROGRESS state
				// and the progress text stays.
				if (mIsProgress) {
					setState(State.PROGRESS);
					return;
				}
				mCurrentProgress = 0;
				setState(State.IDLE);
				invalidate();
				mText.setText(mTextIdle);
			}
		}

	}
}
