package com.cynevia.darioandroid.fragments.registration.signup;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.fragments.registration.OnPagingRequestedListener;
import com.cynevia.darioandroid.utils.DarioUtils;

import rx.Observable;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * Base of the sign-up pages: they page through their host activity, and their view
 * subscriptions end with the view.
 */
public abstract class BaseSignUpFragment extends Fragment {

    protected OnPagingRequestedListener signUpProvider;
    private CompositeSubscription mSubscriptions = new CompositeSubscription();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnPagingRequestedListener) {
            signUpProvider = (OnPagingRequestedListener) context;
        }
    }

    @Override
    public void onDetach() {
        signUpProvider = null;
        super.onDetach();
    }

    public OnPagingRequestedListener getSignUpProvider() {
        return signUpProvider;
    }

    /**
     * @return true when the page consumed the back press.
     */
    public boolean handleBackPressEvent() {
        return false;
    }

    protected String getDarioString(String key) {
        return Dario.getInstance().getDarioResources().getString(key);
    }

    protected <T> void addToSafeSubscribtion(Observable<T> observable, Action1<T> action) {
        mSubscriptions.add(observable.subscribe(action));
    }

    protected void log(String message) {
        DarioUtils.log(getClass().getSimpleName() + ": " + message);
    }

    @Override
    public void onDestroyView() {
        mSubscriptions.clear();
        super.onDestroyView();
    }
}
