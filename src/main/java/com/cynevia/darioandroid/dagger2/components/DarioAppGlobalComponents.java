/*
 * Declares the application-wide Dagger graph that combines five modules and exposes the shared
 * objects the app looks up by hand. The Dario application calls injectToApp on itself, screens
 * pull objects through the getters, and the per-user graph is built from userComponentBuilder.
 */
package com.cynevia.darioandroid.dagger2.components;

import android.content.Context;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.communication.DarioHttpApi;
import com.cynevia.darioandroid.dagger2.modules.AppModule;
import com.cynevia.darioandroid.dagger2.modules.NetModule;
import com.cynevia.darioandroid.darioService.meter.GlucometerModule;
import com.cynevia.darioandroid.darioService.meter.GlucometerPolicyManager;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.firebase.FirebaseDatabaseManager;
import com.cynevia.darioandroid.fragments.chat.ChatObjectProvider;
import com.cynevia.darioandroid.fragments.chat.twillio.accessToken.IChatLoginManager;
import com.cynevia.darioandroid.fragments.measurement.MeasurementFragment;
import com.cynevia.darioandroid.glucometer.audio.parameters.AudioParametersProvider;
import com.cynevia.darioandroid.personalization.lorvivel.LorvivelPersonalizationManager;
import com.cynevia.darioandroid.push.PushNotificationManagerProvider;
import com.cynevia.darioandroid.user.activation.UserStateHolder;

import dagger.Component;

import javax.inject.Singleton;

/**
 * Singleton-scoped bindings in these modules are created once and reused for as long as this
 * component instance lives.
 */
@Singleton
@Component(modules = {AppModule.class,
        GlucometerModule.class,
        PushNotificationManagerProvider.class,
        NetModule.class, ChatObjectProvider.class
})


public interface DarioAppGlobalComponents {

    // Returns a fresh builder for the user-scoped subcomponent, which can also resolve every
    // binding of this component.
    UserComponent.Builder userComponentBuilder();


    // Fills the @Inject members of the given fragment from this graph.
    void inject(MeasurementFragment fragment);

    Dario getApp();

    // Fills the @Inject members of the application object itself.
    void injectToApp(Dario dario);

    GlucometerPolicyManager getGlucometerPolicyManager();

    // The DBAdapter binding in AppModule has no scope, so each call runs DBAdapter.getInstance
    // again instead of reusing a cached object.
    DBAdapter getDBadapter();

    Context getApplicationContext();

    FirebaseDatabaseManager getFirebaseDatabaseManager();

    DarioHttpApi mainHttpHandler();

    IChatLoginManager getChatClientManager();

    AudioParametersProvider getAudioParametersProvider();

    LorvivelPersonalizationManager getLorvivelManager();

    UserStateHolder getUserStateManager();
}
