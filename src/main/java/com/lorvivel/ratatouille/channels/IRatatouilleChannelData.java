package com.lorvivel.ratatouille.channels;

import org.json.JSONObject;

/**
 * Data for one of the engine's channels, as the JSON the engine takes.
 */
public interface IRatatouilleChannelData {

    JSONObject toJson();
}
