package com.lorvivel.ratatouille;

/**
 * Receives the engine's log lines.
 */
public interface RatatouilleClientCallback {

    void logMessage(String message);
}
