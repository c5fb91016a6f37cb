/*
 * Lets the user pick a place, either one already stored as a node or a new one to create. search
 * runs a PlaceSearchTask on the shared state. onItemsSelected replaces items with a null
 * placeholder plus the results, and onNodesChanged appends nodes to it. A click on a stored node
 * updates it through UpdateNodeTask, while unsaved nodes, typed inputs and search results without
 * a node become a PlaceInput that addPlace creates through CreateNodeTask. Both tasks report to
 * onNodeResult, which hands off to the parent class.
 */
package com.lorvivel.sync;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorvivel.networkproxy.data.response.AuthorizedAppData;
import com.lorvivel.sdk.object.Permission;
import com.lorvivel.standalonesdk.R;

import java.util.ArrayList;

public final class PlacesPickerFragment extends ListPickerFragment {
    private PlaceSearchTask loadTask;
    private UpdateNodeTask placeTask;
    private CreateNodeTask addPlaceTask;
    /**
     * Mixed content of a null placeholder and Node, PlaceInput and PlaceEvent objects, which
     * onItemClick tells apart by type.
     */
    private ArrayList<Object> items = new ArrayList<>();

    public PlacesPickerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the mode falls back to -1; the state starts with an empty query.
        this.mode = getArguments() != null ? getArguments().getInt("com.lorvivel.android.EXTRA_MODE") : -1;

        this.state = new PickerState(getActivity(), this, "", this.mode);
    }

    @Override
    protected void setupAdapter() {
        pickerAdapter = new NearbyAdapter(getActivity(), R.layout.lorvivel_sdk_picker_list_item, items);
    }

    @Override
    public String getTitle() {
        return getString(R.string.lorvivel_sdk_picker_places_title);
    }

    @Override
    public void loadData(String appId) {
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        String eventName = getArguments().getString("com.lorvivel.android.EXTRA_EVENT_NAME", null);
        String reason = "";
        AuthorizedAppData app = AuthorizedAppsTable.getInstance().getByAppId(getActivity(), appId);
        // The reason comes from the first permission whose name equals the requested event name,
        // with its first letter lowercased, so "Track your visits" becomes "track your visits".
        if (app != null && app.mPermissions != null) {
            if (!TextUtils.isEmpty(eventName)) {
                for (Permission permission : app.mPermissions) {
                    if (eventName.equals(permission.getName())) {
                        reason = permission.getReason();
                        if (!TextUtils.isEmpty(reason)) {
                            reason = Character.toLowerCase(reason.charAt(0)) + reason.substring(1, reason.length());
                        }
                        break;
                    }
                }
            }
        }

        String prefix = getString(R.string.lorvivel_sdk_privacy_text_place);
        String itemName = "location";
        // The bolded item name is the default item's display name in lower case, or "location"
        // when there is none.
        if (defaultItem != null) {
            itemName = defaultItem.displayName.toLowerCase();
        }

        // app.mName is only read when reason is non-empty, which requires app to have been found.
        // For example, prefix "Share your ", item "home" and reason "remind you" give "Share your
        // home so App can remind you", with "home" in bold.
        privacyText.setText(prefix + itemName + (TextUtils.isEmpty(reason) ? "" : " so " + app.mName + " can " + reason), TextView.BufferType.SPANNABLE);
        ((Spannable) privacyText.getText()).setSpan(new StyleSpan(Typeface.BOLD), prefix.length(), prefix.length() + itemName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void search(String query) {
        super.search(query);
        // A running search is cancelled before the new one starts, so only the latest query
        // delivers results.
        if (this.loadTask != null && this.loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.loadTask.cancel(true);
        }
        try {
            this.loadTask = new PlaceSearchTask();
            this.loadTask.execute(new PickerState[]{this.state});
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Disabling the list blocks repeated clicks while a task runs.
        pickerList.setEnabled(false);
        Object item = pickerList.getItemAtPosition(position);
        if (item == null) {
            pickerList.setEnabled(true);
            return;
        } else if (item instanceof Node) {
            Node node = (Node) item;
            // A positive createdAt marks a node that is already stored, which is updated; other
            // nodes are created as new places from their name and coordinates.
            if (node.createdAt > 0) {
                progressDialog = ProgressDialog.show(getActivity(), "Loading", "Please wait...");
                this.placeTask = new UpdateNodeTask();
                this.placeTask.execute(new NodeUpdateParams(getActivity(), defaultItem, this, node));
            } else {
                // The current time in milliseconds, as text, fills the second PlaceInput field;
                // the third is left empty here and carries the search result's place id below.
                PlaceInput input = new PlaceInput(node.name, String.valueOf(System.currentTimeMillis()), "");
                input.latitude = node.location.latitude;
                input.longitude = node.location.longitude;
                item = input;
                addPlace(item);
            }
        } else if (item instanceof PlaceInput) {
            addPlace(item);
        } else if (item instanceof PlaceEvent) {
            // A search result linked to a stored node updates that node; otherwise its address and
            // coordinates become a new place.
            PlaceEvent place = (PlaceEvent) item;
            if (place.node != null) {
                progressDialog = ProgressDialog.show(getActivity(), "Loading", "Please wait...");
                this.placeTask = new UpdateNodeTask();
                this.placeTask.execute(new NodeUpdateParams(getActivity(), defaultItem, this, place.node));
            } else {
                PlaceInput input = new PlaceInput(place.formattedAddress, String.valueOf(System.currentTimeMillis()), place.placeGoogleId);
                input.latitude = place.latitude;
                input.longitude = place.longitude;
                item = input;
                addPlace(item);
            }
        } else {
            return;
        }

        CallTracer.getInstance();
        getActivity();
    }

    private void addPlace(Object item) {
        this.progressDialog = ProgressDialog.show(getActivity(), "Adding to your places", "Please wait...");
        // Only a still-running creation is cancelled; a finished task is simply replaced.
        if (addPlaceTask != null) {
            if (addPlaceTask.getStatus() == AsyncTask.Status.RUNNING) {
                addPlaceTask.cancel(true);
            }
        }
        addPlaceTask = new CreateNodeTask();
        // The cast holds because every caller passes a PlaceInput.
        addPlaceTask.execute(new NodeCreateParams(getActivity(), defaultItem, this, (PlaceInput) item));
    }

    /**
     * Loaded nodes are not shown here; rows arrive through onItemsSelected and onNodesChanged.
     */
    @Override
    public void onNodesLoaded(ArrayList<Node> list) {
        loadingBar.setVisibility(View.GONE);
    }

    @Override
    public void onNodesChanged(ArrayList<Node> list) {
        loadingBar.setVisibility(View.GONE);
        if (list != null && !list.isEmpty()) {
            // Nodes are appended without clearing, so they follow whatever onItemsSelected put in
            // place.
            this.items.addAll(list);
            this.pickerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemsSelected(ArrayList<Object> list) {
        loadingBar.setVisibility(View.GONE);
        this.items.clear();
        if (list != null && !list.isEmpty()) {
            // The null placeholder keeps index 0, matching the null check in onItemClick.
            this.items.add(null);
            this.items.addAll(list);
        }
        this.pickerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNodeResult(Node node, boolean result) {
        if (!TextUtils.isEmpty(getAppId())) {
            CallTracer.getInstance();
            getActivity();
        }

        super.onNodeResult(node, result);
    }
}
