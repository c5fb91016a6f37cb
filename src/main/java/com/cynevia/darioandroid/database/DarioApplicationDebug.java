/*
 * Subclass of Dario whose getUserSecret override only delegates to the parent.
 */
package com.cynevia.darioandroid.database;

import com.cynevia.darioandroid.Dario;

public class DarioApplicationDebug extends Dario {

    @Override
    public String getUserSecret() {
        return super.getUserSecret();
    }

}
