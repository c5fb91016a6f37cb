/*
 * Profile name field that swaps between a formatted read-only line and two edit fields for first
 * and last name. The edit fields hold the name: the getters read them, and the setters write both
 * the fields and the formatted line. Returning to default mode rebuilds the line from the fields,
 * so edits appear once editing ends.
 */
package com.cynevia.darioandroid.fragments.settings.profile.name;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.settings.profile.EditProfileView;

public class ChooseNameView extends EditProfileView {

    private View mNameOutputPanel;
    private TextView mNameTextView;

    private View mNameEditPanel;
    private NameEditTextView mFirstNameEditText;
    private NameEditTextView mLastNameEditText;

    public ChooseNameView(Context context) {
        super(context);
    }

    public ChooseNameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        // Runs from the EditProfileView constructor, before this class's own field initializers,
        // which is why the view fields here have none.
        inflate(getContext(), R.layout.personal_profile_choose_name_view, this);
        mNameEditPanel = findViewById(R.id.name_edit_panel);
        mNameOutputPanel = findViewById(R.id.name_output_panel);
        mNameTextView = (TextView) mNameOutputPanel.findViewById(R.id.name_text_view);
        mFirstNameEditText = (NameEditTextView) mNameEditPanel.findViewById(R.id.first_name_edit_view);
        mLastNameEditText = (NameEditTextView) mNameEditPanel.findViewById(R.id.last_name_edit_view);
    }

    @Override
    protected void onDefaultModeSelected() {
        mNameOutputPanel.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps both panels occupying layout space, so swapping modes
        // does not resize the view.
        mNameEditPanel.setVisibility(View.INVISIBLE);
        applyName(getFirstName(), getLastName());
    }

    @Override
    protected void onEditModeSelected() {
        mNameEditPanel.setVisibility(View.VISIBLE);
        mNameOutputPanel.setVisibility(View.INVISIBLE);
    }

    /**
     * Null parts become empty strings, because String.format would otherwise print the word null;
     * the format resource receives first name, then last name.
     */
    private void applyName(String firstName, String lastName) {
        if (firstName == null) {
            firstName = "";
        }

        if (lastName == null) {
            lastName = "";
        }


        mNameTextView.setText(
                String.format(getResources().getString(R.string.personal_profile_name_format),
                        firstName, lastName));
    }

    public String getFirstName() {
        return mFirstNameEditText.getText();
    }

    public String getLastName() {
        return mLastNameEditText.getText();
    }

    public void setName(String firstName, String lastName) {
        applyName(firstName, lastName);
        mFirstNameEditText.setText(firstName);
        mLastNameEditText.setText(lastName);
    }

    public void setFirstName(String firstName) {
        // The other half comes from the current edit field, so the line reflects any unsaved edit
        // to that half.
        applyName(firstName, getLastName());
        mFirstNameEditText.setText(firstName);
    }
    public void setLastName(String lastName) {
        applyName(getFirstName(), lastName);
        mLastNameEditText.setText(lastName);
    }


    public void setHints(String firstNameHint, String lastNameHint) {
        mFirstNameEditText.setHintText(firstNameHint);
        mLastNameEditText.setHintText(lastNameHint);
    }
}
