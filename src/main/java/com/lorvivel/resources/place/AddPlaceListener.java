package com.lorvivel.resources.place;

/**
 * Result of addPlace, with an error code and message on failure.
 */
public interface AddPlaceListener {

    void onSuccess(PlaceNode placeNode);

    void onFailure(int errorCode, String errorMessage);
}
