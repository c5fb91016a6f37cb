/*
 * A model that loads its full list of items once, as an Observable.
 */
package com.cynevia.darioandroid.fragments.chat.base;

import java.util.LinkedList;

import rx.Observable;

public interface ChatMvpModel<T> {
    Observable<LinkedList<T>>loadAllItemsOnce();
}
