/*
 * A CompositeCondition, built from JSON or empty, whose text form is only its first child's text.
 */
package com.lorvivel.sync;

import org.json.JSONException;
import org.json.JSONObject;

public final class NodeTriggerList extends CompositeCondition {
    public NodeTriggerList(JSONObject json) throws JSONException {
        super(json);
    }

    public NodeTriggerList() {
    }

    @Override
    public final String toString() {
        return getChildren().get(0).toString();
    }
}
