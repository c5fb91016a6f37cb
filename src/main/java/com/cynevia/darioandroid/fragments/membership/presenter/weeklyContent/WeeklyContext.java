/*
 * Plain data for one weekly content entry: body, title, image URL and unread counter, plus the
 * source inbox message. The fields are package-private and read directly by the control.
 */
package com.cynevia.darioandroid.fragments.membership.presenter.weeklyContent;

import com.cynevia.darioandroid.fragments.inbox.tab.data.InboxMessageEntity;

public class WeeklyContext {
    String body;
    String title;
    String imageUrl;
    int counter;
    InboxMessageEntity msg;

    public WeeklyContext(InboxMessageEntity msg, String body, String title, String imageUrl, int counter) {
        this.body = body;
        this.title = title;
        this.imageUrl = imageUrl;
        this.counter = counter;
        this.msg = msg;
    }
}
