/*
 * Supplies row text and images for a picker list that mixes saved nodes, the current place and
 * typed place suggestions, using PickerAdapter's view holder and label setter. getItemText chooses
 * the title for each kind of item. bindView reuses that title, then picks a label, a main image
 * and a small badge.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.text.TextUtils;

import com.lorvivel.standalonesdk.R;

import java.util.ArrayList;

/**
 * Adapter over a mixed list of Node, PlaceEvent and PlaceInput items. Any item that is neither
 * Node nor PlaceEvent is treated as a PlaceInput.
 */
public final class NearbyAdapter extends PickerAdapter<Object> {
    public NearbyAdapter(Context context, int resource, ArrayList<Object> list) {
        super(context, resource, list);
    }

    @Override
    protected final String getItemText(int position) {
        // getItem is called again for each check and cast. A null item fails both instanceof tests
        // and reaches the PlaceInput branch, which returns null.
        if (getItem(position) instanceof Node) {
            return ((Node) getItem(position)).name;
        }
        if (getItem(position) instanceof PlaceEvent) {
            // A place tied to a node shows the node's name; otherwise it shows its formatted
            // address. If the result is empty, the text falls back to "Place".
            String nodeName = ((PlaceEvent) getItem(position)).node != null ? ((PlaceEvent) getItem(position)).node.name : ((PlaceEvent) getItem(position)).formattedAddress;
            if (TextUtils.isEmpty(nodeName)) {
                nodeName = "Place";
            }
            return nodeName;
        }
        PlaceInput placeInput = (PlaceInput) getItem(position);
        if (placeInput == null) {
            return null;
        }
        return placeInput.text;
    }

    @Override
    protected final void bindView(ViewHolder holder, int position) {
        holder.text.setText(getItemText(position));
        String labelText = null;
        if (getItem(position) instanceof Node) {
            Node node = (Node) getItem(position);
            String customLabel = null;
            // An empty label type leaves the label null.
            if (node != null && !TextUtils.isEmpty(node.getLabelType())) {
                customLabel = node.getLabelType();
            }
            labelText = customLabel;
            holder.image.setImageUrl(node != null ? node.image : null);
            // A node without a lorvivelId gets the grey badge. Any other node gets the regular one,
            // and so does a null node.
            holder.imageContext.setImageResource(node != null && TextUtils.isEmpty(node.lorvivelId) ? R.drawable.lorvivel_sdk_small_lorvivel_circle_grey : R.drawable.lorvivel_sdk_small_lorvivel_circle);
        } else if (getItem(position) instanceof PlaceEvent) {
            PlaceEvent placeEvent = (PlaceEvent) getItem(position);
            // A missing link anywhere in place, node or label name passes null to findDefinition.
            String labelName = (placeEvent == null || placeEvent.node == null || placeEvent.node.getLabelName() == null) ? null : placeEvent.node.getLabelName();
            LabelDefinitionsTable.Holder.getInstance();
            PlaceInfo placeInfo = LabelDefinitionsTable.findDefinition(getContext(), labelName);
            // With a definition whose display name is Home, the label reads "Home - My current
            // location"; without a definition it is just "My current location".
            String displayName = (placeInfo == null || TextUtils.isEmpty(placeInfo.displayName)) ? "" : placeInfo.displayName + " - ";
            labelText = displayName + "My current location";
            holder.image.setImageUrl(placeEvent != null ? placeEvent.imageUrl : null);
            holder.imageContext.setImageResource(R.drawable.lorvivel_sdk_small_lorvivel_circle_grey);
        } else {
            // A place suggestion gets the default place image, a grey badge and no label, since
            // labelText stays null.
            holder.image.setImageResource(R.drawable.lorvivel_sdk_default_place);
            holder.imageContext.setImageResource(R.drawable.lorvivel_sdk_small_lorvivel_circle_grey);
        }
        // Runs for every kind of item, and passes null when no label was chosen.
        setLabelText(holder, labelText);
    }
}
