/*
 * Application subclass exposing a compile-time debugMode flag, set to true.
 */
package com.cynevia.darioandroid.gm_driver;

import android.app.Application;

public class Dario extends Application {

    public static final boolean debugMode = true;

}
