package com.cynevia.darioandroid.fragments.inbox;

public enum InboxTabCategory {NOTIFICATIONS, MESSAGES}
