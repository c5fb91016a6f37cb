/*
 * Declares the chat flow's navigation moves: to the main screen, the groups list, or one group's
 * chat room.
 */
package com.cynevia.darioandroid.fragments.chat.navigation;

import com.cynevia.darioandroid.fragments.chat.chatGroups.ChatGroup;

public interface ChatNavigationController {
    void navigateToMainScreen();

    void navigateToGroupsScreen();

    void navigateToChatRoom(ChatGroup groupToNavigateTo);
}
