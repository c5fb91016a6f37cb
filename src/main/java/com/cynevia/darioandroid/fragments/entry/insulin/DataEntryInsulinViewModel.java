/*
 * Holds the selected insulin type, bolus by default, and publishes each change through a
 * PublishSubject. A PublishSubject does not replay, so a subscriber sees only the types set after
 * it subscribes.
 */
package com.cynevia.darioandroid.fragments.entry.insulin;

import javax.inject.Inject;

import rx.Observable;
import rx.subjects.PublishSubject;

class DataEntryInsulinViewModel {

    private PublishSubject<InsulinTypeState> myObservable;
    private InsulinTypeState mType = InsulinTypeState.BOLUS;

    @Inject
    DataEntryInsulinViewModel() {
        mType = InsulinTypeState.BOLUS;

        myObservable = PublishSubject.create();
        myObservable.onNext(mType);
    }

    void setInsulinType(InsulinTypeState type) {
        mType = type;
        myObservable.onNext(mType);
    }

    Observable<InsulinTypeState> getInsulinTypeAsObservable() {
        return myObservable.asObservable();
    }

    enum InsulinTypeState {BASAL, BOLUS}
}
