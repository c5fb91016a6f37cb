package com.cynevia.darioandroid.fragments.order.deprecated;

/**
 * Carries the name and phone read in the background to onPostExecute on the UI thread.
 */
class UserData {
    final OrderFragment fragment;
    String nameString;
    String phoneString;

    UserData(OrderFragment fragment, String nameString, String phoneString) {
        this.fragment = fragment;
        this.nameString = nameString;
        this.phoneString = phoneString;
    }

    /**
     * The same as UserData(fragment, "", "");
     *
     * @param fragment the fragment this UserData relates to.
     */
    UserData(OrderFragment fragment) {
        this(fragment, "", "");
    }
}
