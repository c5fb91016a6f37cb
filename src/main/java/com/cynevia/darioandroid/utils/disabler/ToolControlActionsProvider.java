/*
 * Lets callers register and unregister ToolStateUpdater listeners for tool-state changes.
 */
package com.cynevia.darioandroid.utils.disabler;

public interface ToolControlActionsProvider {
    void addToolStateUpdater(ToolStateUpdater toolStateUpdater);

    void removeToolStateUpdater(ToolStateUpdater toolStateUpdater);
}
