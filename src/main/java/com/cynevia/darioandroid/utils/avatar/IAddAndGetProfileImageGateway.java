/*
 * Contract for a profile image store: a stream of reference models, saving a path that returns its
 * model, and removing it.
 */
package com.cynevia.darioandroid.utils.avatar;

import com.cynevia.darioandroid.fileReferenceModel.FileReferenceModel;

import rx.Observable;

interface IAddAndGetProfileImageGateway {
    Observable<FileReferenceModel> getProfileImageFileReferenceModel();

    FileReferenceModel saveProfileImagePath(String imagePathString);
    void removeProfileImagePath();
}
