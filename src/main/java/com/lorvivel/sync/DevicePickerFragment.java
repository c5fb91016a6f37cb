/*
 * Lets the user pick a nearby device to add, or adds a device named in the arguments directly.
 * onCreate either looks up the named device and passes it to addDevice, or starts Wi-Fi scanning
 * and, when Bluetooth allows, Bluetooth scanning. search runs a DeviceSearchTask whose results
 * reach onNodesLoaded, which filters them by requested capabilities and already added devices
 * before filling items, the list behind the adapter. Picking a row, or the named-device path, runs
 * AddDeviceTask under a progress dialog. onNodeResult then dismisses the dialog and either
 * re-enables the list, opens authentication or closes the picker.
 */
package com.lorvivel.sync;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorvivel.networkproxy.data.response.AuthorizedAppData;
import com.lorvivel.resources.device.Capability;
import com.lorvivel.resources.device.Device;
import com.lorvivel.standalonesdk.R;

import java.util.ArrayList;
import java.util.Iterator;

public final class DevicePickerFragment extends ListPickerFragment implements NodeSearchListener {
    private DeviceSearchTask loadTask;
    private AddDeviceTask addTask;
    /**
     * Backs the adapter; index 0 holds a null placeholder whenever results are shown, and clicks
     * on that row are ignored.
     */
    protected ArrayList<Node> items = new ArrayList<>();

    public DevicePickerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the mode falls back to -1.
        this.mode = getArguments() != null ? getArguments().getInt("com.lorvivel.android.EXTRA_MODE") : -1;

        // The search state starts with an empty query and this fragment as its listener.
        this.state = new CombinedSearchParams(getActivity(), this, "", this.mode);

        String deviceName = getArguments().getString("com.lorvivel.android.EXTRA_DEVICE_NAME");
        if (!TextUtils.isEmpty(deviceName)) {
            Device device = DeviceTableHandler.getInstance().getDeviceByName(getContext(), deviceName);
            // An unknown device name ends the activity instead of showing a list.
            if (device == null) {
                StringBuilder response = new StringBuilder("Device ");
                response.append(deviceName);
                response.append(" can't be found - please check that you've provided the proper device name.");

                getActivity().finish();
            } else {
                addDevice(device.toNode());
            }
        }

        // Scanning runs only in list mode, when no device name was passed.
        if (TextUtils.isEmpty(getArguments().getString("com.lorvivel.android.EXTRA_DEVICE_NAME"))) {
            // Start scanning for nearby devices
            if (ScanScheduler.instance == null) {
                ScanScheduler.instance = new ScanScheduler();
            }
            ScanScheduler scheduler = ScanScheduler.instance;
            Activity activity = getActivity();
            scheduler.callback = WifiScanner.getInstance(activity.getApplication());
            // FLAG_UPDATE_CURRENT reuses a matching existing broadcast PendingIntent rather than
            // creating a second one; the Wi-Fi scanner is handed this intent when its scan starts
            // below.
            scheduler.pendingIntent = PendingIntent.getBroadcast(activity, 0,
                    new Intent("com.lorvivel.android.ACTION_WIFI_SCAN_COMPLETE"), PendingIntent.FLAG_UPDATE_CURRENT);
            // Bluetooth scanning starts at once when enabled; otherwise, on devices with Bluetooth
            // LE, the user is asked to turn it on, and both dialog buttons receive the scheduler.
            if (DeviceNetworkUtils.isBluetoothEnabled()) {
                BluetoothScanner.getInstance().startScan(activity.getApplicationContext(), false, null);
            } else if (DeviceNetworkUtils.isBluetoothLeSupported(activity)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.lorvivel_sdk_message_turn_on_ble_suggestion);
                builder.setPositiveButton("Sure! Thanks.", new BluetoothEnableListener(scheduler, activity));
                builder.setNegativeButton("No", new NoOpClickListener(scheduler));
                builder.create().show();
            }
            // The Wi-Fi scan starts in every branch, whatever the Bluetooth outcome.
            scheduler.callback.startScan(scheduler.pendingIntent);
        }

        if (!TextUtils.isEmpty(getAppId())) {
            CallTracer.getInstance();
            getActivity();
        }
    }

    @Override
    protected void setupAdapter() {
        pickerAdapter = new TaggedNodeAdapter(getActivity(), R.layout.lorvivel_sdk_picker_list_item, this.items);
    }

    @Override
    public String getTitle() {
        return getString(R.string.lorvivel_sdk_picker_service_title);
    }

    @Override
    public void loadData(String appId) {
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        AuthorizedAppData app = AuthorizedAppsTable.getInstance().getByAppId(getActivity(), appId);
        String appName = "";
        if (app != null) {
            appName = app.mName;
        }
        // Requested capability names are replaced by the display names of matching known
        // capabilities; names with no match are dropped, and the result follows the order of
        // getAllCapabilities, not the request.
        ArrayList<String> capabilities = getArguments().getStringArrayList("com.lorvivel.android.EXTRA_CAPABILITIES");
        if (capabilities != null) {
            CapabilitiesTable.getInstance();
            Context context = getContext();
            ArrayList<String> newCapabilities = new ArrayList<>();
            if (capabilities != null && !capabilities.isEmpty()) {
                for (Capability cap : CapabilitiesTable.getAllCapabilities(context)) {
                    for (int i = 0; i < capabilities.size(); i++) {
                        if (cap.getName().equalsIgnoreCase(capabilities.get(i))) {
                            newCapabilities.add(cap.getDisplayName());
                            break;
                        }
                    }
                }
            }
            capabilities = newCapabilities;
        }

        // A capability list that was passed, even one that ends up empty, selects the capabilities
        // wording.
        boolean hasCapabilities = capabilities != null;
        String text = String.format(getString(hasCapabilities ? R.string.lorvivel_sdk_privacy_text_device_capabilities1 : R.string.lorvivel_sdk_privacy_text_device), new Object[]{
                appName
        });
        String capabilityText = hasCapabilities ? TextUtils.join(", ", capabilities) : "";
        String text2 = getString(R.string.lorvivel_sdk_privacy_text_device_capabilities2);
        // The bold span covers exactly the joined capabilities: if text is 20 characters and
        // capabilityText is "Camera, Lights" (14), characters 20 to 34 are bold. With no
        // capabilities the span is empty.
        privacyText.setText(text + capabilityText + text2, TextView.BufferType.SPANNABLE);
        ((Spannable) privacyText.getText()).setSpan(new StyleSpan(Typeface.BOLD), text.length(), text.length() + capabilityText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void search(String query) {
        // A named device is added directly in onCreate, so there is nothing to search for.
        if (!TextUtils.isEmpty(getArguments().getString("com.lorvivel.android.EXTRA_DEVICE_NAME"))) {
            return;
        }

        super.search(query);
        // A still-running search is cancelled so the results of an older query do not overwrite
        // those of the new one.
        if (this.loadTask != null && this.loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.loadTask.cancel(true);
        }
        try {
            this.loadTask = new DeviceSearchTask();
            this.loadTask.execute((CombinedSearchParams) this.state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list stays disabled until onNodeResult re-enables it, which blocks a second pick
        // while an add is in flight.
        pickerList.setEnabled(false);
        Node node = (Node) pickerList.getItemAtPosition(position);
        // A null row is the placeholder at index 0.
        if (node == null) {
            pickerList.setEnabled(true);
            return;
        }
        // Pending search and add tasks are cancelled so only this pick is processed.
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
        }
        if (this.addTask != null) {
            this.addTask.cancel(true);
        }

        PlaceEvent currentPlace = LocationPrefs.getCurrentPlace(getActivity());
        // A node on the currently connected Wi-Fi takes the location of the current place, when
        // one is known.
        if (node.isConnectedWifi() && currentPlace != null) {
            node.location = LocationSample.fromLocation(currentPlace.toLocation());
        }

        addDevice(node);

        CallTracer.getInstance();
        getActivity();
    }

    private void addDevice(Node node) {
        // The dialog is kept in progressDialog so onNodeResult can dismiss it when the task
        // reports back.
        progressDialog = ProgressDialog.show(getContext(), "Adding device", "Please wait...");
        addTask = new AddDeviceTask();
        // The task receives this fragment as listener, which is how onNodeResult gets called.
        NodeEditState state = new NodeEditState(getActivity(), this, node);
        addTask.execute(state);
    }

    @Override
    public void onNodesLoaded(ArrayList<Node> list) {
        loadingBar.setVisibility(View.GONE);
        // Each load replaces the previous results.
        this.items.clear();
        if (!(list == null || list.isEmpty())) {
            // The null placeholder goes in first, so result rows start at index 1.
            this.items.add(null);

            ArrayList<String> capabilities = getArguments().getStringArrayList("com.lorvivel.android.EXTRA_CAPABILITIES");

            if (capabilities != null) {
                // Matching is by substring of the lowercased, comma-joined request: requested
                // "Lights, Camera" becomes "lights, camera", so node capabilities "camera" and
                // "light" both match.
                String combinedCaps = TextUtils.join(", ", capabilities).toLowerCase();
                ArrayList<Node> addedDevices = NodeTableHandler.getInstance(getContext()).getNodesByType(getContext(), "device");

                // Keep only nodes offering a requested capability that are not added yet
                Iterator<Node> iter = list.iterator();
                while (iter.hasNext()) {
                    Node currentNode = iter.next();
                    ArrayList<Capability> nodeCaps = currentNode.capabilities;
                    // Nodes with no capabilities can never match and are dropped.
                    if (nodeCaps.isEmpty()) {
                        iter.remove();
                        continue;
                    }

                    boolean noMatch = true;
                    for (int i = 0; i < nodeCaps.size(); ++i) {
                        String currentCapName = nodeCaps.get(i).getName().toLowerCase();
                        if (combinedCaps.contains(currentCapName)) {
                            noMatch = false;
                            break;
                        }
                    }
                    if (noMatch) {
                        iter.remove();
                        continue;
                    }

                    // A node whose name equals that of an already added device node is dropped as
                    // well.
                    for(int i = 0; i < addedDevices.size(); ++i) {
                        if (TextUtils.equals(currentNode.name, addedDevices.get(i).name)) {
                            iter.remove();
                            break;
                        }
                    }
                }
            }

            // If filtering left nothing, the picker is closed and the adapter is not refreshed.
            if (list.isEmpty()) {
                getActivity().onBackPressed();
                return;
            } else {
                this.items.addAll(list);
            }
        }
        this.pickerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemsSelected(ArrayList<Object> list) {
        loadingBar.setVisibility(View.GONE);
    }

    @Override
    public void onNodeResult(Node node, boolean result) {
        try {
            // Exceptions from dismissing the dialog are printed instead of thrown, so the result
            // handling below still runs.
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Once the fragment is detached there is no activity to update.
        if (getActivity() == null) {
            return;
        }

        if (!TextUtils.isEmpty(getAppId())) {
            CallTracer.getInstance();
            getActivity();
        }

        // A failed add comes as a null node and leaves the list open for another pick. Nodes
        // needing authentication open the authentication dialog, which receives the lorvivel id
        // and device name as extras.
        if (node == null) {
            pickerList.setEnabled(true);
        } else if (node.needAuth) {
            Intent lorvivelIntent = new Intent("com.lorvivel.android.ACTION_NODE_AUTHENTICATION_REQUIRED");
            lorvivelIntent.putExtra("com.lorvivel.android.EXTRA_LORVIVEL_ID", node.lorvivelId);
            lorvivelIntent.putExtra("com.lorvivel.android.EXTRA_DEVICE_NAME", node.name);
            DeviceAuthenticationFragment.show(getActivity(), new DeviceAuthenticationFragment.AuthenticationListener() {
                @Override
                public void onSuccess() {
                    // finished is set on success and on dismissal, and cleared again in
                    // onDestroyed.
                    finished = true;
                    getActivity().onBackPressed();
                }

                @Override
                public void onDismiss() {
                    finished = true;
                }

                @Override
                public void onDestroyed() {
                    pickerList.setEnabled(true);
                    finished = false;
                    // In named-device mode there is no list to return to, so closing the dialog
                    // also leaves the picker.
                    if (!TextUtils.isEmpty(getArguments().getString("com.lorvivel.android.EXTRA_DEVICE_NAME"))) {
                        getActivity().onBackPressed();
                    }
                }
            }, lorvivelIntent.getExtras(), node);
        } else if (node.isConnectedWifi()) {
            // Nodes on the connected Wi-Fi close the picker once the add succeeds.
            getActivity().onBackPressed();
        }
    }
}
