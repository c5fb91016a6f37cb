package com.lorvivel.ratatouille.channels;

/**
 * The engine's input channels; the name is the channel's key in the engine.
 */
public enum RatatouilleChannelName {
    ActivityRecognition,
    Bluetooth,
    Charger,
    Location,
    MobileSteps,
    Router,
    Satellites,
    VisibleAccessPoints
}
