package com.cynevia.darioandroid.welcome.slides.event;

/**
 * Event class to send analytics event when user press "I don't have Dario meter" button
 */

public final class WelcomeAnalNoMeterButtonPressEvent {

}
