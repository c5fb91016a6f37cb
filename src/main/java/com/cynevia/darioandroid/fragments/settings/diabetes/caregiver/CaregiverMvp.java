/*
 * Groups the three contracts of the caregiver settings row. The view shows a name, a title and a
 * button image; the model loads and stores the contact; the presenter joins them and runs the
 * edit, save and cancel flow.
 */
package com.cynevia.darioandroid.fragments.settings.diabetes.caregiver;

import android.support.annotation.DrawableRes;

import com.cynevia.darioandroid.resource.DarioResources;

import rx.Observable;

public abstract class CaregiverMvp {

    public interface CaregiverViewOps {
        void setCaregiverName(String caregiverName);

        void setCaregiverButtonImage(@DrawableRes int drawableRes);

        void hideCaregiverButtonImage();

        void setCaregiverTitle(String title);
    }


    public interface CaregiverModelOps {

        /**
         * Emits the stored contact; the presenter observes it on the UI scheduler.
         */
        Observable<ContactDetails> getCaregiver();


        void setCaregiver(ContactDetails name);
    }


    public interface CaregiverPresenterOps {

        void refreshDataOfView();


        void onEditButtonClicked();


        void save();


        void cancel();


        void enterEditMode();


        boolean isCaregiverSetInView();


        void applyLocalization(DarioResources resources);


        void onContactChosenFromAnotherActivity(ContactDetails name);

    }
}
