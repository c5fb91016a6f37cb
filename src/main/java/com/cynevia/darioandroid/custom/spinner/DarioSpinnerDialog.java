/*
 * A dialog whose whole content is a divider-less ListView with a transparent background, filled
 * through chainable setters that DarioSpinner calls before show(). Touches outside close it
 * through setCanceledOnTouchOutside, and touches that reach the dialog itself dismiss it.
 */
package com.cynevia.darioandroid.custom.spinner;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

public class DarioSpinnerDialog extends Dialog {

    private ListView mListView;

    public DarioSpinnerDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    private void init() {
        mListView = new ListView(getContext());
        setContentView(mListView);
        mListView.setDivider(null);

        // Alpha 0 makes the list background fully transparent whatever the colour channels are.
        mListView.setBackgroundColor(Color.argb(0, 0, 110, 0));
        setCanceledOnTouchOutside(true);
    }

    public DarioSpinnerDialog setSingleChoiceItems(DarioSpinner.DropDownAdapter adapter, int selectedIndex, AdapterView.OnItemClickListener listener) {
        mListView.setAdapter(adapter);
        // Scrolls the list so the current selection is in view.
        mListView.setSelection(selectedIndex);
        mListView.setOnItemClickListener(listener);
        return this;
    }

    public DarioSpinnerDialog setCancelListener(OnCancelListener listener) {
        super.setOnCancelListener(listener);
        return this;
    }

    /**
     * Touch events that reach the dialog rather than the list dismiss it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dismiss();
        return false;
    }

    public DarioSpinnerDialog setDismissListener(OnDismissListener onDismissListener) {
        super.setOnDismissListener(onDismissListener);
        return this;
    }

}
