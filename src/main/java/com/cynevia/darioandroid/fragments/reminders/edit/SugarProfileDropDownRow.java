/*
 * Wraps a row layout in a FrameLayout: a title label and a DropDownView. Its public methods pass
 * items, the selected index, the expand listener and collapse requests straight to the
 * DropDownView. Both constructors run init, so the child views exist once construction ends.
 */
package com.cynevia.darioandroid.fragments.reminders.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.R;

import java.util.List;

public class SugarProfileDropDownRow extends FrameLayout {

    private TextView mInfo;
    private DropDownView mValue;

    public SugarProfileDropDownRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SugarProfileDropDownRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The row is inflated without a parent and then added as the only child, so all of its
        // content comes from this layout resource.
        View sugarProfileDropDownRow = inflate(getContext(), R.layout.edit_sugar_profile_drop_down_row_layout3, null);
        mValue = (DropDownView) sugarProfileDropDownRow.findViewById(R.id.value);
        mInfo = (TextView) sugarProfileDropDownRow.findViewById(R.id.info_title);
        addView(sugarProfileDropDownRow);
    }

    public void setValues(List<String> items, DropDownView.OnItemSelectedListener listener,
                          int selectedIndex) {
        mValue.setItems(items, listener, selectedIndex);
    }

    public void setSelectedIndex(int selectedIndex) {
        mValue.setSelectedIndex(selectedIndex);
    }

    public void setInfo(String info) {
        mInfo.setText(info);
    }

    /**
     * Closes the list through the DropDownView's hideDropDownList.
     */
    public void collapseDropDownList() {
        mValue.hideDropDownList();
    }

    public void setOnExpandListener(DropDownView.OnExpandListener onExpandListener) {
        mValue.setOnExpandListener(onExpandListener);
    }
}
