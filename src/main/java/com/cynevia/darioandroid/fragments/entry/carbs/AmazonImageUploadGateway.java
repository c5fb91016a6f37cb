/*
 * Uploads a local image file through the shared RxAmazonFileService instance and returns the
 * result as a String Observable.
 */
package com.cynevia.darioandroid.fragments.entry.carbs;

import com.cynevia.darioandroid.amazonaws.RxAmazonFileService;

import rx.Observable;
import rx.schedulers.Schedulers;

public class AmazonImageUploadGateway implements IKnowToUploadImagesGateway {

    private final RxAmazonFileService amazonUploadManager;


    public AmazonImageUploadGateway() {

        amazonUploadManager = RxAmazonFileService.getInstance();
    }

    @Override
    public Observable<String> storeImage(String originalImgPath) {
        // subscribeOn moves the upload's subscription work onto the IO scheduler, so subscribing
        // from the main thread starts the upload on an IO thread.
        return amazonUploadManager.uploadFile(originalImgPath)
                .subscribeOn(Schedulers.io());

    }


}
