/*
 * Adds a label line to the node list row, built from the display names of the node's labels and
 * shown only when the node has at least one label.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;

public final class TaggedNodeAdapter extends NodeListAdapter {
    public TaggedNodeAdapter(Context context, int resource, ArrayList<Node> list) {
        super(context, resource, list);
    }

    @Override
    protected final void bindView(ViewHolder holder, int position) {
        super.bindView(holder, position);
        Node node = getItem(position);
        ArrayList<String> list = new ArrayList();
        if (!(node.labels == null || node.labels.isEmpty())) {
            for (int i = 0; i < node.labels.size(); i++) {
                list.add(node.labels.get(i).displayName);
            }
        }
        if (!list.isEmpty()) {
            holder.textLabel.setVisibility(View.VISIBLE);
            // Up to two names are joined in full. Beyond that, the first two are followed by a
            // count, e.g. four labels give "Home, Work + 2".
            if (list.size() <= 2) {
                holder.textLabel.setText(TextUtils.join(", ", list));
                return;
            }
            int size = list.size();
            holder.textLabel.setText(TextUtils.join(", ", list.subList(0, 2)) + " + " + (size - 2));
            return;
        }
        // The text is cleared so a reused row shows no earlier labels.
        holder.textLabel.setVisibility(View.GONE);
        holder.textLabel.setText(null);
    }
}
