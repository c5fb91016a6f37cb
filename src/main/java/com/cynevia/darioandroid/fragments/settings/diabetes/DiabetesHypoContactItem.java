/*
 * Row that shows one hypo contact person by name and, in edit mode, reports clicks to a listener.
 * The boolean passed tells a click on the remove button apart from a click on the row itself.
 * Outside edit mode both click handlers are cleared and the remove button is hidden.
 */
package com.cynevia.darioandroid.fragments.settings.diabetes;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.database.event.HypoContactPerson;

public class DiabetesHypoContactItem extends FrameLayout {

    public DiabetesHypoContactItem(@NonNull Context context) {
        super(context);
        init(context);
    }

    public DiabetesHypoContactItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private TextView mNameView;
    private View mRemoveButton;
    /**
     * Read by the click handlers at click time, so a click reports whichever person was set last.
     */
    private HypoContactPerson mPerson;
    private HypoContactClickListener mListener;

    private void init(Context context) {
        inflate(context, R.layout.diabetes_hypo_contact_cell_item,this);
        mNameView = (TextView) findViewById(R.id.hypo_contact_item_name);
        mRemoveButton = findViewById(R.id.hypo_contact_item_remove_btn);
    }

    public void setListener(HypoContactClickListener listener) {
        mListener = listener;
    }

    public void setPerson(HypoContactPerson person) {
        // The person must not be null, since its name is read straight away.
        mPerson = person;
        mNameView.setText(mPerson.getName());
    }

    public void setEditMode(boolean editMode) {
        if (editMode) {
            mRemoveButton.setVisibility(View.VISIBLE);
            mNameView.setTextColor(getResources().getColor(R.color.dario_t3));
            mRemoveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // false marks a click on the remove button.
                        mListener.onItemClick(false,mPerson);
                    }
                }
            });
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // true marks a click on the row itself rather than on the remove button.
                        mListener.onItemClick(true,mPerson);
                    }
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout, so the name keeps
            // its place in both modes.
            mRemoveButton.setVisibility(View.INVISIBLE);
            mNameView.setTextColor(getResources().getColor(R.color.dario_t2));
            mRemoveButton.setOnClickListener(null);
            setOnClickListener(null);
        }
    }

    public interface HypoContactClickListener {
        void onItemClick(boolean isEdit, HypoContactPerson model);
    }
}
