package com.cynevia.darioandroid.fragments.help.support.eventBusEvents;

/** Accepted types of actions from contact us screen. */
public final class ContactUsActionEvent {

    public enum TYPE {
        PHONE,
        LINK,
        EMAIL,
    }

    /**
     * Which action the user picked; stored exactly as passed, null included.
     */
    public TYPE type;

    public ContactUsActionEvent(TYPE type) {
        this.type = type;
    }

}
