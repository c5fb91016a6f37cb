/*
 * Assembles location picker results in the background. It adds the current place when
 * openPermissionDialog returns false, no search text is given and the place is not already saved.
 * It adds saved location nodes filtered by the search text unless type is 2, and text suggestions
 * from PlacesProvider. It also asks PlacesProvider for places near the current place; that
 * callback stores them in nearbyNodes, prunes them and reports them through onNodesChanged.
 * onPostExecute appends whatever nearbyNodes holds at that point and delivers everything through
 * onItemsSelected.
 */
package com.lorvivel.sync;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lorvivel.android.statealert.StateAlertManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class PlaceSearchTask extends AsyncTask {
    PickerState params;
    /**
     * Written by the PlacesProvider callback and read by the address callback and onPostExecute;
     * it is null when search text is given.
     */
    ArrayList<Node> nearbyNodes;

    @Override
    protected final Object doInBackground(Object[] paramsList) {
        PickerState[] states = (PickerState[]) paramsList;
        final ArrayList<Object> result = new ArrayList<Object>();
        Thread.currentThread().setName(this.getClass().getSimpleName());
        this.params = states[0];
        NodeTableHandler.getInstance(this.params.activity);
        // Read once here and reused both for the text filter and for pruning nearby places within
        // 25 m.
        final ArrayList<Node> nodesByType = NodeTableHandler.getNodesByType(this.params.activity, "location");
        // When openPermissionDialog returns true, all current-place work is skipped, but saved
        // nodes and suggestions are still added.
        if (!StateAlertManager.getInstance().openPermissionDialog(this.params.activity, new String[]{"android.permission.ACCESS_FINE_LOCATION"})) {
            final PlaceEvent currentPlace;
            if (TextUtils.isEmpty((CharSequence)this.params.searchText)) {
                LocationPrefs.getInstance();
                // A place whose latitude or longitude equals Double.MAX_VALUE is skipped entirely.
                if ((currentPlace = LocationPrefs.getCurrentPlace(this.params.activity)) != null && currentPlace.latitude != Double.MAX_VALUE && currentPlace.longitude != Double.MAX_VALUE) {
                    // An address is looked up only when the place lacks a node name or a formatted
                    // address.
                    if (TextUtils.isEmpty((CharSequence)currentPlace.nodeName) || TextUtils.isEmpty((CharSequence)currentPlace.formattedAddress)) {
                        final Activity activity = this.params.activity;
                        AddressLookup addressLookup = new AddressLookup(activity);
                        double latitude = currentPlace.latitude;
                        double longitude = currentPlace.longitude;
                        AddressLookup.AddressCallback addressCallback = new AddressLookup.AddressCallback() {
                            @Override
                            public final void onAddresses(final List<Address> list) {
                                String address = "";
                                if (list != null && !list.isEmpty()) {
                                    // The lines of the first address are joined with ", " and the
                                    // trailing separator is cut off, e.g. lines "1 Main St" and
                                    // "Springfield" give "1 Main St, Springfield".
                                    final int maxAddressLineIndex = list.get(0).getMaxAddressLineIndex();
                                    if (maxAddressLineIndex >= 0) {
                                        String addressLine = "";
                                        for (int i = 0; i <= maxAddressLineIndex; ++i) {
                                            addressLine = addressLine + list.get(0).getAddressLine(i) + ", ";
                                        }
                                        address = addressLine.substring(0, addressLine.length() - ", ".length());
                                    }
                                    // If nearby places are already present and the first one sits
                                    // exactly on the current coordinates, the address goes to that
                                    // node and the listener is told directly, with nothing cached.
                                    // On a fresh task nearbyNodes is still null here, because this
                                    // lookup runs before the provider callback is installed.
                                    if (nearbyNodes != null && !nearbyNodes.isEmpty() && nearbyNodes.get(0).getLatitude() == currentPlace.latitude && nearbyNodes.get(0).getLongitude() == currentPlace.longitude) {
                                        final Node node = nearbyNodes.get(0);
                                        node.formattedAddress = address;
                                        nearbyNodes.set(0, node);
                                        params.listener.onNodesLoaded(nearbyNodes);
                                        return;
                                    }
                                    // The cache key is the PlaceEvent itself, so a later lookup
                                    // must use the same object or one equal to it.
                                    if (!TextUtils.isEmpty((CharSequence)address)) {
                                        PlaceSearchTask.this.addressCache.put(currentPlace, address);
                                    }
                                }
                            }
                        };
                        // The Geocoder call blocks this background thread, and the callback runs
                        // right after it, so the cache is filled before the place is added below.
                        // A failed lookup passes null and caches nothing.
                        List<Address> addresses = null;
                        try {
                            if (Geocoder.isPresent()) {
                                addresses = new Geocoder(addressLookup.context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        addressCallback.onAddresses(addresses);
                    }
                    final PlacesProvider instance = PlacesProvider.getInstance(this.params.activity);
                    // The listener field is set on the instance that getInstance returns,
                    // replacing any listener it held.
                    instance.listener = new TaskCallback() {
                        @Override
                        public final void onDone() {
                            nearbyNodes = instance.getPlaces();
                            // Only the first node within 25 m of the current place is removed; any
                            // other nearby node stays.
                            final Node nearbyNode = PlaceSearchTask.findNearbyNode(currentPlace, nearbyNodes);
                            if (nearbyNode != null) {
                                nearbyNodes.remove(nearbyNode);
                            }
                            // Drop suggestions that lie within 25 m of an already saved location node
                            final Iterator<Node> iterator = nearbyNodes.iterator();
                            while (iterator.hasNext()) {
                                final Node suggestion = iterator.next();
                                boolean nearSaved;
                                // With no saved location nodes, no suggestion is dropped.
                                if (nodesByType != null && !nodesByType.isEmpty()) {
                                    final Iterator<Node> iterator2 = nodesByType.iterator();
                                    // Stops at the first saved node in range. nearSaved stays false when
                                    // none matches.
                                    while (true) {
                                        nearSaved = false;
                                        if (iterator2.hasNext()) {
                                            final Node savedNode = iterator2.next();
                                            // For example, a suggestion 20 m from a saved node is
                                            // removed, while one 30 m away is kept.
                                            if (PlaceResolver.distanceMeters(suggestion.getLatitude(), suggestion.getLongitude(), savedNode.getLatitude(), savedNode.getLongitude()) <= 25.0f) {
                                                nearSaved = true;
                                                break;
                                            }
                                            continue;
                                        }
                                        break;
                                    }
                                }
                                else {
                                    nearSaved = false;
                                }
                                if (nearSaved) {
                                    iterator.remove();
                                }
                            }
                            // Reported separately here; onPostExecute adds only what nearbyNodes
                            // holds when it runs.
                            params.listener.onNodesChanged(nearbyNodes);
                        }
                    };
                    // The callback is installed before refresh and the location update, so any
                    // result delivered during these calls finds it.
                    instance.refresh();
                    instance.onLocationChanged(currentPlace.toLocation());
                    // The current place is shown if it has no node, or if no saved location node
                    // lies within 25 m of it.
                    boolean alreadySaved = false;
                    if (currentPlace.node != null) {
                        NodeTableHandler.getInstance(params.activity);
                        alreadySaved = PlaceSearchTask.findNearbyNode(currentPlace, NodeTableHandler.getNodesByType(params.activity, "location")) != null;
                    }
                    if (!alreadySaved) {
                        if (TextUtils.isEmpty((CharSequence)currentPlace.nodeName) || TextUtils.isEmpty((CharSequence)currentPlace.formattedAddress)) {
                            // If the lookup cached nothing, get returns null and formattedAddress
                            // becomes null.
                            currentPlace.formattedAddress = addressCache.get(currentPlace);
                        }
                        result.add(currentPlace);
                    }
                }
            }
            else {
                // With search text, nearby places are not fetched and nothing from them is
                // appended later.
                this.nearbyNodes = null;
            }
        }
        // Type 2 leaves saved location nodes out. The filter matches a case-insensitive substring
        // of the name and skips nameless nodes.
        if (states[0].type != 2) {
            if (TextUtils.isEmpty((CharSequence)states[0].searchText)) {
                result.addAll(nodesByType);
            }
            else {
                for (final Node node : nodesByType) {
                    final String name = node.name;
                    if (!TextUtils.isEmpty((CharSequence)name) && name.toLowerCase().contains((CharSequence)states[0].searchText.toLowerCase())) {
                        result.add(node);
                    }
                }
            }
        }
        // Suggestions follow the current place and the saved nodes; nearby places are appended
        // after them in onPostExecute.
        result.addAll(this.searchPlaces(states[0].searchText));
        return result;
    }

    @Override
    protected final void onPostExecute(Object o) {
        final ArrayList<Object> list = (ArrayList<Object>)o;
        super.onPostExecute((Object)list);
        if (!this.isCancelled()) {
            // nearbyNodes is still null if the provider callback has not run by now, and then only
            // the background result is shown.
            if (this.nearbyNodes != null) {
                list.addAll(this.nearbyNodes);
            }
            this.params.listener.onItemsSelected(list);
        }
    }

    /**
     * Maps a PlaceEvent to its looked-up address. It is filled by the address callback and read
     * once, when the current place is added.
     */
    HashMap<PlaceEvent, String> addressCache;

    public PlaceSearchTask() {
        this.addressCache = (HashMap<PlaceEvent, String>)new HashMap();
    }

    /**
     * Turns the asynchronous fetchPlaces into a blocking call: the callback fills the list and
     * sets done under the list's lock, and this thread waits on that same lock.
     */
    private ArrayList<PlaceInput> searchPlaces(String query) {
        final ArrayList<PlaceInput> placeInputList = new ArrayList<PlaceInput>();
        final boolean[] done = new boolean[1];
        final PlacesProvider instance = PlacesProvider.getInstance(this.params.activity);
        instance.cancelRequests();
        instance.fetchPlaces(query, new PlacesProvider.PlacesCallback() {
            @Override
            public final void onPlacesFound(final ArrayList<PlacesProvider.PlaceEntry> list) {
                // A null list still sets done, so the caller returns an empty list without waiting
                // out the timeout.
                if (list != null) {
                    for (final PlacesProvider.PlaceEntry placeEntry : list) {
                        placeInputList.add(new PlaceInput(placeEntry.placeName, placeEntry.placeAddress, placeEntry.placeId));
                    }
                }
                synchronized (placeInputList) {
                    done[0] = true;
                    placeInputList.notifyAll();
                }
            }
        });
        // Wait for the results for at most 10 seconds
        synchronized (placeInputList) {
            try {
                // The done check covers a callback that finished before this thread took the lock.
                // Without it, the thread would miss that notifyAll and wait the full timeout.
                if (!done[0]) {
                    placeInputList.wait(10000L);
                }
            }
            catch (InterruptedException ex) {}
            // After an interrupt or a timeout, whatever the list holds is returned, which may be
            // nothing.
            return placeInputList;
        }
    }

    /**
     * Linear scan that returns the first node within 25 m. It returns null for a null place or
     * when no node is that close; the list must be non-null.
     */
    static Node findNearbyNode(final PlaceEvent placeEvent, final ArrayList<Node> list) {
        if (placeEvent == null) {
            return null;
        }
        for (int i = 0; i < list.size(); ++i) {
            final Node node = list.get(i);
            if (PlaceResolver.distanceMeters(placeEvent.latitude, placeEvent.longitude, node.getLatitude(), node.getLongitude()) <= 25.0f) {
                return node;
            }
        }
        return null;
    }
}
