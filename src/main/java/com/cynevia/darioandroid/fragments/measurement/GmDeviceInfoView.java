/*
 * Horizontal row that shows a glucometer's serial, model and version as label and value pairs.
 * Each pair is a small holder whose text views are looked up once, right after the layout is
 * inflated. updateDeviceInfo fills the values or hides the whole row. updateLabels sets the titles
 * from a resources lookup. Both rely on the holders created in the constructor.
 */
package com.cynevia.darioandroid.fragments.measurement;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.glucometer.DriverDevice;
import com.cynevia.darioandroid.resource.DarioResources;

public class GmDeviceInfoView extends LinearLayout {

    public GmDeviceInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {

        setOrientation(HORIZONTAL);
        // Inflating with this view as root attaches the layout's children here, so the lookups
        // below can find them; the layout must contain all six title and value ids, or setText
        // later fails on null.
        LayoutInflater.from(context).inflate(R.layout.gm_device_info, this);

        mSerialInfo = new InfoHolder(this, R.id.gm_device_info_serial_title, R.id.gm_device_info_serial_value);
        mModelInfo = new InfoHolder(this, R.id.gm_device_info_model_title, R.id.gm_device_info_model_value);
        mVersionInfo = new InfoHolder(this, R.id.gm_device_info_version_title, R.id.gm_device_info_version_value);
    }

    private InfoHolder mSerialInfo;
    private InfoHolder mModelInfo;
    private InfoHolder mVersionInfo;


    public void updateDeviceInfo(@Nullable DriverDevice device) {
        // A null argument falls back to the currently connected device; if that is also null, or
        // the device reports empty, the row is hidden rather than cleared.
        if (device == null) device = Dario.getCurrentConnectedDevice();

        if (device != null && !device.isEmpty()) {
            setVisibility(VISIBLE);
            // %02d zero-pads to two digits, e.g. 7 becomes "07" while 123 stays "123"; the version
            // is shown unpadded.
            mSerialInfo.setValue(String.format("%02d", device.getSerial()));
            mModelInfo.setValue(String.format("%02d", device.getModel()));
            mVersionInfo.setValue(String.valueOf(device.getVersion()));
        } else {
            setVisibility(GONE);
        }
    }


    public void updateLabels(DarioResources darioResources) {
        mSerialInfo.setLabel(darioResources.getString("AVCGMSerial"));
        mModelInfo.setLabel(darioResources.getString("AVCGMModel"));
        mVersionInfo.setLabel(darioResources.getString("AVCGMVersion"));
    }


    private static class InfoHolder {

        TextView labelView;
        TextView valueView;

        public InfoHolder(@NonNull View parent, @IdRes int titleViewId, @IdRes int valueViewId) {
            labelView = (TextView) parent.findViewById(titleViewId);
            valueView = (TextView) parent.findViewById(valueViewId);
        }

        public void setLabel(String label) {
            labelView.setText(label);
        }

        public void setValue(String value) {
            valueView.setText(value);
        }
    }

}
