package com.lorvivel.resources.place;

/**
 * Result of the deprecated addPlace.
 */
public interface AddPlaceCallback {

    void onSuccess(PlaceNode placeNode);

    void onFailure();
}
