/*
 * Shows a grid of the OCR-supported glucose meter peripherals and sends the one the user taps on
 * to the VitalSnap instructions screen. onCreate builds two lists for the adapter: every supported
 * glucose meter sorted by name, and the recently chosen peripherals read through BelnovelControl
 * and resolved against the supported catalogue. A tap reaches showInstructionsActivity through the
 * listener field. That method stores the peripheral as recent, starts the instructions activity so
 * that its result is forwarded to this activity's caller, and closes this screen.
 */
package com.cynevia.darioandroid.belnovel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.MenuItem;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.belnovel.adapter.PeripheralAdapter;
import com.belnovel.mobile.Peripheral;
import com.belnovel.mobile.ocr.OCRPeripheral;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lets the user pick a glucose meter peripheral for VitalSnap.
 */
public class SelectPeripheralActivity extends AppCompatActivity {
    /**
     * Number of grid columns. A peripheral cell takes one column, so two peripherals share a row,
     * while a manufacturer heading takes the whole row.
     */
    private static final int SELECTION_SPAN = 2;
    /**
     * Only peripherals of this type are listed.
     */
    public static final Peripheral.PeripheralType PERIPHERAL_TYPE = Peripheral.PeripheralType.GlucoseMeter;

    public SelectPeripheralActivity() {
        // Method reference, so each peripheral click from the adapter goes to
        // showInstructionsActivity.
        listener = this::showInstructionsActivity;
    }

    private final PeripheralAdapter.OnClickListener listener;

    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final DarioResources res = Dario.getRes();

        setContentView(R.layout.activity_select_peripheral);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(res.getString("OCRSelectDeviceTitle"));
            ab.setDisplayHomeAsUpEnabled(true);
        }

        final RecyclerView listView = (RecyclerView) findViewById(R.id.activity_select_peripheral_list);

        // Use a layout manager that deals with section headings
        final GridLayoutManager manager = new GridLayoutManager(getApplicationContext(), SELECTION_SPAN);

        final PeripheralAdapter adapter = new PeripheralAdapter(getApplicationContext());
        adapter.setOnClickListener(listener);
        // Headings return the full span count, which puts each heading on its own row. Peripherals
        // return 1, so with a span of 2 they are laid out two per row.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                PeripheralAdapter.ViewTypes type = adapter.getViewType(position);

                switch (type) {
                    case MANUFACTURER_HEADING:
                        return manager.getSpanCount();
                    case PERIPHERAL:
                        return 1;
                    default:
                        return -1;
                }
            }
        });

        // Copies the supported peripherals into a local list before it is filtered and indexed.
        List<Peripheral> supportedPeriphs = new ArrayList<>(OCRPeripheral.getSupportedPeripherals());

        List<Peripheral> initialPeriphList = new ArrayList<>(supportedPeriphs.size());
        SparseArray<Peripheral> peripheralsById = new SparseArray<>(supportedPeriphs.size());

        // Only glucose meters go into the displayed list, but every supported peripheral is
        // indexed by ID, so any supported ID stored as recent can still be resolved.
        for (Peripheral p : supportedPeriphs) {
            if (p.getType() == PERIPHERAL_TYPE) {
                initialPeriphList.add(p);
            }
            peripheralsById.put(p.getPeripheralID(), p);
        }

        Collections.sort(initialPeriphList, new Comparator<Peripheral>() {
            @Override
            public int compare(final Peripheral lhs, final Peripheral rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });

        // This is null when the preference is empty or holds a non-numeric entry. Otherwise it
        // holds at most 5 IDs, oldest first, because addRecentPeripheral appends the newest at the
        // tail.
        final Collection<Integer> recentPeripherals = BelnovelControl.getRecentPeripherals();
        final List<Peripheral> recentPeriphs;

        if (recentPeripherals == null) {
            recentPeriphs = null;
        } else {
            recentPeriphs = new ArrayList<>(recentPeripherals.size());

            // IDs that match no supported peripheral are skipped, so this list can be shorter than
            // the stored one.
            for (Integer id : recentPeripherals) {
                final Peripheral peripheral = peripheralsById.get(id);
                if (peripheral != null) {
                    recentPeriphs.add(peripheral);
                }
            }

            // Reverses the list so the newest choice comes first. For example, stored "3,7,9",
            // where 9 was picked last, becomes 9, 7, 3.
            Collections.reverse(recentPeriphs);
        }

        // recentPeriphs is null when no usable recent IDs are stored.
        adapter.setPeripherals(recentPeriphs, initialPeriphList);

        // The list view is wired up only if the layout actually contains it.
        if (listView != null) {
            listView.setLayoutManager(manager);
            listView.setAdapter(adapter);
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        switch (id) {
            // The toolbar's up arrow closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showInstructionsActivity(Peripheral peripheral) {
        // Saved before navigating, so the next time this screen opens the peripheral moves to the
        // head of the recent list.
        BelnovelControl.addRecentPeripheral(peripheral);

        Intent i = new Intent(this, VitalSnapInstructionsActivity.class);
        // Whatever result the instructions activity sets is returned to the activity or fragment
        // that started this one with startActivityForResult.
        i.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        i.putExtra(BelnovelControl.PERIPHERAL, peripheral);
        startActivity(i);

        // Closing here means that backing out of the instructions screen does not return to the
        // selection grid.
        finish();
    }
}
