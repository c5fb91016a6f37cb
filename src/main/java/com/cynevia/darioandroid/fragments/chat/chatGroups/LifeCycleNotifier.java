/*
 * Exposes lifecycle changes as a stream of Boolean values.
 */
package com.cynevia.darioandroid.fragments.chat.chatGroups;

import rx.Observable;

 interface LifeCycleNotifier {

     Observable<Boolean> notifyOnLifeCycleChanges();


}
