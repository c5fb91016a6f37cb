package com.cynevia.darioandroid.fileReferenceModel;

import android.support.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import rx.Emitter;

/**
 * Generator for {@link FileReferenceModel}, fileReferenceModelEmitter can be created from Firebase's
 * dataSnapshot
 */
public final class FileReferenceGenerator {

    /**
     * Creates a listener which emits a {@link FileReferenceModel} for each received data snapshot,
     * or null when the value is missing or the request is cancelled.
     *
     * @param fileReferenceModelEmitter - Emitter which emits events to observer
     * @return instance of {@link ValueEventListener}, bound to the given emitter
     */
    @NonNull
    public static ValueEventListener emitFileReferenceModelFromFirebaseResponse(final Emitter<FileReferenceModel> fileReferenceModelEmitter) {
        // The listener only ever calls onNext, so the observable neither completes nor errors from
        // here. Disposing the subscription does not detach this listener from the query.
        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing node and a cancelled request both reach observers as null, so
                // subscribers cannot tell the two apart and must handle null.
                if (dataSnapshot == null || dataSnapshot.getValue() == null) {
                    fileReferenceModelEmitter.onNext(null);
                    return;
                }
                // This deserialises through the no-argument constructor. The excluded id field
                // stays null here, so callers needing it must set it themselves.
                fileReferenceModelEmitter.onNext(dataSnapshot.getValue(FileReferenceModel.class));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                fileReferenceModelEmitter.onNext(null);
            }
        };
    }

}
