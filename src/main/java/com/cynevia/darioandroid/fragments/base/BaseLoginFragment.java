/*
 * Base for login-flow fragments hosted by LoginActivity. On create it sets up an HTTP API client
 * and the app preferences. Once its view exists, it reports the screen by its simple class name to
 * Appsee and as a navigation event on the app event bus.
 */
package com.cynevia.darioandroid.fragments.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.appsee.Appsee;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.DarioPreferences;
import com.cynevia.darioandroid.communication.DarioHttpApi;
import com.cynevia.darioandroid.crosslibtools.eventBus.DarioEventBus;
import com.cynevia.darioandroid.fragments.navigation.eventBusEvents.OnNavigatingToScreenEvent;
import com.cynevia.darioandroid.fragments.registration.LoginActivity;

public abstract class BaseLoginFragment extends BaseFragment<LoginActivity> {

    protected DarioHttpApi mApi;
    protected DarioPreferences mPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApi = new DarioHttpApi(Dario.getInstance());
        mPrefs = Dario.getInstance().getPreferences();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The simple class name is the screen identifier, so renaming a subclass changes what is
        // reported.
        Appsee.startScreen(this.getClass().getSimpleName());
        DarioEventBus.getInstance().post(new OnNavigatingToScreenEvent(this.getClass().getSimpleName()));
    }
}
