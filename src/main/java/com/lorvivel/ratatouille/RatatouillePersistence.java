package com.lorvivel.ratatouille;

import org.json.JSONObject;

/**
 * The state the engine keeps between runs; it starts from it again and it is uploaded as the
 * engine's log.
 */
public class RatatouillePersistence {

    private final JSONObject state;

    public RatatouillePersistence(JSONObject state) {
        this.state = state;
    }

    public JSONObject toJson() {
        return state;
    }
}
