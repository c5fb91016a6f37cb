/*
 * Base for list pickers. It builds the list view, reads the cookie, edit flag, optional default
 * label and app id from the arguments, has the subclass create its adapter, and then asks the
 * subclass to load data for the app id. As a NodeListener it closes the progress dialog and leaves
 * the screen both on a node result and on a cancel, recording in finished whether a result
 * arrived. Subclasses supply the adapter, the loading and a title.
 */
package com.lorvivel.sync;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.standalonesdk.R;

import java.util.ArrayList;

public abstract class PickerFragment extends Fragment implements AdapterView.OnItemClickListener, NodeListener {

    protected PlaceInfo defaultItem;
    protected boolean showEditOption;
    protected int pickerCookie;
    protected PickerAdapter pickerAdapter;
    protected RelativeLayout privacyLayout;
    protected TextView privacyText;
    protected ListView pickerList;
    protected ProgressBar loadingBar;
    protected int selectedIndex;

    protected ProgressDialog progressDialog;

    protected boolean finished = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lorvivel_sdk_fragment_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The arguments bundle must be set, since every value below is read from it.
        pickerList = (ListView) view.findViewById(R.id.picker_list);
        loadingBar = (ProgressBar) view.findViewById(R.id.pickers_progress);
        String labelDefaultValue = getArguments().getString("com.lorvivel.android.EXTRA_DEFAULT_LABEL_VALUE", null);
        // Only a non-empty label is looked up; otherwise defaultItem stays null, which
        // onNodeResult reads as no default.
        if (!TextUtils.isEmpty(labelDefaultValue)) {
            ((LabelDefinitionsTable.Holder) null).getInstance();
            defaultItem = LabelDefinitionsTable.findDefinition(getActivity(), labelDefaultValue);
        }

        privacyLayout = (RelativeLayout) view.findViewById(R.id.privacy_layout);
        privacyText = (TextView) view.findViewById(R.id.privacy_text);

        // A missing cookie falls back to the ordinal of PickersCookie.None, and the edit option
        // defaults to shown.
        pickerCookie = getArguments().getInt("com.lorvivel.android.PICKERS_COOKIE", Consts.PickersCookie.None.ordinal());
        showEditOption = getArguments().getBoolean("com.lorvivel.android.PICKERS_SHOW_EDIT", true);

        // setupAdapter has to assign pickerAdapter, because the list receives it on the next line.
        setupAdapter();
        pickerList.setAdapter(pickerAdapter);
        pickerList.setOnItemClickListener(this);

        String appId = getAppId();
        // The privacy section shows only when an app id was passed; that same id, possibly null,
        // goes to loadData, whose parameter is named as search text.
        privacyLayout.setVisibility(!TextUtils.isEmpty(appId) ? View.VISIBLE : View.GONE);
        loadData(appId);
    }

    protected abstract void setupAdapter();

    public abstract void loadData(String searchText);

    public final String getAppId() {
        return getArguments().getString("com.lorvivel.android.EXTRA_APP_ID", null);
    }

    @Override
    public void onNodeResult(final Node node, boolean result) {
        try {
            // dismiss can throw if the dialog's window is gone; the exception is printed and the
            // result is still handled.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (getActivity() == null) {
            // fragment is detached
            return;
        }

        // finished is set before leaving, so code that checks isFinished after the back press sees
        // that a result arrived.
        finished = true;
        getActivity().onBackPressed();
        // Without a default item, a nodes-update broadcast is sent and a null node also shows an
        // error toast; with a default item, neither happens.
        if (defaultItem == null) {
                    getActivity().sendBroadcast(new Intent("com.lorvivel.android.ACTION_NODES_UPDATE"));
                    if (node == null) {
                        Toast.makeText(getActivity(), "An error occurred, please try again", Toast.LENGTH_LONG).show();
                        return;
                    }
        }
    }

    @Override
    public void onNodesChanged(ArrayList<Node> nodes) {
    }

    @Override
    public final void onCancelled() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A cancel leaves the picker marked unfinished before going back.
        finished = false;
        getActivity().onBackPressed();
    }

    public abstract String getTitle();

    public final boolean isFinished() {
        return finished;
    }


}
