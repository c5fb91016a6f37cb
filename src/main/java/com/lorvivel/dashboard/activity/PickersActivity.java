/*
 * Hosts one picker fragment chosen by the PICKERS_SELECTION extra, passing it the caller's extras
 * as fragment arguments. It shows the picker's title in a toolbar and, for list-style selections,
 * wires a SearchView whose text changes go to the fragment's search. Permission results are
 * forwarded to the fragment. On back press the activity broadcasts whether the picker finished,
 * then closes. An intent without the selection extra is logged and the activity finishes at once.
 */
package com.lorvivel.dashboard.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.standalonesdk.R;
import com.lorvivel.sync.CallTracer;
import com.lorvivel.sync.DevicePickerFragment;
import com.lorvivel.sync.ListPickerFragment;
import com.lorvivel.sync.PickerFragment;
import com.lorvivel.sync.PlacesPickerFragment;

public class PickersActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, Toolbar.OnMenuItemClickListener {

    private SearchView mSearchView;
    /**
     * Last query sent to the fragment, so repeated identical text is not searched again.
     */
    CharSequence lastQuery = "";
    protected PickerFragment pickerFragment;

    public PickersActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.lorvivel_sdk_pickers_activity);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("com.lorvivel.android.PICKERS_SELECTION")) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setOnMenuItemClickListener(this);

            // Places maps to PlacesPickerFragment and Services to DevicePickerFragment; the key is
            // present because of the check above.
            int selection = getIntent().getExtras().getInt("com.lorvivel.android.PICKERS_SELECTION", Consts.PickersSelection.None.ordinal());

            if (selection == Consts.PickersSelection.Places.ordinal()) {
                pickerFragment = new PlacesPickerFragment();
            } else if (selection == Consts.PickersSelection.Services.ordinal()) {
                pickerFragment = new DevicePickerFragment();
            }

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // Falls back to mode 2 when there are no extras or the mode key is absent.
            int mode = getIntent() != null && getIntent().getExtras() != null ? getIntent().getExtras().getInt("com.lorvivel.android.EXTRA_MODE", 2) : 2;

            // Copies each extra the picker may need into its arguments, with defaults: cookie
            // None, show-edit true, and null for the app id, event name and device name.
            Bundle args = new Bundle();
            args.putInt("com.lorvivel.android.EXTRA_MODE", mode);
            args.putString("com.lorvivel.android.EXTRA_DEFAULT_LABEL_VALUE", getIntent().getExtras().getString("com.lorvivel.android.EXTRA_DEFAULT_LABEL_VALUE"));
            args.putInt("com.lorvivel.android.PICKERS_COOKIE", getIntent().getExtras().getInt("com.lorvivel.android.PICKERS_COOKIE", Consts.PickersCookie.None.ordinal()));
            args.putBoolean("com.lorvivel.android.PICKERS_SHOW_EDIT", getIntent().getExtras().getBoolean("com.lorvivel.android.PICKERS_SHOW_EDIT", true));
            args.putString("com.lorvivel.android.EXTRA_APP_ID", getIntent().getExtras().getString("com.lorvivel.android.EXTRA_APP_ID", null));
            args.putString("com.lorvivel.android.EXTRA_EVENT_NAME", getIntent().getExtras().getString("com.lorvivel.android.EXTRA_EVENT_NAME", null));
            args.putString("com.lorvivel.android.EXTRA_DEVICE_NAME", getIntent().getExtras().getString("com.lorvivel.android.EXTRA_DEVICE_NAME", null));
            args.putStringArrayList("com.lorvivel.android.EXTRA_CAPABILITIES", getIntent().getExtras().getStringArrayList("com.lorvivel.android.EXTRA_CAPABILITIES"));

            pickerFragment.setArguments(args);
            fragmentTransaction.replace(R.id.content_frame, pickerFragment);
            fragmentTransaction.commitAllowingStateLoss();
            // Runs the committed transaction now instead of queuing it, so the fragment is in
            // place when its title is read on the next line.
            fragmentManager.executePendingTransactions();

            getSupportActionBar().setTitle(pickerFragment.getTitle());

        } else {
            Logger.log(getApplicationContext(), Logger.Level.ERROR, Logger.Category.AUTHENTICATION, Logger.Type.EXCEPTION, "PickersActivity", "onCreate()", "Malformed Intent");
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        CallTracer.trace();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int selection = getIntent().getExtras().getInt("com.lorvivel.android.PICKERS_SELECTION", Consts.PickersSelection.None.ordinal());

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.lorvivel_sdk_picker_menu, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        // Date, Time and Name selections hide the search action; every other selection gets a
        // SearchView bound to this activity's searchable configuration.
        if (selection == Consts.PickersSelection.Date.ordinal() || selection == Consts.PickersSelection.Time.ordinal() || selection == Consts.PickersSelection.Name.ordinal()) {
            searchItem.setVisible(false);

        } else {
            // Associate searchable configuration with the SearchView
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            if (searchItem != null) {
                mSearchView = (SearchView) searchItem.getActionView();
            }
            if (mSearchView != null) {
                mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            }

            mSearchView.setOnQueryTextListener(this);
            ((ImageView) mSearchView.findViewById(R.id.search_close_btn)).setImageResource(R.drawable.lorvivel_sdk_ic_clear_white_24px);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores a fixed key/value pair before the super call, so the saved bundle always holds at
        // least one entry.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
                "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Sets the fade-in and slide-down animations used when the activity closes below.
        overridePendingTransition(R.anim.lorvivel_sdk_fade_in, R.anim.lorvivel_sdk_slide_down);

        // Reports through a broadcast, not a result intent, whether the picker reached a finished
        // state; listeners filter on ACTION_PICKERS.
        Intent pickersIntent = new Intent("com.lorvivel.android.ACTION_PICKERS");
        pickersIntent.putExtra("com.lorvivel.android.SDK_PICKER_RESULT", pickerFragment.isFinished());
        sendBroadcast(pickersIntent);

        finish();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            // Starts the system search flow when the toolbar's search item is tapped; any other
            // item is left unhandled by returning false.
            onSearchRequested();
            return true;
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Null text counts as empty; if it equals the last query nothing is searched and false is
        // returned. For example, lastQuery "ab" and query "ab" gives false, while "abc" triggers a
        // search.
        if (lastQuery.toString().equals(query == null ? "" : query)) {
            return false;
        }
        ((ListPickerFragment) pickerFragment).search(TextUtils.isEmpty(query) ? "" : query);
        lastQuery = query;
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to the SearchView's default handling; searching
        // happens only as text changes.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        pickerFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
