/*
 * Drives the caregiver settings row. It loads the stored contact from the model, shows its name in
 * the view, and tracks whether a caregiver is set while the user edits. enterEditMode shows a
 * delete or add image, and onEditButtonClicked either clears the name or asks the chooser for a
 * contact, which comes back through onContactChosenFromAnotherActivity. save writes the current
 * contact, or an empty one, to the model; cancel and refreshDataOfView hide the image and reload
 * from the model.
 */
package com.cynevia.darioandroid.fragments.settings.diabetes.caregiver;

import android.support.annotation.DrawableRes;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.settings.diabetes.insulin.clearance.duration.mvvm.schedulers.ISchedulerProvider;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.lang.ref.WeakReference;

import rx.functions.Action1;

public class CaregivePresenter implements CaregiverMvp.CaregiverPresenterOps {
    public static final String TITLE = "CAREGIVER:";
    /**
     * Held weakly, so the presenter does not keep the view alive.
     */
    private final WeakReference<CaregiverMvp.CaregiverViewOps> mViewRef;
    private final CaregiverChooser mChooser;
    private final CaregiverMvp.CaregiverModelOps mModel;
    private final ISchedulerProvider mSchedulerProvider;
    private ContactDetails mCaregiver;
    /**
     * True only when the shown contact has both an email and a name; an empty or partly blank
     * contact counts as no caregiver.
     */
    private boolean mCaregiverSetInView;

    public CaregivePresenter(CaregiverChooser chooser, CaregiverMvp.CaregiverModelOps caregiverModel, CaregiverMvp.CaregiverViewOps view, DarioResources resources,ISchedulerProvider provider) {
        mChooser = chooser;
        mViewRef = new WeakReference<>(view);
        this.mModel = caregiverModel;
        mSchedulerProvider = provider;
    }


    private void loadDataFromModel() {
        DarioUtils.log("");
        // The result reaches the view only after being moved to the UI scheduler. A null result
        // and an error both show an empty contact.
        mModel.getCaregiver().observeOn(mSchedulerProvider.ui()).subscribe(new Action1<ContactDetails>() {
            @Override
            public void call(ContactDetails contactDetails) {
                if (contactDetails == null) {
                    setCaregiverNameInView(ContactDetails.createEmpty());
                } else {
                    setCaregiverNameInView(contactDetails);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                setCaregiverNameInView(ContactDetails.createEmpty());
                DarioUtils.logException("exception in call: ",throwable);
            }
        });
    }


    @Override
    public void refreshDataOfView() {
        DarioUtils.log("");
        if (mViewRef.get() == null) {
            return;
        }
        hideImageOfView();
        loadDataFromModel();
    }


    @Override
    public void onEditButtonClicked() {
        DarioUtils.log("");
        if (isCaregiverSetInView()) {
            showImageOfView(R.drawable.add_food_btn_grey);
            // The removal exists only in the view until save, which then writes an empty contact.
            removeCaregiverNameFromView();
        } else {
            mChooser.chooseCaregiverInAnotherActivity();
        }
    }


    @Override
    public void save() {
        DarioUtils.log("");
        hideImageOfView();
        if (isCaregiverSetInView()) {
            // save the current name that is found in view
            mModel.setCaregiver(mCaregiver);
        } else {
            // save empty name
            mModel.setCaregiver(ContactDetails.createEmpty());
        }
    }


    @Override
    public void cancel() {
        DarioUtils.log("");
        hideImageOfView();
        // Reloading replaces a removed or newly chosen contact with the stored one, because the
        // reloaded value differs from mCaregiver.
        loadDataFromModel();
    }


    @Override
    public void enterEditMode() {
        DarioUtils.log("");
        if (isCaregiverSetInView()) {
            showImageOfView(R.drawable.delete_insulin_btn);
        } else {
            showImageOfView(R.drawable.add_food_btn_grey);
        }
    }


    @Override
    public boolean isCaregiverSetInView() {
        DarioUtils.log("mCaregiver = " + mCaregiver);
        return mCaregiverSetInView;
    }


    @Override
    public void applyLocalization(DarioResources resources) {
        DarioUtils.log("");
        setTitleOfView(resources.getString("DPCaregiverContact"));
    }

    @Override
    public void onContactChosenFromAnotherActivity(ContactDetails contactChosen) {
        // A contact missing either its email or its name is ignored, and the current one stays
        // shown.
        if (contactChosen == null) {
            return;
        } else if (contactChosen.isEmpty()) {
            return;
        }
        showImageOfView(R.drawable.delete_insulin_btn);
        setCaregiverNameInView(contactChosen);
    }

    private void removeCaregiverNameFromView() {
        DarioUtils.log("");
        mCaregiverSetInView = false;
        mCaregiver = null;
        setValueOfView("");
    }


    private void setCaregiverNameInView(ContactDetails caregiver) {
        // An equal contact is skipped, leaving the flag and the view as they were. A contact with
        // email "a" and a blank name is shown but sets the flag false, so save would write an
        // empty contact.
        if (caregiver == null || caregiver.equals(mCaregiver)) {
            return;
        }
        DarioUtils.log("new name " + caregiver);
        mCaregiverSetInView = !caregiver.isEmpty();
        mCaregiver = caregiver;
        setValueOfView(caregiver.name());
    }

    private void showImageOfView(@DrawableRes int res) {
        mViewRef.get().setCaregiverButtonImage(res);
    }

    private void hideImageOfView() {
        mViewRef.get().hideCaregiverButtonImage();
    }

    private void setValueOfView(String name) {
        mViewRef.get().setCaregiverName(name);
    }

    private void setTitleOfView(String name) {
        mViewRef.get().setCaregiverTitle(name);
    }
}
