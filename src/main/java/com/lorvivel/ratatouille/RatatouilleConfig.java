package com.lorvivel.ratatouille;

import org.json.JSONObject;

/**
 * The engine's settings, handed to it as JSON.
 */
public class RatatouilleConfig {

    private final JSONObject config;

    public RatatouilleConfig(JSONObject config) {
        this.config = config;
    }

    public JSONObject toJson() {
        return config;
    }
}
