/*
 * Displays one row for syncing with another app: an icon, a name, a description and a checkbox,
 * all filled in by setData. Toggling the checkbox notifies the registered SyncSwitchListener and
 * then posts a RunKeeperChangeStateEvent on the app event bus. Both happen only while a listener
 * is registered. The listener can be set before or after setData, because the change callback
 * reads the field when it fires.
 */
package com.cynevia.darioandroid.custom.simpleRows3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.crosslibtools.eventBus.DarioEventBus;
import com.cynevia.darioandroid.fragments.settings.fitness.eventBusEvents.RunKeeperChangeStateEvent;

public class SyncWithOtherAppsRow extends FrameLayout {

    private ImageView mAppIcon;
    private TextView mAppName;
    private TextView mAppDescription;
    private CheckBox mCheckBox;
    private SyncSwitchListener mSwitchListener;

    public SyncWithOtherAppsRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SyncWithOtherAppsRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The layout is inflated without a parent and added afterwards. Its root's layout_ attributes
     * from XML are therefore not applied, and addView gives it this FrameLayout's default layout
     * parameters.
     */
    private void init(Context context) {
        RelativeLayout root = (RelativeLayout) ((LayoutInflater) context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.syncing_with_other_apps_row_layout, null);

        mAppIcon = (ImageView) root.findViewById(R.id.app_image);
        mAppName = (TextView) root.findViewById(R.id.app_name);
        mAppDescription = (TextView) root.findViewById(R.id.app_description);
        mCheckBox = (CheckBox) root.findViewById(R.id.fitness_check_box);

        addView(root);
    }

    /**
     * setChecked runs before the new callback is attached, so the first setData does not report
     * its initial state. On a later setData the earlier callback is still attached and fires if
     * state differs from the current check.
     */
    public void setData(int iconRes, String appName, String appDescription, boolean state) {
        mAppIcon.setImageResource(iconRes);
        mAppName.setText(appName);
        mAppDescription.setText(appDescription);
        mCheckBox.setChecked(state);
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mSwitchListener != null) {
                    mSwitchListener.onSwitch(isChecked);

                    DarioEventBus.getInstance().post(new RunKeeperChangeStateEvent(isChecked));
                }
            }
        });
    }

    /**
     * Receives the new checked state each time the checkbox changes after setData has attached the
     * callback.
     */
    public interface SyncSwitchListener {
        void onSwitch(boolean checked);
    }

    public void setOnSwitchListener(SyncSwitchListener switchListener) {
        mSwitchListener = switchListener;
    }
}
