/*
 * Each constant calls its matching SetPhonePopupStateChangeHandler method, so the popup keeps one
 * state value and lets that value pick the UI update. The method is package-private, so only this
 * package can trigger it.
 */
package com.cynevia.darioandroid.popups.phone;

public enum SetPhoneState {
    DEFAULT {
        @Override
        void updatePopupElements(SetPhonePopupStateChangeHandler handler) {
            handler.setDefaultState();
        }
    },
    EMPTY {
        @Override
        void updatePopupElements(SetPhonePopupStateChangeHandler handler) {
            handler.setEmptyState();
        }
    },
    INVALID {
        @Override
        void updatePopupElements(SetPhonePopupStateChangeHandler handler) {
            handler.setInvalidState();
        }
    };

    abstract void updatePopupElements(SetPhonePopupStateChangeHandler handler);
}
