/*
 * Stores and reads the profile image path as a file-reference document in the local CDB database.
 * It adapts that document to the gateway interface, wrapping reads in a one-shot Observable.
 */
package com.cynevia.darioandroid.utils.avatar;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.couchdb.CDBDatabase;
import com.cynevia.darioandroid.couchdb.CDBFileReference;
import com.cynevia.darioandroid.fileReferenceModel.CdbFileReferenceToFileReferenceModelMapper;
import com.cynevia.darioandroid.fileReferenceModel.FileReferenceModel;

import rx.Observable;

class AddAndGetProfileImageGatewayFromCouch implements IAddAndGetProfileImageGateway {
    private static final String PROFILE_IMAGE = "profileImage";

    @Override
    public Observable<FileReferenceModel> getProfileImageFileReferenceModel() {
        // Emits a single null when no document exists, so subscribers must accept a null model.
        CDBFileReference profileImage = CDBFileReference.getProfileImage(CDBDatabase.getInstance(Dario.getInstance()));
        if (profileImage == null) {
            return Observable.just(null);
        }
        FileReferenceModel fileReferenceModel = CdbFileReferenceToFileReferenceModelMapper.map(profileImage);
        return Observable.just(fileReferenceModel);
    }

    @Override
    public FileReferenceModel saveProfileImagePath(final String absolutepath) {

        // The document is created under the "profileImage" name. A null path removes the reference
        // instead of storing null, and the document is saved in either case. The returned model
        // carries the same name and path, null included.
        CDBFileReference updateFileReference = CDBFileReference.newUniqueDocument(CDBDatabase.getInstance(Dario.getInstance()), PROFILE_IMAGE);
        if (absolutepath == null) {
            updateFileReference.removeReference();
        } else {
            updateFileReference.setReference(absolutepath);
        }
        updateFileReference.save();
        return FileReferenceModel.createFileReferenceModel(PROFILE_IMAGE, absolutepath);
    }

    @Override
    public void removeProfileImagePath() {
    }


}
