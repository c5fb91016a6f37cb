/*
 * Renders each Permission as a row with an event line and a reason line, reusing row views through
 * a ViewHolder stored as the view tag. The event line uses the second-person text variation when
 * one exists, otherwise the display name. The reason line uses the permission's reason with its
 * first letter capitalised. In apps whose package name contains ui.example, string resources named
 * after the permission can override both lines.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvivel.sdk.object.DisplayTextVariations;
import com.lorvivel.sdk.object.Permission;
import com.lorvivel.standalonesdk.R;

import java.util.ArrayList;

public final class PermissionAdapter extends ArrayAdapter<Permission> {
    public PermissionAdapter(Context context, int layoutId, ArrayList<Permission> items) {
        super(context, layoutId, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Permission item = getItem(position);
        // A new row is inflated only when there is no recycled view; a recycled one already
        // carries its holder in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.lorvivel_sdk_permission_description_item, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.permission_icon);
            holder.eventText = (TextView) convertView.findViewById(R.id.permission_event);
            holder.reasonText = (TextView) convertView.findViewById(R.id.permission_reason);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DisplayTextVariations variations = item.getDisplayTextVariations();
        if (variations == null || TextUtils.isEmpty(variations.secondPerson)) {
            holder.eventText.setText(item.getDisplayName());
        } else {
            String varText = null;
            if (getContext().getPackageName().contains("ui.example")) {
                // getIdentifier returns 0 when no such resource exists, so in that case the
                // second-person variation is kept.
                int varId = getContext().getResources().getIdentifier("lorvivel_sdk_permission_" + item.getName(), "string", getContext().getPackageName());
                if (varId > 0) {
                    varText = getContext().getString(varId);
                }
            }

            holder.eventText.setText(TextUtils.isEmpty(varText) ? variations.secondPerson : varText);
        }

        String reason = null;
        if (getContext().getPackageName().contains("ui.example")) {
            int reasonId = getContext().getResources().getIdentifier("lorvivel_sdk_reason_" + item.getName(), "string", getContext().getPackageName());
            if (reasonId > 0) {
                reason = getContext().getString(reasonId);
            }
        }
        // Without an override resource, the permission's own reason is used.
        if (TextUtils.isEmpty(reason)) {
            reason = item.getReason();
        }
        // Only the first letter is changed: "see your visits" becomes "See your visits", while an
        // empty or null reason is set unchanged.
        holder.reasonText.setText(!TextUtils.isEmpty(reason) ? Character.toUpperCase(reason.charAt(0)) + reason.substring(1, reason.length()) : reason);

        return convertView;
    }

    static final class ViewHolder {
        TextView eventText;
        ImageView icon;
        TextView reasonText;

        private ViewHolder() {
        }
    }
}
