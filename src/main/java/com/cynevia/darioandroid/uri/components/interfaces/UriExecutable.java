/*
 * Action a resolved URI runs with its parameters, plus a condition-bypass flag.
 */
package com.cynevia.darioandroid.uri.components.interfaces;

import java.util.Map;

public interface UriExecutable {
    void performAction(Map<String, Object> params);

    boolean isExecuteIgnoringConditions();
}
