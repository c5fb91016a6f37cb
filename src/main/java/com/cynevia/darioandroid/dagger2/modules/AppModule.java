/*
 * Provides the application-level objects: the Dario application under its own type and as
 * Application, its application Context, the database adapter and a single DarioServiceManager.
 */
package com.cynevia.darioandroid.dagger2.modules;

import android.app.Application;
import android.content.Context;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.darioService.DarioServiceManager;
import com.cynevia.darioandroid.database.DBAdapter;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class AppModule {


    /**
     * The single application instance returned for both the Dario and the Application binding.
     */
    private Dario application;

    public AppModule(Dario application) {
        this.application = application;
    }

    @Provides
    @Singleton
    Dario providesDarioApplication() {
        return application;
    }

    @Provides
    @Singleton
    Application providesDarioApplicationClass() {
        return application;
    }

    @Singleton
    @Provides
    Context provideApplicationContext(Dario darioApp) {
        return darioApp.getApplicationContext();
    }

    @Provides
    DBAdapter provideDbAdapter(Dario darioApp) {
        return DBAdapter.getInstance(darioApp);
    }

    @Provides
    @Singleton
    DarioServiceManager provideDarioServiceManager() {
        return new DarioServiceManager();
    }


}
