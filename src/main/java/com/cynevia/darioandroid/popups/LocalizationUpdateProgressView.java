/*
 * A progress bar view that stacks a drawn fill behind a percentage label. Callers set the maximum
 * and then the progress; the label and the inner fill view each keep their own copy of the
 * maximum, and nothing is filled until a positive maximum is given.
 */
package com.cynevia.darioandroid.popups;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.R;

public class LocalizationUpdateProgressView extends FrameLayout{
	
	private ProgressBackgroundView mProgressBackgroundView;
	
	private TextView mProgressTextView;
	
	/**
	 * Starts negative, so the label reads 0% until setMaxProgress is called.
	 */
	private float mProgressMax = -1;
	
	public LocalizationUpdateProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){
		mProgressBackgroundView = new ProgressBackgroundView(getContext());
		addView(mProgressBackgroundView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		
		View v = inflate(getContext(), R.layout.progress_bar_button_text_view, null);
		mProgressTextView = ((TextView)v);
		mProgressTextView.setTextColor(getResources().getColor(R.color.dario_t6));
		addView(mProgressTextView);
	}
	
	public void setProgress(float current){
		mProgressBackgroundView.setProgress(current);
		// The percentage rounds up: 3 of 8 gives 37.5, shown as 38%.
		mProgressTextView.setText(((mProgressMax>0)?(int)Math.ceil((current/mProgressMax)*100):0)+"%");
	}
	
	public void setMaxProgress(float max){
		mProgressMax = max;
		// Does not trigger a redraw by itself; the fill updates on the next setProgress.
		mProgressBackgroundView.setMaxProgress(max);
	}
	
	private static class  ProgressBackgroundView extends View{

		private Paint mProgressPaint ;

		private float mProgress;
		private float mProgressMax;

		public ProgressBackgroundView(Context context) {
			super(context);
			init();
		}

		private void init(){
			mProgressPaint = new Paint();
			mProgressPaint.setColor(getResources().getColor(R.color.locale_update_progress));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if(mProgressMax > 0){
				// The fill width is the view width times progress over max; for example, 4 of 8
				// fills half the width.
				canvas.drawRect(0f, 0f, (float)canvas.getWidth()*(mProgress/mProgressMax),(float) canvas.getHeight(), mProgressPaint);	
			}
		}

		public void setProgress(float progress){
			mProgress = progress;
			invalidate();
		}	
		
		public void setMaxProgress(float max){
			mProgressMax = max;
		}
	}
}
