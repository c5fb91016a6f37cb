package com.cynevia.darioandroid.personalization.lorvivel;

public interface IPersonalizationManager {
    void init();

    void simulateLorvivelEvents();
    /**
     * User agreed with usage of lorvivel events
     */
    void userAgreedToUseLorvivel();

    /**
     * Counterpart to userAgreedToUseLorvivel, for when the user declines.
     */
    void userRefusedToUseLorvivel();
    /**
     * User asked to forget him
     */
    void forgetUser();

}
