package com.cynevia.darioandroid._devmode.tool;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.utils.DarioUtils;

/**
 * Developer aids; callers use them only when Dario.ENVIRONMENT.isShowHints().
 */
public class DevTools {

    /** Logs the hint and shows it as a toast, from any thread. */
    public static void showHint(final String hint) {
        DarioUtils.log(hint);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Dario.getInstance(), hint, Toast.LENGTH_LONG).show();
            }
        });
    }
}
