/*
 * Runs the phone-lock flow for an agreement flag and emits one Boolean.
 */
package com.cynevia.darioandroid.user.androidPhoneLock;

import rx.Single;

public interface AndroidPhoneLockUseCase {
    Single<Boolean> execute(boolean hasAgreed);
}
