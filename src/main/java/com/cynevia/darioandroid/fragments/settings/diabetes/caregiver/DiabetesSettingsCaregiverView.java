/*
 * Caregiver settings row that carries out the presenter's view calls on the inherited text-value
 * row. The name goes to the row's value, the title to its info text, and the button image to its
 * image.
 */
package com.cynevia.darioandroid.fragments.settings.diabetes.caregiver;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.View;

import com.cynevia.darioandroid.custom.simpleRows3.DiabetesSettingsTextValueRow;

public class DiabetesSettingsCaregiverView extends DiabetesSettingsTextValueRow implements CaregiverMvp.CaregiverViewOps {


    public DiabetesSettingsCaregiverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiabetesSettingsCaregiverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void setCaregiverName(String caregiverName) {
        setValue(caregiverName);
    }


    @Override
    public void setCaregiverButtonImage(@DrawableRes int drawableRes) {
        setImageVisibility(View.VISIBLE);
        setImageResource(drawableRes);
    }


    @Override
    public void hideCaregiverButtonImage() {
        // INVISIBLE rather than GONE keeps the space the image takes in the layout.
        setImageVisibility(View.INVISIBLE);
    }

    @Override
    public void setCaregiverTitle(String title) {
        setInfo(title);
    }
}
