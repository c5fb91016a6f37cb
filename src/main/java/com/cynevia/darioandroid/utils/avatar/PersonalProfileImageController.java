package com.cynevia.darioandroid.utils.avatar;

import android.graphics.Bitmap;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.ImageUtils;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * this is a profile image controller for a GUI that displays the current image, or allows a user to change his image.
 */
public class PersonalProfileImageController {

    public static final String PROFILE_IMAGE_DOCUMENT_NAME = "profileImage";
    private IGetAndSetProfileImageUseCase mAddAndGetProfileImageUseCaseImpl;
    private Bitmap mProfileImage;
    private Subscription subscriptionForImageUpdate;

    /**
     *  the use case is used for retrieving and saving the profile image.
     */
    public PersonalProfileImageController(IGetAndSetProfileImageUseCase addAndGetProfileImageUseCaseImpl) {
        mAddAndGetProfileImageUseCaseImpl = addAndGetProfileImageUseCaseImpl;
    }

    /**
     * you can save from outside the controller only by calling setProfileImage method
     */
    private void saveProfileImage() {
        log("setProfileImage: ");
        mAddAndGetProfileImageUseCaseImpl.saveUserProfileImageBitmap(Dario.getInstance(), mProfileImage);
    }

    /**
     * to prevent cycles of updatings, we make sure to update only if the new image differs from the local one
     *
     * @param image - the image to up date to
     * @return - returns true if updated. false otherwize.
     */
    synchronized private boolean updateProfileImage(Bitmap image) {
        // Synchronized so the compare and the assign are not interleaved between main-thread
        // updates and setProfileImage callers.
        if (!ImageUtils.areBitmapsEqual(mProfileImage, image)) {
            mProfileImage = image;
            return true;
        }
        return false;
    }


    /**
     * SAVES the given bitmap as the profile image.
     * saving automatically involves check if this bitmap is already the bitmap that we have
     * @param image - may be null! if so the profile image path is removed.
     */
    public void setProfileImage(Bitmap image) {
        // Only an image that differs from the one in memory is saved. Images arriving from the use
        // case are stored without saving, so they never start another upload.
        if (updateProfileImage(image)) {
            saveProfileImage();
        }
    }

    /**
     * returns the current image held in memory.
     * CAUSTION: the method may return NULL
     * @return - the current locally cached image that was retrievied from the database.
     * if this is null - the caller can use "registerImageUpdateObservers" to have
     * the image filled in when it arrives.
     */
    public Bitmap getCachedProfileImage() {
        return mProfileImage;
    }

    /**
     * subscribes to profile image updates; each update is stored in memory on the MAIN THREAD
     * via Observable.observeOn
     */
    public void registerImageUpdateObservers() {

        // subscribeOn(io) starts the gateway subscription off the main thread.
        // observeOn(mainThread) makes every write to mProfileImage from updates happen on the main
        // thread.
        subscriptionForImageUpdate = mAddAndGetProfileImageUseCaseImpl.registerForUserProfileImageBitmapUpdate(Dario.getInstance())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {

                    @Override
                    public void call(Bitmap image) {
                        // The return value is ignored because incoming images only update memory
                        // and are never saved back.
                        updateProfileImage(image);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DarioUtils.logException("Exception while loading profile picture", throwable);
                    }
                });
    }

    /**
     * stops receiving image updates and releases the use case
     */
    public void unregisterImageUpdateObservers() {
        if (subscriptionForImageUpdate != null && !subscriptionForImageUpdate.isUnsubscribed()) {
            subscriptionForImageUpdate.unsubscribe();
        }
        // After this, setProfileImage with a differing image and registerImageUpdateObservers must
        // not be called, since the use case is gone.
        mAddAndGetProfileImageUseCaseImpl = null;
    }

    /**
     * drops the image held in memory.
     */
    public void clear() {
        if (mProfileImage != null) {
            mProfileImage = null;
        }
    }

    public static void log(String message) {
        DarioUtils.log(message);
    }
}
