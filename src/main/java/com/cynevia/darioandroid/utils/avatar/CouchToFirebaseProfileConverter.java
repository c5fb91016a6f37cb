/*
 * Copies the profile image reference into Firebase once, taking the first model from each of the
 * Firebase and Couch gateways and preferring Firebase's when its ref is non-empty. The chosen
 * model gets the profile document id and is saved through the Firebase gateway, and the stream
 * then emits a single null Void. stopAllImmediately sets a flag checked by takeWhile, so a result
 * arriving after it is dropped without saving.
 */
package com.cynevia.darioandroid.utils.avatar;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.fileReferenceModel.FileReferenceModel;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

public class CouchToFirebaseProfileConverter {

    private AddAndGetProfileImageGatewayFromFirebase addAndGetProfileImageGatewayFromFirebase;
    private IAddAndGetProfileImageGateway addAndGetProfileImageGatewayFromCouch;
    private boolean stopper = false;

    public CouchToFirebaseProfileConverter() {
        addAndGetProfileImageGatewayFromFirebase = new AddAndGetProfileImageGatewayFromFirebase(Dario.getInstance().getAppComponent().getFirebaseDatabaseManager());
        addAndGetProfileImageGatewayFromCouch = new AddAndGetProfileImageGatewayFromCouch();
    }

    public Observable<Void> syncProfile() {
        // zip waits for one model from each side; if either take(1) stream completes without
        // emitting, nothing is emitted or saved.
        return Observable.zip(addAndGetProfileImageGatewayFromFirebase.getProfileImageFileReferenceModel()
                            .take(1),
                addAndGetProfileImageGatewayFromCouch.getProfileImageFileReferenceModel()
                .take(1), new Func2<FileReferenceModel, FileReferenceModel, FileReferenceModel>() {
                    @Override
                    public FileReferenceModel call(FileReferenceModel fireBaseImageFileRef, FileReferenceModel couchDbFileRef) {
                        // Example: Firebase ref "" and Couch ref "a.png" yields the Couch model; a
                        // Firebase ref "b.png" wins regardless of Couch.
                        if (fireBaseImageFileRef == null || fireBaseImageFileRef.getRef() == null || fireBaseImageFileRef.getRef().isEmpty()) {
                            return couchDbFileRef;
                        }
                        return fireBaseImageFileRef;
                    }
                })
                .takeWhile(new Func1<FileReferenceModel, Boolean>() {
                    @Override
                    public Boolean call(FileReferenceModel model) {
                        synchronized (this) {
                            return !stopper;
                        }
                    }
                }).doOnNext(new Action1<FileReferenceModel>() {
                    @Override
                    public void call(FileReferenceModel model) {
                        // A model with no usable ref is not saved, but the map below still emits
                        // null, so subscribers cannot tell a copy from a skip.
                        if (model == null || model.getRef() == null || model.getRef().isEmpty()) {
                            return;
                        }
                        model.setId(PersonalProfileImageController.PROFILE_IMAGE_DOCUMENT_NAME);
                        addAndGetProfileImageGatewayFromFirebase.saveProfileImagePath(model);
                    }
                })
                .map(new Func1<FileReferenceModel, Void>() {
                    @Override
                    public Void call(FileReferenceModel fileReferenceModel) {
                        return null;
                    }
                });
    }


    /**
     * Sets the flag read by takeWhile; a zip result arriving later completes the stream instead of
     * reaching the save.
     */
    public void stopAllImmediately() {
        synchronized (this) {
            stopper = true;
        }
    }
}
