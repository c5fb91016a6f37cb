/*
 * Turns the gateway's stream of CarbsEntity lists into CarbsItem lists, and writes new, edited and
 * favorite foods back through the same gateway. Images are written as PNG files under a generated
 * name. The relative path is stored through the gateway and registered with the ImageLoader cache;
 * the file is then uploaded, and a non-empty uploaded path replaces the stored one. Loading
 * resolves a stored reference to a file on disk, or falls back to an ImageLoader download. All
 * change listeners share one gateway subscription: the first notifyOnUpdatedFood call opens it,
 * and removing the last listener closes it.
 */
package com.cynevia.darioandroid.fragments.entry.carbs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.ImageView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.amazonaws.ImageLoader;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.fileReferenceModel.FileReferenceModel;
import com.cynevia.darioandroid.fragments.entry.CarbsItem;
import com.cynevia.darioandroid.fragments.entry.CustomCarbsItem;
import com.cynevia.darioandroid.fragments.entry.carbs.model.CarbsEntity;
import com.cynevia.darioandroid.fragments.entry.carbs.model.CarbsEntityToCarbsItemMapper;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.HockeyLogUtils;
import com.cynevia.darioandroid.utils.ImageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Emitter;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The upload gateway is built inside the constructor, while the recent-foods gateway, database and
 * resources come from the caller.
 */
public class GetAndAddFoodItemsUseCase implements IGetAndAddFoodItemsUseCase {

    private DBAdapter db;
    private DarioResources mDarioLocalResources;
    private AmazonImageUploadGateway mImageUploadGateway;
    /**
     * Every gateway change event is fanned out to each listener in this list; the contains() check
     * in notifyOnUpdatedFood keeps each listener in it at most once.
     */
    private List<FoodChangeEventListener> foodChangeObservers = Collections.synchronizedList(new ArrayList<FoodChangeEventListener>());
    private final RecentFoodsGateway mRecentFoodsGatewayNew;
    /**
     * The one shared subscription to gateway change events; it is null until the first listener
     * registers and is unsubscribed when the list becomes empty.
     */
    private Subscription subscriptionToUpdateFoodList;


    GetAndAddFoodItemsUseCase(RecentFoodsGateway recentFoodsGatewayNew,
                              DBAdapter db, DarioResources darioLocalResources ) {
        this.db = db;
        this.mDarioLocalResources = darioLocalResources;
        this.mImageUploadGateway = new AmazonImageUploadGateway();
        this.mRecentFoodsGatewayNew = recentFoodsGatewayNew;
    }

    @Override
    public Observable<List<CarbsItem>> getFoodList() {
        Observable<List<CarbsEntity>> observableOfCarbEntity = mRecentFoodsGatewayNew.getFoodList();
        // Each emitted entity list is mapped in order. An entity whose mapping returns null or
        // throws is dropped and logged, so one bad record does not fail the whole list; for
        // example, three entities where the second throws give a two-item list.
        Observable<List<CarbsItem>> listObservable = observableOfCarbEntity.map(new Func1<List<CarbsEntity>, List<CarbsItem>>() {
            @Override
            public List<CarbsItem> call(List<CarbsEntity> orderedCarbsEntities) {

                List<CarbsItem> foodItemsAdded = new ArrayList<>();
                for (CarbsEntity carbsItem : orderedCarbsEntities) {
                    try {
                        CarbsItem item = CarbsEntityToCarbsItemMapper.fromCarbsEntityToCarbsItem(carbsItem, db, mDarioLocalResources, carbsItem.getModificationTime());
                        if (item != null) {
                            // The favorite flag is copied from the entity onto the mapped item
                            // before the item is added.
                            item.setFavorite(carbsItem.getIsFavorite());
                            foodItemsAdded.add(item);
                        }
                    } catch (Exception e) {
                        DarioUtils.logException("crash while parsing food from FB, UID " + carbsItem.getKEventPrototypeUID(), e);
                        HockeyLogUtils.crachApplicationInDebugAndlogExceptionToHockeyInProduction(e, "crash while parsing food from FB, UID " + carbsItem.getKEventPrototypeUID());
                    }

                }
                return foodItemsAdded;
            }
        });
        return listObservable;
    }

    @Override
    public Observable<Boolean> setFoodItemFavoriteValue(CarbsItem carbsItem) {
        CarbsEntity carbsEntity = CarbsEntityToCarbsItemMapper.toCarbsEntityFromCarbsItem(carbsItem);
        // The gateway's Boolean stream is returned as is, so success or failure is whatever the
        // gateway emits.
        return mRecentFoodsGatewayNew.updateFavoriteProperty(carbsEntity);
    }

    @Override
    public Observable<Boolean> addNewFoodItem(final CarbsItem carbsItem) {
        final CarbsEntity carbsEntity = CarbsEntityToCarbsItemMapper.toCarbsEntityFromCarbsItem(carbsItem);

        // Success is judged only by the key the gateway returns: null or empty maps to false. The
        // image of a CustomCarbsItem is saved under carbsItem.getKey(), not under the returned
        // key. That save runs inside map, so it happens on whatever thread the gateway emits on,
        // before the Boolean reaches the subscriber.
        return mRecentFoodsGatewayNew.saveFoodItem(carbsEntity)
                .map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String newKey) {
                if (carbsItem instanceof CustomCarbsItem) {
                    Bitmap imageBitmap = ((CustomCarbsItem) carbsItem).imageBitmap;
                    if (imageBitmap != null) {
                        saveImageOfFood(Dario.getInstance(), carbsItem.getKey(), imageBitmap);
                    }
                }


                    return newKey != null && !newKey.isEmpty();

            }
        });
    }

    @Override
    public void updateFoodItem(CustomCarbsItem carbsItem, boolean hasImageChanged) {

        CarbsEntity carbsEntity = CarbsEntityToCarbsItemMapper.toCarbsEntityFromCarbsItem(carbsItem);


        // The gateway update is started without waiting for a result. Image work runs only when
        // hasImageChanged is true; a null bitmap then means the image was cleared, and the stored
        // image reference is removed instead of saved.
        mRecentFoodsGatewayNew.updateFoodItem(carbsEntity);
        if (!hasImageChanged) return;

        Bitmap imageBitmap = carbsItem.imageBitmap;
        if (imageBitmap != null) {
            saveImageOfFood(Dario.getInstance(), carbsItem.getKey(), imageBitmap);
        } else {
            removeImageOfFood(Dario.getInstance(), carbsItem.getKey());
        }

    }

    @Override
    public void removeOnUpdatedFoodNotification(FoodChangeEventListener observer) {
        foodChangeObservers.remove(observer);


        // The shared gateway subscription is kept while at least one listener remains; a later
        // notifyOnUpdatedFood call opens a fresh one.
        if(foodChangeObservers.size()>0) return;

        if (subscriptionToUpdateFoodList != null && !subscriptionToUpdateFoodList.isUnsubscribed())
            subscriptionToUpdateFoodList.unsubscribe();
    }

    @Override
    public void notifyOnUpdatedFood(FoodChangeEventListener observer) {
        if (!foodChangeObservers.contains(observer))
            foodChangeObservers.add(observer);

        // While a live subscription exists, a new registration only joins the listener list, so
        // the gateway stream is never subscribed twice at once.
        if(subscriptionToUpdateFoodList != null && !subscriptionToUpdateFoodList.isUnsubscribed()) return;

        // Gateway events are subscribed on the io scheduler and delivered on the main thread, so
        // every listener callback runs on the UI thread.
        subscriptionToUpdateFoodList = mRecentFoodsGatewayNew.notifyOnUpdatedFood()

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CarbsEntityWrapper>() {
                    @Override
                    public void call(CarbsEntityWrapper wrapper) {
                        // Each event's entity is mapped once, and the same CarbsItem is handed to
                        // every listener; the wrapper's action picks which callback is called.
                        CarbsItem carbsItem = CarbsEntityToCarbsItemMapper.fromCarbsEntityToCarbsItem(wrapper.getFood(), db, mDarioLocalResources, wrapper.getFood().getModificationTime());
                        switch (wrapper.getAction()) {
                            case ADDED:
                                for (FoodChangeEventListener foodChangeEventListener : foodChangeObservers) {
                                    foodChangeEventListener.onFoodAdded(carbsItem);
                                }
                                break;
                            case REMOVED:
                                for (FoodChangeEventListener foodChangeEventListener : foodChangeObservers) {
                                    foodChangeEventListener.onFoodRemoved(carbsItem);
                                }
                                break;
                            case UPDATE:
                                for (FoodChangeEventListener foodChangeEventListener : foodChangeObservers) {
                                    foodChangeEventListener.onFoodChanged(carbsItem);
                                }
                                break;
                            case MOVED:
                                for (FoodChangeEventListener foodChangeEventListener : foodChangeObservers) {
                                    foodChangeEventListener.onFoodMoved(carbsItem);
                                }
                                break;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are only logged. RxJava then ends the subscription, so
                        // isUnsubscribed() becomes true and the next notifyOnUpdatedFood call
                        // subscribes again.
                        DarioUtils.logException("notifyOnUpdatedFood exception ", throwable);


                    }
                });


    }

    @Override
    public Observable<Bitmap> getImageOfQuickCarb(final String keyOfQuickCarb) {
        // Emits one bitmap, or null, and then completes. A null or empty key, or an empty stored
        // path, gives null. The path is paired with the key in a FileReferenceModel so that
        // emitBitmap can resolve a local file or download the image. With DROP, bitmaps a slow
        // consumer cannot take are discarded.
        return Observable.create(new Action1<Emitter<Bitmap>>() {
            @Override
            public void call(final Emitter<Bitmap> bitmapEmitter) {

                if (finishStreamAndReturnNullIfKeyEmpty(bitmapEmitter, keyOfQuickCarb)) return;

                // The gateway lookup starts anew for each subscriber, because it is made inside
                // create; lookup errors are logged and passed on through onError.
                mRecentFoodsGatewayNew.getImagePathOfQuickCarb(keyOfQuickCarb).subscribe(new Action1<String>() {
                    @Override
                    public void call(String pathToImage) {
                        if (pathToImage == null || pathToImage.isEmpty()) {
                            bitmapEmitter.onNext(null);
                            bitmapEmitter.onCompleted();
                            return;
                        }

                        FileReferenceModel model = FileReferenceModel.createFileReferenceModel(keyOfQuickCarb, pathToImage);
                        emitBitmap(model, bitmapEmitter);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DarioUtils.logException("error for getImagePathOfQuickCarb ", throwable);
                        bitmapEmitter.onError(throwable);
                    }
                });


            }
        }, Emitter.BackpressureMode.DROP);


    }

    @Override
    public Observable<Bitmap> getImageOfFood(final String foodKey) {
        // Follows the same steps as the quick-carb lookup, but reads a FileReferenceModel straight
        // from the gateway. Lookup errors are only logged here and are not passed to the emitter.
        return Observable.create(new Action1<Emitter<Bitmap>>() {
            @Override
            public void call(final Emitter<Bitmap> bitmapEmitter) {
                if (finishStreamAndReturnNullIfKeyEmpty(bitmapEmitter, foodKey)) return;

                mRecentFoodsGatewayNew.getImagePathOfFood(foodKey).subscribe(new Action1<FileReferenceModel>() {
                                                                                 @Override
                                                                                 public void call(FileReferenceModel fileReferenceModel) {
                                                                                     if (fileReferenceModel == null || fileReferenceModel.getRef() == null || fileReferenceModel.getRef().isEmpty()) {
                                                                                         bitmapEmitter.onNext(null);
                                                                                         bitmapEmitter.onCompleted();
                                                                                         return;
                                                                                     }

                                                                                     // A reference that names a local path whose file is
                                                                                     // gone completes the stream without emitting any
                                                                                     // item, null included.
                                                                                     if (ImageUtils.isPathLocalButFileDoesNotExistsInDisk(fileReferenceModel.getRef())) {
                                                                                         bitmapEmitter.onCompleted();
                                                                                     } else {
                                                                                         emitBitmap(fileReferenceModel, bitmapEmitter);
                                                                                     }

                                                                                 }
                                                                             }, new Action1<Throwable>() {
                                                                                 @Override
                                                                                 public void call(Throwable throwable) {
                                                                                     DarioUtils.logException("error for getImagePathOfFood ", throwable);
                                                                                 }
                                                                             }
                );

            }
        }, Emitter.BackpressureMode.DROP);

    }


    /**
     * When the resolved file exists, it is decoded directly; decodeStream returns null for data it
     * cannot decode, and that null is emitted. Otherwise ImageLoader downloads model.getRef(), and
     * the bitmap is emitted from its callback, which can arrive after this method has returned.
     */
    private void emitBitmap(final FileReferenceModel model, final Emitter<Bitmap> bitmapEmitter) {

        // The model's id is the food or quick-carb key; it is used only when the reference is not
        // local.
        String filePath = getFilePath(model.getId(), model.getRef());

        File fileToImage = new File(filePath);
        if (fileToImage.exists()) {
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(fileToImage);
                bitmapEmitter.onNext(BitmapFactory.decodeStream(inputStream));
                bitmapEmitter.onCompleted();
                inputStream.close();
            } catch (IOException e) {
                bitmapEmitter.onError(e);
            }
        } else {
            ImageLoader.initialize(Dario.getInstance()).loadImage(model.getRef(),

                    null, new ImageLoader.ImageLoaderCallback() {
                        @Override
                        public void OnDownload(String id, ImageView imageView, Bitmap bitmap) {
                            Log.e("Dario", "onDownload");
                            bitmapEmitter.onNext(bitmap);
                            bitmapEmitter.onCompleted();
                        }
                    }, ImageLoader.FASTEST_QUEUE, 18748800, model.getRef());
        }
    }

    /**
     * The local relative path is stored first, so the reference points at the file on disk until
     * the upload finishes. A non-empty uploaded path then overwrites it, while a null or empty one
     * leaves the local path in place. Nothing is stored if the local write fails.
     */
    @Override
    public void saveImageOfFood(Context context, final String keyOfFood, Bitmap bitmap) {

        final LocalImageData localImageData = saveImageLocally(context, bitmap);
        if (localImageData == null) return;

        mRecentFoodsGatewayNew.addImagePathOfFood(keyOfFood, localImageData.relativePathOfImage);
        Observable<String> pathToUploadedImageObservable = uploadImage(localImageData.absolutePathOfImage);
        pathToUploadedImageObservable.subscribe(new Action1<String>() {
            @Override
            public void call(String pathToUploadedImage) {
                                if (pathToUploadedImage == null || pathToUploadedImage.isEmpty()) {
                                    return;
                                }
                                mRecentFoodsGatewayNew.addImagePathOfFood(keyOfFood, pathToUploadedImage);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                DarioUtils.logE("fail to upload image " + throwable);
            }
        });


    }

    private void removeImageOfFood(Context context, String idOfImage) {

        // The old path emitted by the gateway is only logged, and errors are ignored.
        mRecentFoodsGatewayNew.removeImageOfFood(idOfImage).subscribe(new Action1<String>() {
            @Override
            public void call(String oldPath) {
               DarioUtils.logE("old path "+oldPath);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

    /**
     * Writes the bitmap under a freshly generated name and registers a relative-to-absolute
     * mapping in the ImageLoader cache, so later loads by the relative path find this file.
     * Returns null if the write failed, and callers then stop.
     */
    public LocalImageData saveImageLocally(Context context, Bitmap bitmap) {
        String imageId =
                ImageUtils.generateRandomNameForPicture();

        File fileWithPicture = saveImageLocally(context, imageId, bitmap);
        LocalImageData imageData = null;
        if (fileWithPicture != null) {
            String absolutePath = fileWithPicture.getPath();
            String relativePathOfImage =
                    ImageUtils.removeLocalPathOfFileIfNecessary(absolutePath);
            savePathOfImageInCache(relativePathOfImage, absolutePath);
            imageData = new LocalImageData(relativePathOfImage, absolutePath, imageId);
        }
        return imageData;
    }


    @Override
    public String saveImageOfQuickCarb(Context context, Bitmap bitmap) {


        final LocalImageData imagedata = saveImageLocally(context, bitmap);
        if (imagedata == null) return "";


        mRecentFoodsGatewayNew.addImagePathOfQuickCarb(imagedata.id, imagedata.relativePathOfImage);
        uploadImage(imagedata.absolutePathOfImage).subscribe(new Action1<String>() {
            @Override
            public void call(String pathToUploadedImage) {
                                if (pathToUploadedImage == null || pathToUploadedImage.isEmpty()){
                                    return;
                                }
            mRecentFoodsGatewayNew.addImagePathOfQuickCarb(imagedata.id, pathToUploadedImage);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                DarioUtils.logE("fail to upload image "+ throwable);
            }
        });

        return imagedata.id;
    }

    /**
     * After a successful upload, the uploaded path is mapped in the ImageLoader cache to the local
     * absolute path, so the remote reference resolves to the file already on disk. observeOn(io)
     * moves that step and the subscriber's callback onto the io scheduler.
     */
    private Observable<String> uploadImage(String imagePath) {

        Observable<String> uploadImageObservable = mImageUploadGateway.storeImage(imagePath);

        return uploadImageObservable.observeOn(Schedulers.io()).doOnNext(new Action1<String>() {
            @Override
            public void call(String pathToUploadedImage) {
                if(pathToUploadedImage == null || pathToUploadedImage.isEmpty()) return;

                savePathOfImageInCache(pathToUploadedImage, imagePath);


            }
        });
    }

    private void removeImageLocallyIfExist(String oldImagePath) {

    }

    private void savePathOfImageInCache(String relativePathOfImage, String absolutePathOfImage) {
        // Uses the shared ImageLoader held by the application instance, so the mapping is visible
        // to every later image load in the app.
        ImageLoader darioImageLoader = Dario.getInstance().getImageLoader();
        darioImageLoader.addExistingFile(relativePathOfImage,absolutePathOfImage);
    }

    /**
     * Any existing entry at the built path is deleted before the PNG is written; any exception
     * while writing returns null, and no path is recorded.
     */
    private File saveImageLocally(Context context, String keyOfTheFood, Bitmap bitmap) {
        String imagePath = ImageUtils.buildImagePath(context, keyOfTheFood);

        File imageFile = new File(imagePath);
        imageFile.mkdirs();
        if (imageFile.exists()) {
            imageFile.delete();
        }

        try {
            FileOutputStream imageOutputStreamToSaveTheImage = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, imageOutputStreamToSaveTheImage);
            imageOutputStreamToSaveTheImage.flush();
            imageOutputStreamToSaveTheImage.close();
        } catch (Exception e) {
            DarioUtils.logException("problems saving the new image in food", e);
            return null;
        }

        return imageFile;
    }

    /**
     * Returns true after emitting null and completing, so the caller must return at once and not
     * emit again.
     */
    private boolean finishStreamAndReturnNullIfKeyEmpty(Emitter<Bitmap> bitmapEmitter, String quickCarbKey) {
        if (quickCarbKey == null || quickCarbKey.isEmpty()) {
            Log.e("Dario", "loadImageReference empty key abort");
            bitmapEmitter.onNext(null);
            bitmapEmitter.onCompleted();
            return true;
        } else {
            return false;
        }
    }

    // Local refs are resolved against the app files dir; other refs map to the image path built from the key.
    @NonNull
    private String getFilePath(String keyOfFood, String firebaseRef) {
        String filePath;
        if (ImageUtils.isPathLocal(firebaseRef)) {

            String absolutePathOfFileDir = Dario.getInstance().getApplicationContext().getFilesDir().getAbsolutePath();
            // Example: with a files dir of /data/x/files and a ref of /images/a.png, the result is
            // /data/x/files/images/a.png; a ref that already starts with that dir is used
            // unchanged.
            if (firebaseRef.startsWith(absolutePathOfFileDir)) {
                filePath = firebaseRef;
            } else {
                filePath = absolutePathOfFileDir + firebaseRef;
            }
        } else {

            filePath = ImageUtils.buildImagePath(Dario.getInstance(), keyOfFood);
        }
        return filePath;
    }

    /**
     * The result of one local save: the relative path kept by the gateway, the absolute path used
     * for the upload and for the cache, and the generated id.
     */
    private static class LocalImageData {
        public LocalImageData(String relativePathOfImage, String absolutePathOfImage, String id) {
            this.relativePathOfImage = relativePathOfImage;
            this.absolutePathOfImage = absolutePathOfImage;
            this.id = id;
        }

        private String relativePathOfImage;
        private String absolutePathOfImage;
        private String id;
    }
}
