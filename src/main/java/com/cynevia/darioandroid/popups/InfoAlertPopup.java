/*
 * Configures an alert popup with a title, a body, an OK button, a close button and an optional
 * icon. Every public initialize overload ends in the seven-argument one, which sets the texts,
 * wires OK to run an optional action and then hide, and wires the close button only when a cancel
 * action is given. The map-based initialize reads these values by string key, checks title and
 * body, and turns an action URI into a Runnable for the URI manager.
 */
package com.cynevia.darioandroid.popups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.uri.DarioUri;
import com.cynevia.darioandroid.uri.utils.UriParser;

import java.util.Map;

public class InfoAlertPopup extends InfoDarioPopup
{
    /**
     * Keys read by initialize(Map). Values are turned into text with toString, except the action
     * URI, which is cast to String, and the runnable, which is cast to Runnable.
     */
    public static final String TITLE_KEY = "title";
    public static final String BODY_KEY = "body";
    public static final String OK_KEY = "ok";
    public static final String CANCEL_KEY = "cancel";
    public static final String OK_ACTION_RUNNABLE = "ok_action";
    public static final String OK_ACTION_URI_KEY = "ok_action_uri";
    public static final String ICON = "icon";

    public InfoAlertPopup(Context context) {
        super(context);
    }

    public InfoAlertPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String title, String body, Runnable okRunnable, Runnable cancelRunnable)
    {
        DarioResources resources = Dario.getInstance().getDarioResources();
        // Defaults are passed in the cancel-then-OK order that the six-argument overload expects.
        initialize(title, body, getDefaultCancelTitle(resources), getDefaultOkTitle(resources), okRunnable, cancelRunnable);
    }

    public void initialize(String title, String body, String cancelButtonTitle, String okButtonTitle,
                          final Runnable okRunnable, final Runnable cancelRunnable)
    {
        initialize(title, body, cancelButtonTitle, okButtonTitle, okRunnable, cancelRunnable, null);
    }

    /**
     * Lets callers toggle the OK button after initialize, which always makes it visible.
     */
    public void showOkButton()
    {
        TextView okButton = (TextView) mContent.findViewById(R.id.alert_popup_ok_button);
        okButton.setVisibility(View.VISIBLE);
    }
    public void hideOkButton()
    {
        TextView okButton = (TextView) mContent.findViewById(R.id.alert_popup_ok_button);
        okButton.setVisibility(View.GONE);
    }
    public void hideCloseButton()
    {
        mCloseButton.setVisibility(View.GONE);
    }
    /**
     * Sets the header, message and close-button title through the base class, then configures OK.
     * A null okRunnable gives a button that only hides; otherwise the action runs before hiding. A
     * null cancelRunnable leaves the close button's existing click handling in place, and a null
     * icon leaves the image view as the layout defines it.
     */
    public void initialize(String title, String body, String cancelButtonTitle, String okButtonTitle,
                          final Runnable okRunnable, final Runnable cancelRunnable, Integer icon)
    {
        setHeaderAndMessage(title, body, cancelButtonTitle);
        TextView okButton = (TextView) mContent.findViewById(R.id.alert_popup_ok_button);
        okButton.setText(okButtonTitle);
        okButton.setVisibility(View.VISIBLE);
        if (okRunnable == null)
        {
            okButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    hide();

                }
            });
        }
        else
        {
            okButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    okRunnable.run();
                    hide();

                }
            });
        }
        if (cancelRunnable != null)
        {
            mCloseButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    cancelRunnable.run();
                    hide();
                }
            });
        }
        if(icon != null)
        {
            ImageView imageView = (ImageView) mContent.findViewById(R.id.imageView);
            imageView.setImageResource(icon);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Throws AlertPopupMissingArgumentException for a null map or for a missing or empty title or
     * body. The OK and cancel titles fall back to resource strings, and no cancel action is passed
     * on from this path.
     */
    public void initialize(Map<String, Object> params)
            throws AlertPopupMissingArgumentException
    {
        if (params == null)
        {
            throw new AlertPopupMissingArgumentException("Alert popup params must not be empty");
        }

        DarioResources resources = Dario.getInstance().getDarioResources();

        String title = getValue(params, TITLE_KEY, null);
        if (title == null || title.isEmpty())
        {
            throw new AlertPopupMissingArgumentException("Alert popup is not shown: title must not be empty");
        }
        String body = getValue(params, BODY_KEY, null);
        if (body == null || body.isEmpty())
        {
            throw new AlertPopupMissingArgumentException("Alert popup is not shown: body must not be empty");
        }
        String okTitle = getValue(params, OK_KEY, getDefaultOkTitle(resources));
        String cancelTitle = getValue(params, CANCEL_KEY, getDefaultCancelTitle(resources));

        final Runnable okRunnable;
        // A parsed action URI takes precedence over any Runnable under OK_ACTION_RUNNABLE; the
        // lambda calls the URI manager only when OK is pressed.
        DarioUri okUri = UriParser.parseForced((String)params.get(OK_ACTION_URI_KEY));
        if (okUri != null)
        {
            okRunnable = () -> Dario.getUriManager().performAction(okUri);
        }
        else
        {
            okRunnable = (Runnable) params.get(OK_ACTION_RUNNABLE);
        }

        // The icon may be any object whose toString is an integer resource id; anything else
        // leaves iconResource null, so no icon is shown.
        Object icon = params.get(ICON);
        Integer iconResource = null;
        if(icon != null)
        {
            try {
                iconResource = Integer.parseInt(icon.toString());
            } catch (NumberFormatException e) {
            }
        }
        initialize(title, body, cancelTitle, okTitle, okRunnable, null, iconResource);
    }

    /**
     * Returns the value's toString, or the default when the key is missing or maps to null.
     */
    private static String getValue(Map<String, Object> params, String key, String defaultVal)
    {
        Object val = params.get(key);
        if (val != null)
        {
            return val.toString();
        }
        return defaultVal;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.info_alert_popup_layout;
    }

    /**
     * Overridable defaults that look up resource strings by key.
     */
    protected String getDefaultOkTitle(DarioResources resources) {
        return resources.getString("AlertButtonOkTitle");
    }

    protected String getDefaultCancelTitle(DarioResources resources) {
        return resources.getString("ContactUsCloseButtonTitle");
    }

    /**
     * Non-static inner class, so instances need an enclosing InfoAlertPopup, which initialize(Map)
     * supplies implicitly.
     */
    public class AlertPopupMissingArgumentException extends Exception {
        public AlertPopupMissingArgumentException(String message)
        {
            super(message);
        }
    }
}
