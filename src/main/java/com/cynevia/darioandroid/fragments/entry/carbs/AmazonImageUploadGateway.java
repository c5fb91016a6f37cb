package com.cynevia.darioandroid.fragments.entry.carbs;

import com.cynevia.darioandroid.amazonaws.AmazonFileService_new2;

import rx.Observable;
import rx.schedulers.Schedulers;

public class AmazonImageUploadGateway implements IKnowToUploadImagesGateway {

    private final AmazonFileService_new2 amazonUploadManager;


    public AmazonImageUploadGateway() {

        amazonUploadManager = AmazonFileService_new2.getInstance();
    }

    @Override
    public Observable<String> storeImage(String originalImgPath) {
        // The upload is subscribed on the RxJava io scheduler, so callers can subscribe from the
        // main thread.
        return amazonUploadManager.uploadFile(originalImgPath)
                .subscribeOn(Schedulers.io());

    }


}
