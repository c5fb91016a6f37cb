/*
 * Full-screen vertical popup view that starts invisible and swallows touches while shown. show()
 * and hide() switch visibility with load animations. Hiding clears the image, runs an optional
 * action once the hide animation ends, and reports onHidden to the callback on a later
 * message-loop turn. Images come either from a resource id (GIFs play once) or from a string
 * loaded by Glide. The action button calls the callback's onActionClicked before hiding.
 */
package com.cynevia.darioandroid.inapp.popup;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.inapp.popup.tool.InAppCallback;
import com.cynevia.darioandroid.inapp.popup.tool.InAppPopupView;
import com.cynevia.darioandroid.utils.DarioAnimationUtils;

public class InAppPopup extends LinearLayout implements InAppPopupView {

	private ImageView imageView;
	private TextView titleTextView;
	private TextView messageTextView;
	private TextView actionButton;
	/**
	 * Set per popup. Nulled after onHidden is delivered, so onHidden reaches it at most once.
	 */
	private InAppCallback callback;

	public InAppPopup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public InAppPopup(Context context) {
		super(context);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		// Starting invisible makes the first show() pass its visibility check and keeps
		// isVisible() false until then.
		setVisibility(View.INVISIBLE);
		inflate(getContext(), R.layout.in_app_popup, this);

		imageView = (ImageView) findViewById(R.id.in_app_popup_image);
		titleTextView = (TextView) findViewById(R.id.in_app_popup_title);
		messageTextView = (TextView) findViewById(R.id.in_app_popup_message);
		actionButton = (TextView) findViewById(R.id.in_app_popup_action_button);
		// The close button hides with no post-animation action.
		findViewById(R.id.in_app_popup_close_button).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hide();
				
			}
		});
	}
	
	@Override
	public void show() {
		// Already visible means a no-op, so repeated calls neither restart the animation nor add
		// another touch listener.
		if (getVisibility() != VISIBLE) {
			// "eat" all touch events
			setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					return true;
				}
			});
			setVisibility(VISIBLE);
			Animation popupInAppShow = AnimationUtils.loadAnimation(getContext(), R.anim.popup_inapp_show);
			startAnimation(popupInAppShow);
		}
	}

	@Override
	public void hide() {
		hide(null);
	}

	/**
	 * Does nothing unless visible, so close clicks after the first, or a later hide(), cannot
	 * notify twice.
	 */
	private void hide(Runnable postAnimAction) {
		if (getVisibility() == VISIBLE) {
			setOnTouchListener(null);
			// Cancels any pending Glide load and empties the image, so a late-finishing load
			// cannot fill a hidden popup.
			Glide.with(imageView).clear(imageView);
			imageView.setImageResource(0);

			Animation popupInAppHide = AnimationUtils.loadAnimation(getContext(), R.anim.popup_inapp_hide);

			// The action runs when the hide animation ends, not at once.
			if (postAnimAction != null) {
				popupInAppHide.setAnimationListener(new DarioAnimationUtils.AnimationListenerForLazy() {
					@Override
					public void onAnimationEnd(Animation animation) {
						postAnimAction.run();
					}
				});
			}

			startAnimation(popupInAppHide);

			setVisibility(INVISIBLE);

			if (callback != null) {
				// Posted to the view's queue, so onHidden runs after hide() returns.
				// InAppPopupsController removes this view from the container and its list inside
				// onHidden, which cannot clash with its loop over that list.
				post(new Runnable() {
					@Override
					public void run() {
						callback.onHidden(InAppPopup.this);
						callback = null;
					}
				});
			}
		}
	}

	@Override
	public boolean isVisible() {
		return getVisibility() == VISIBLE;
	}

	@Override
	public void setTitle(CharSequence title) {
		titleTextView.setText(title);
	}

	@Override
	public void setMessage(CharSequence message) {
		messageTextView.setText(message);
	}

	@Override
	public void setImageResource(int imageResId, boolean isGif) {
		// GIFs go through Glide. Loop count 1 plus startFromFirstFrame plays the animation once
		// from the start. Returning false from both listener methods lets Glide still apply the
		// result to the view.
		if (isGif) {
			Glide.with(imageView)
					.asGif()
					.load(imageResId)
					.listener(new RequestListener<GifDrawable>() {
						@Override
						public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
							return false;
						}
						@Override
						public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
							resource.setLoopCount(1);
							resource.startFromFirstFrame();
							return false;
						}
					})
					.into(imageView);
		} else {
			imageView.setImageResource(imageResId);
		}
	}

	@Override
	public void setImageResourceFromUri(String imageResId) {
		// The string is passed to Glide as the model, so it may be a URL or any other source Glide
		// accepts.
		Glide.with(imageView).load(imageResId).into(imageView);
	}

	@Override
	public void setAction(CharSequence text, final Runnable action) {
		// A null action hides the button with GONE, so it takes no space.
		if (action != null) {
			actionButton.setVisibility(VISIBLE);
			actionButton.setText(text);
			actionButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The callback hears the click before hide() posts onHidden. For example, the
					// controller's callback flags the action as performed, and that flag is then
					// true in the event sent from onHidden.
					if (callback != null) {
						callback.onActionClicked();
					}
					hide(action);
				}
			});
		} else {
			actionButton.setVisibility(GONE);
		}
	}

	@Override
	public void setCallback(InAppCallback callback) {
		this.callback = callback;
	}

	@Override
	public View getView() {
		return this;
	}

}
