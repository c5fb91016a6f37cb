package com.cynevia.darioandroid.fragments.membership.state;

/**
 * Implemented by items that take a title and an ItemState.
 */
public interface IMembershipStateItem {

    /**
     * Sets title of element
     * @param title
     */
    void setTitle(CharSequence title);

    /**
     * Sets state of element
     * @param state
     */
    void setState(ItemState state);
}
