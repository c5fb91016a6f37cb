package com.lorvivel.sync;

/**
 * A place the user picked or typed, before it becomes a node: the text shown, its address, and
 * either a Google place id to look up or the coordinates.
 */
public final class PlaceInput {
    public final String text;
    public final String address;
    public final String placeId;
    public double latitude;
    public double longitude;

    public PlaceInput(String text, String address, String placeId) {
        this.text = text;
        this.address = address;
        this.placeId = placeId;
    }
}
