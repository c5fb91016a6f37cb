/*
 * Builds a node list in the background for a picker. When type is 2, it converts stored non-wifi
 * devices to nodes, adds the caller's extra nodes, filters both by a case-insensitive name
 * substring and sorts the result by name. onPostExecute hands the list to the listener kept in the
 * parameters.
 */
package com.lorvivel.sync;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.lorvivel.resources.device.Device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class DeviceSearchTask extends AsyncTask {
    /**
     * Named nodes are compared with String.compareTo, which is case-sensitive, so "Zeta" sorts
     * before "alpha".
     */
    private static Comparator<Node> nameComparator = new Comparator<Node>() {
        @Override
        public final int compare(Node lhs, Node rhs) {
            // Nodes without a name sort before named ones.
            if (lhs.name == null) {
                return rhs.name == null ? 0 : -1;
            }
            if (rhs.name == null) {
                return 1;
            }
            return lhs.name.compareTo(rhs.name);
        }
    };
    private CombinedSearchParams params;

    @Override
    protected final Object doInBackground(Object[] paramsList) {
        Thread.currentThread().setName(getClass().getSimpleName());
        this.params = (CombinedSearchParams) paramsList[0];
        ArrayList<Node> nodes = new ArrayList<Node>();
        // For any other type nothing is added, and the listener receives an empty list.
        if (this.params.type == 2) {
            DeviceTableHandler.getInstance();
            ArrayList<Device> devices = DeviceTableHandler.getAllDevices(this.params.activity);
            ArrayList<Node> deviceNodes = new ArrayList<Node>();
            for (Device device : devices) {
                Node node = device.toNode();
                // Only devices whose type is "wifi", in any letter case, are left out; a device's
                // type must be non-null here.
                if (!device.getType().equalsIgnoreCase("wifi")) {
                    deviceNodes.add(node);
                }
            }
            String deviceName;
            String nodeName;
            // Null or empty search text keeps every device node and every extra node unfiltered.
            if (TextUtils.isEmpty(this.params.searchText)) {
                nodes.addAll(deviceNodes);
                if (this.params.nodes != null) {
                    nodes.addAll(this.params.nodes);
                }
            } else {
                for (Node node : deviceNodes) {
                    deviceName = node.name;
                    // A nameless node never matches a non-empty search; e.g. "lamp" matches "Desk
                    // Lamp".
                    if (!(TextUtils.isEmpty(deviceName) || !deviceName.toLowerCase().contains(this.params.searchText.toLowerCase()))) {
                        nodes.add(node);
                    }
                }
                // A device node and an extra node with the same name are both kept; duplicates are
                // not removed.
                if (this.params.nodes != null) {
                    for (Node n : this.params.nodes) {
                        nodeName = n.name;
                        if (!(TextUtils.isEmpty(nodeName) || !nodeName.toLowerCase().contains(this.params.searchText.toLowerCase()))) {
                            nodes.add(n);
                        }
                    }
                }
            }
        }
        Collections.sort(nodes, nameComparator);
        return nodes;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        ArrayList<Node> nodes = (ArrayList) obj;
        super.onPostExecute(nodes);
        // The result is dropped when the task was cancelled or the listener is null.
        if (!isCancelled() && this.params.listener != null) {
            this.params.listener.onNodesLoaded(nodes);
        }
    }
}
