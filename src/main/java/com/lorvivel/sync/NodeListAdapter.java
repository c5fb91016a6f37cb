/*
 * Binds Node items into picker rows, showing the node's name, its label type, its image URL or a
 * default person drawable, and a small badge. getItemText and bindView both read the item at the
 * same position, so the row text always matches the node's name.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.lorvivel.standalonesdk.R;

import java.util.ArrayList;

public class NodeListAdapter extends PickerAdapter<Node> {
    public NodeListAdapter(Context context, int resource, ArrayList<Node> list) {
        super(context, resource, list);
    }

    @Override
    protected final String getItemText(int position) {
        // Returns null for an empty slot rather than failing.
        Node node = getItem(position);
        return node == null ? null : node.name;
    }

    @Override
    protected void bindView(final ViewHolder viewHolder, int position) {
        // Unlike getItemText, this reads node fields directly, so every bound position must hold a
        // Node.
        Node node = getItem(position);
        viewHolder.text.setText(getItemText(position));
        // An empty label type is passed on as null.
        setLabelText(viewHolder, TextUtils.isEmpty(node.getLabelType()) ? null : node.getLabelType());
        if (TextUtils.isEmpty(node.image)) {
            viewHolder.image.setImageResource(R.drawable.lorvivel_sdk_default_person);
        } else {
            viewHolder.image.setImageUrl(node.image);
        }
        // Badge: coloured circle when relatedUserId is set, grey when only lorvivelId is set, and
        // hidden otherwise.
        if (!TextUtils.isEmpty(node.relatedUserId)) {
            viewHolder.imageContext.setImageResource(R.drawable.lorvivel_sdk_small_lorvivel_circle);
        } else if (TextUtils.isEmpty(node.lorvivelId)) {
            viewHolder.imageContext.setVisibility(View.GONE);
        } else {
            viewHolder.imageContext.setImageResource(R.drawable.lorvivel_sdk_small_lorvivel_circle_grey);
        }
    }
}
