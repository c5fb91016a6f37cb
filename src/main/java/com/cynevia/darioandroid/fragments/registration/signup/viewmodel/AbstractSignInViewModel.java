/*
 * Shared base for the sign-up view models: it holds the paging listener that moves between pages
 * and registers the model as a lifecycle observer.
 */
package com.cynevia.darioandroid.fragments.registration.signup.viewmodel;

import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.ViewModel;

import com.cynevia.darioandroid.fragments.registration.OnPagingRequestedListener;

abstract class AbstractSignInViewModel extends ViewModel implements LifecycleObserver
{
    /**
     * Stays null until setSignUpPagingHandler runs; subclasses that page must have it set first.
     */
    protected OnPagingRequestedListener mSignUpPagingHandler;

    public void setSignUpPagingHandler(OnPagingRequestedListener mSignUpPagingHandler)
    {
        this.mSignUpPagingHandler = mSignUpPagingHandler;
    }

    public void bindToLifeCycle(LifecycleOwner owner)
    {
        owner.getLifecycle().addObserver(this);
    }
}
