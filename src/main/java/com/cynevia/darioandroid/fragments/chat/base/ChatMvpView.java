/*
 * Operations a chat presenter calls on its screen: progress and error states, item-level list
 * updates, scrolling, messages to the user, and queries about what is currently shown.
 */
package com.cynevia.darioandroid.fragments.chat.base;

public interface ChatMvpView<D> {
    void    showProgress();
    void    hideProgress();
    boolean isProgressShown();
    void    disableAllWidgets();
    void    enableAllWidgets();
    void    updateItemInPosition(int position);
    void    addItemInPosition(D item, int position);
    void    addItemToEnd(D item);
    void    notifyViewOnNewData();
    void    scrollToPosition(int position);
    void    showErrorMessage(String message);
    void    removeErrorMessages();
    void    showUiMessage(String message);
    void    insertItemsInPosition(int position, int size);
    void    updateMessageBoxHint(String hint);

    int getUpperPosition();
    boolean isErrorShown();
    boolean isScreenHidden();
}
