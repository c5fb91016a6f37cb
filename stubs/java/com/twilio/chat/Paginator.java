/*
 * Stand-in for com.twilio.chat.Paginator (Twilio chat SDK, not served by any registry): one page
 * of a list; the in-process service returns the whole list as one page.
 */
package com.twilio.chat;

import java.util.ArrayList;
import java.util.List;

public class Paginator<T> {

    private final ArrayList<T> items;

    Paginator(List<T> items) {
        this.items = new ArrayList<>(items);
    }

    public ArrayList<T> getItems() {
        return items;
    }
}
