/*
 * Obtains fragment-scoped view models for the two sign-up screens and attaches the fragment's
 * paging listener to each one.
 */
package com.cynevia.darioandroid.fragments.registration.signup.viewmodel;

import android.arch.lifecycle.ViewModelProviders;

import com.cynevia.darioandroid.fragments.registration.signup.BaseSignUpFragment;

public class SignInViewModelFactory
{
    public static SignInPersonalDetailsViewModel getSecondSingInScreenViewModel(BaseSignUpFragment fragment)
    {
        // ViewModelProviders reuses the same instance while the fragment scope lives, so the
        // listener is set again on every call to follow the current fragment.
        SignInPersonalDetailsViewModel viewModel = ViewModelProviders.of(fragment).get(SignInPersonalDetailsViewModel.class);
        viewModel.setSignUpPagingHandler(fragment.getSignUpProvider());
        return viewModel;
    }

    public static SingInEmailPasswordViewModel getFirstSingInScreenViewModel(BaseSignUpFragment fragment)
    {
        SingInEmailPasswordViewModel viewModel = ViewModelProviders.of(fragment).get(SingInEmailPasswordViewModel.class);
        viewModel.setSignUpPagingHandler(fragment.getSignUpProvider());
        return viewModel;
    }
}
