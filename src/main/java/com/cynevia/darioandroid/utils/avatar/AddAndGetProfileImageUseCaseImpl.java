/*
 * Keeps the current profile bitmap in a shared BehaviorSubject and feeds it from the gateway's
 * stream of file reference models, and also saves new bitmaps to local PNG files and uploads them.
 * The first subscriber to registerForUserProfileImageBitmapUpdate starts one gateway subscription
 * and the last unsubscribe stops it, with a counter tracking how many are live. Each model from
 * the gateway becomes a bitmap, either read from a local file or downloaded by the image loader; a
 * null model emits null. Saving writes the PNG, stores its relative path through the gateway, then
 * uploads the file and stores the returned id through the gateway as the new path.
 */
package com.cynevia.darioandroid.utils.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.amazonaws.ImageLoader;
import com.cynevia.darioandroid.fileReferenceModel.FileReferenceModel;
import com.cynevia.darioandroid.fragments.entry.carbs.AmazonImageUploadGateway;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.FileUtils;
import com.cynevia.darioandroid.utils.ImageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

/**
 * This class is a "use case"
 * It is designed to handle the two main calls of the public api:
 * 1. you can register for image updates to a user
 * 2. you can submit new image
 * <br>
 * it is responsible for checking if a new image needs to be downloaded or uploaded.
 * and will do so automatically.
 * <br>
 * It also saves images locally in a uniform way so that the image cache can find them.
 */
public class AddAndGetProfileImageUseCaseImpl implements IGetAndSetProfileImageUseCase {

    public static final String PNG = ".png";
    /**
     * A BehaviorSubject replays its latest value, including a null, to each new subscriber, so a
     * screen that subscribes late gets the current image at once.
     */
    public BehaviorSubject<Bitmap> pictureNotifier;
    /**
     * Number of live subscriptions to the observable returned by
     * registerForUserProfileImageBitmapUpdate; at 0 no gateway subscription should be running.
     */
    private int subscribers = 0;

    private final IAddAndGetProfileImageGateway mAddAndGetProfileImageGateway;
    private final AmazonImageUploadGateway mImageUploadGateway;
    private Subscription subscription;


    /**
     * Appended to the app's files directory to form the images folder, and also used as the marker
     * where removeSystemPrefixOfAbsolutePath cuts a path.
     */
    private static final String PROFILE_IMAGE_FOLDER = "/Dario";
    public static final String PROFILE_IMAGE_PREFIX_KEY = PersonalProfileImageController.PROFILE_IMAGE_DOCUMENT_NAME;

    public AddAndGetProfileImageUseCaseImpl(IAddAndGetProfileImageGateway mAddAndGetProfileImageGateway) {
        pictureNotifier =  BehaviorSubject.create();
        this.mAddAndGetProfileImageGateway = mAddAndGetProfileImageGateway;
        mImageUploadGateway = new AmazonImageUploadGateway();
    }

    @Override
    public Observable<Bitmap> registerForUserProfileImageBitmapUpdate(Context context) {
        // Reference counting: the first subscribe (0 to 1) starts the gateway feed and later ones
        // only increment; with two subscribers, the first unsubscribe leaves 1 and the second
        // brings it to 0, which stops the feed.
        return pictureNotifier.doOnSubscribe(new Action0() {
            @Override
            public void call() {
                DarioUtils.logE("subscribing to registerForUserProfileImageBitmapUpdate subscribers " + subscribers);
                if (subscribers == 0) {
                    startGettingImageUpdatesFromGateway();
                }
                subscribers++;
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                subscribers--;
                if (subscribers == 0) {
                    stopGettingImageUpdatesFromGateway();
                }

            }
        });
    }

    private void stopGettingImageUpdatesFromGateway() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    private void startGettingImageUpdatesFromGateway() {
        // The subscription is kept so stopGettingImageUpdatesFromGateway can end it;
        // subscribeOn(io) runs the gateway work and the file reads in emitBitmap off the caller's
        // thread.
        subscription = mAddAndGetProfileImageGateway.getProfileImageFileReferenceModel()
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<FileReferenceModel>() {
                    @Override
                    public void call(final FileReferenceModel model) {
                        if (model == null) {
                            pictureNotifier.onNext(null);
                        } else {
                            // A reference that is a local path with the file still on disk is
                            // uploaded again before it is shown; emitBitmap runs whether or not an
                            // upload was started.
                            if (ImageUtils.isPathLocal(model.getRef())) {
                                if (ImageUtils.isFileExistLocally(model.getRef())) {
                                    uploadImage(ImageUtils.addSystemAbsolutePathIfNeeded(model.getRef()), model);
                                }
                            }
                            emitBitmap(model, pictureNotifier);
                        }
                    }
                });
    }


    /**
     * A cached file at the resolved path is decoded and emitted directly; otherwise the image
     * loader downloads by the model's ref and the callback emits the result. An IOException goes
     * to onError, which ends the subject for every subscriber.
     */
    private void emitBitmap(FileReferenceModel model, final BehaviorSubject<Bitmap> pictureNotifier) {
        //gets path for both local and firebase images because they can be cached,
        // and if they are not try to download them.
        String filePath = getFilePathFromFileRefModel(model);
        File file = new File(filePath);
        if (file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                pictureNotifier.onNext(BitmapFactory.decodeStream(fis));
                fis.close();
            } catch (IOException e) {
                pictureNotifier.onError(e);
            }
        } else {
            ImageLoader.initialize(Dario.getInstance())
                    .loadImage(model.getRef(), null,
                            new ImageLoader.ImageLoaderCallback() {
                                @Override
                                public void OnDownload(String pictureDownloadSimunTokeReference, ImageView imageView, Bitmap picture) {
                                    pictureNotifier.onNext(picture);
                                }
                            }, ImageLoader.FASTEST_QUEUE, 18748800, model.getRef());
        }
    }

    @Override
    public void saveUserProfileImageBitmap(Context context, Bitmap bitmap) {
        // A null bitmap clears the stored path instead of writing a file; if the local save fails,
        // nothing is stored or uploaded.
        if (bitmap == null) {
            mAddAndGetProfileImageGateway.removeProfileImagePath();
        }else {
            File imageFile = saveImageLocally(context, bitmap);
            if (imageFile != null) {
                // Example: "<filesDir>/Dario/profileImageX.png" is stored as
                // "/Dario/profileImageX.png"; getFilePathFromFileRefModel prepends the files
                // directory again when reading.
                String fileRefRelativePath = removeSystemPrefixOfAbsolutePath(imageFile.getPath());
                FileReferenceModel refModel = mAddAndGetProfileImageGateway.saveProfileImagePath(fileRefRelativePath);
                if (!refModel.isEmpty()) {
                    uploadImage(imageFile.getPath(), refModel);
                }
            }
        }
    }

    private String removeSystemPrefixOfAbsolutePath(String absolutePath) {
        String result = absolutePath;
        // The cut starts at the first occurrence of "/Dario"; a path without it is returned
        // unchanged.
        if (absolutePath.indexOf(getImagesFolderName()) != -1) {
            result = absolutePath.substring(absolutePath.indexOf(getImagesFolderName()));
        }
        return result;
    }

    /**
     if the image is local
     return the reference prefixed with the app's files directory (unless it already is)
     <br>else
     return the local cache path built from the model's id.
     */
    @NonNull
    private String getFilePathFromFileRefModel(FileReferenceModel model) {
        String filePath;
        // Local references may be stored relative, as produced by
        // removeSystemPrefixOfAbsolutePath, so the files directory is prepended only when it is
        // missing; remote references map to a cache path built from the model's id.
        if (ImageUtils.isPathLocal(model.getRef())) {
            filePath = model.getRef();
            String systemPrefix = Dario.getInstance().getApplicationContext().getFilesDir().getAbsolutePath();
            if (!filePath.startsWith(systemPrefix)) {
                filePath = systemPrefix + filePath;
            }
        } else {
            filePath = ImageUtils.buildImagePath(Dario.getInstance(), model.getId());
        }
        return filePath;
    }


    private void uploadImage(final String absolutePathOfFile, final FileReferenceModel refModel) {
        // The loader's cache maps the old reference to the local file before uploading, so the
        // image can be found without a download. After upload, the generated id is mapped to the
        // same file and then saved as the new path; a null or empty id stops both steps, and
        // upload errors are only logged.
        savePathOfImageInCache(refModel.getRef(), absolutePathOfFile);
        mImageUploadGateway.storeImage(absolutePathOfFile).observeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String generatedId) {
                        if (generatedId == null || generatedId.isEmpty()) {
                            return;
                        }
                        savePathOfImageInCache(generatedId, absolutePathOfFile);
                        mAddAndGetProfileImageGateway.saveProfileImagePath(generatedId);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DarioUtils.logE("fail to upload image " + throwable);
                    }
                });
    }

    private void savePathOfImageInCache(String imagePath, String filePath) {
        Dario.getInstance().getImageLoader().addExistingFile(imagePath, filePath);
    }

    /** saves profile image as a PNG in the app's images folder, named with the current date and time.
     * returns the saved file, or null if saving failed.
     */
    private File saveImageLocally(Context context, Bitmap image) {
        // The result of mkdirs is ignored; if the folder cannot be made, opening the output stream
        // throws and the method returns null.
        File file = new File(getImagesFolderAbsolutePath(context));
        file.mkdirs();
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy-h-mm-ss");
        String dateString = formatter.format(date);
        // Name is the prefix ("profileImage"), the formatted time and ".png"; a file with the same
        // name is erased first so the new bitmap replaces it.
        File fileName = new File(file, PROFILE_IMAGE_PREFIX_KEY + dateString + PNG);
        FileUtils.eraseFileIfExist(fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fileName);
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
            // PNG is a lossless format, the compression factor (100) is ignored
            out.flush();
            out.close();
            return fileName;
        } catch (Exception e) {
            DarioUtils.logException("exception while saving new image", e);

        }
        // Reached on any exception while writing; the caller treats null as "not saved" and skips
        // storing and uploading.
        return null;
    }

    @NonNull
    private String getImagesFolderAbsolutePath(Context context) {
        return context.getFilesDir().getPath() + PROFILE_IMAGE_FOLDER;
    }

    @NonNull
    private String getImagesFolderName() { return PROFILE_IMAGE_FOLDER; }
}
