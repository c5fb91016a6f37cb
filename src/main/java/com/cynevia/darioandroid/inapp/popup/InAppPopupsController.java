/*
 * Shows in-app popups inside a container view. It builds each popup from a string-keyed parameter
 * map: id, subject, text, image, link and link_text. Before a new popup is shown, every popup
 * still tracked is hidden. A popup stays in the container and in the tracking list until its
 * onHidden callback removes it and posts an InAppPopupShownEvent. That event carries the image key
 * and whether the action button was clicked.
 */
package com.cynevia.darioandroid.inapp.popup;

import android.content.Context;
import android.util.Log;
import android.util.Patterns;
import android.view.ViewGroup;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.crosslibtools.eventBus.DarioEventBus;
import com.cynevia.darioandroid.externallink.ExternalLinkUtils;
import com.cynevia.darioandroid.inapp.popup.notification.InAppActionDarioNotification;
import com.cynevia.darioandroid.inapp.popup.notification.InAppPopupShownEvent;
import com.cynevia.darioandroid.inapp.popup.tool.InAppCallback;
import com.cynevia.darioandroid.inapp.popup.tool.InAppImageType;
import com.cynevia.darioandroid.inapp.popup.tool.InAppInitializer;
import com.cynevia.darioandroid.inapp.popup.tool.InAppPopupCallback;
import com.cynevia.darioandroid.inapp.popup.tool.InAppPopupView;
import com.cynevia.darioandroid.uri.DarioUri;
import com.cynevia.darioandroid.uri.utils.UriParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InAppPopupsController implements InAppInitializer {

	private ViewGroup popupsContainerView;
	/**
	 * Popups added to the container whose onHidden has not yet run.
	 */
	private List<InAppPopupView> shownInAppPopups = new ArrayList<>();
	/**
	 * Always true, so each showInAppPopup call hides the popups shown before it.
	 */
	private static final boolean HIDE_PREVIOUS_SHOWN_POPUPS = true;

	public InAppPopupsController(ViewGroup popupsContainerView) {
		this.popupsContainerView = popupsContainerView;
	}

	public void showInAppPopup(final Map<String, Object> params, InAppPopupCallbackComposite callbackComposite) {
		if (HIDE_PREVIOUS_SHOWN_POPUPS) {
			// For InAppPopup, hide() posts onHidden, so removal from this list happens after the
			// loop and not during it.
			for (InAppPopupView popup : shownInAppPopups) {
				popup.hide();
			}
		}
		initialize(createInAppPopup(popupsContainerView.getContext()), params, callbackComposite);
	}

	@Override
	public void initialize(final InAppPopupView inAppPopupView, final Map<String, Object> params, InAppPopupCallbackComposite callbackComposite) {
		// With null or empty params nothing is added or shown. A popup built by showInAppPopup is
		// then dropped, though earlier popups have already been hidden.
		if (params == null || params.isEmpty()) {
			Log.d("InApp", "InApp popup is now shown: params are empty");
			return;
		}

		final String messageId = (String) params.get("id");

		// set title (optional)
		inAppPopupView.setTitle((CharSequence) params.get("subject"));

		// set message (optional)
		inAppPopupView.setMessage((CharSequence) params.get("text"));

		// set image
		String imageResId = (String) params.get("image");
		// The image key picks a local resource (possibly a GIF) when its type says local;
		// otherwise the same string is loaded as a URI.
		InAppImageType inAppImageType = InAppImageType.getImageTypeForKey(imageResId);
		if (inAppImageType.isLocalImage()){
			inAppPopupView.setImageResource(inAppImageType.getImageResId(), inAppImageType.isGif());
		} else {
			inAppPopupView.setImageResourceFromUri(imageResId);
		}



			// set action (optional)
		Runnable action = null;
		final String link = (String) params.get("link");
		// The link is first tried as an app URI handled by the URI manager, then as a web URL
		// opened in the browser. If neither applies, setAction is not called and the button keeps
		// its layout state.
		final DarioUri linkUri = UriParser.parseForced(link);
		if (linkUri != null) {
			action = () -> Dario.getUriManager().performAction(linkUri);
		} else if (link != null && Patterns.WEB_URL.matcher(link).matches()) {
			action = () -> ExternalLinkUtils.openLinkInBrowser(Dario.getInstance().getMainActivityIfAvailable(), link);
		}

		if (action != null) {
			final Runnable finalAction = action;
			// The wrapped action runs after the hide animation. It broadcasts
			// InAppActionDarioNotification only when an id exists, then runs the link action.
			inAppPopupView.setAction((CharSequence) params.get("link_text"), () -> {
				if (messageId != null) {
					Dario.getNotificationManager().broadcast(new InAppActionDarioNotification(messageId));
				}
				finalAction.run();
			});
		}

		// Holds the message id and image key. onActionClicked records the click, and onHidden
		// untracks the popup and posts the shown event with that record.
		InAppCallback inAppCallback = new InAppPopupCallback(messageId, imageResId) {
			@Override
			public void onHidden(InAppPopup popupView) {
				Log.d("InApp", "onHidden: create InAppPopupShownEvent: " + getMessageId() + "; " + getImage() + "; " + isActionPerformed());
				handlePopupHidden(popupView);
				DarioEventBus.getInstance().post(new InAppPopupShownEvent(getImage(), isActionPerformed()));
			}

			@Override
			public void onActionClicked() {
				Log.d("InApp", "onActionClicked");
				setActionPerformed(true);
			}
		};

		// With a composite, this callback joins the composite's list and the composite itself goes
		// to the popup. On hide, the listed callbacks run first (including this one), then the
		// composite's own callback.
		if (callbackComposite != null) {
			callbackComposite.addCallbacks(inAppCallback);
			inAppCallback = callbackComposite;
		}

		inAppPopupView.setCallback(inAppCallback);

		// MATCH_PARENT makes the popup cover the whole container, so its touch-eating blocks
		// everything below.
		popupsContainerView.addView(inAppPopupView.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		shownInAppPopups.add(inAppPopupView);
		// show() runs after the view is attached and tracked, so a later showInAppPopup can hide
		// it.
		inAppPopupView.show();
	}

	@Override
	public InAppPopupView createInAppPopup(Context context) {
		return new InAppPopup(context);
	}

	/**
	 * Called from onHidden. It removes the view from the container and from the tracking list; a
	 * view that is not tracked leaves the list unchanged.
	 */
	private void handlePopupHidden(InAppPopup popupView) {
		Log.d("InApp", "handlePopupHidden " + shownInAppPopups.size());
		popupsContainerView.removeView(popupView);
		shownInAppPopups.remove(popupView);
	}
}
