package com.cynevia.darioandroid.crosslibtools;

public final class R {


    private R() {}
    
    public static final class string {
        public static final int app_name = 0x7f100040;

        // suppress the default constructor to ensure non-instantiability.
        private string() {}
    }
}
