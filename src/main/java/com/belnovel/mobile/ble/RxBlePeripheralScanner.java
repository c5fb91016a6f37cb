/*
 * Scans for BLE advertisements from a known set of peripherals and turns each matching scan result
 * into a PeripheralScanResult tied to the peripheral it matched. Both public scans go through
 * createScanObservable. It builds service-UUID filters, adds a manufacturer-data condition for
 * some peripheral IDs, starts the RxBleClient scan and fans each raw result out to every
 * peripheral whose name pattern matches. The two scan modes share lastSeenTimes: foreground scans
 * record every sighting, and background scans use the same map to drop a MAC address seen again
 * within 15 seconds of its previous sighting.
 */
package com.belnovel.mobile.ble;

import android.os.ParcelUuid;
import android.support.annotation.VisibleForTesting;

import com.polidea.rxandroidble.RxBleClient;
import com.polidea.rxandroidble.scan.ScanFilter;
import com.polidea.rxandroidble.scan.ScanResult;
import com.polidea.rxandroidble.scan.ScanSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

class RxBlePeripheralScanner {
    /**
     * Maps a MAC address to the time in milliseconds of its latest sighting. Both scan modes write
     * it, so a sighting during a foreground scan also counts toward suppressing background
     * results.
     */
    private Map<String, Long> lastSeenTimes = new ConcurrentHashMap<>();

    /**
     * Balanced mode reporting every matching advertisement, used only by scanInBackground.
     */
    private ScanSettings backgroundScanSettings = new ScanSettings.Builder()
                                                            .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                                                            .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                                                            .build();
    /**
     * Low-latency mode reporting every matching advertisement, used only by scanInForeground.
     */
    private ScanSettings foregroundScanSettings = new ScanSettings.Builder()
                                                            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                                                            .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                                                            .build();
    private final RxBleClient client;


    RxBlePeripheralScanner(RxBleClient client){
        this.client = client;
    }

    /**
     * Scans for one peripheral and emits every match unfiltered, storing each sighting's time so a
     * concurrent background scan treats the device as recently seen.
     */
    public Observable<PeripheralScanResult> scanInForeground(final BluetoothPeripheral bluetoothPeripheral){
        return createScanObservable(foregroundScanSettings, Collections.singleton(bluetoothPeripheral))
                .doOnNext(new Action1<PeripheralScanResult>() {
                    @Override
                    public void call(PeripheralScanResult result) {
                        lastSeenTimes.put(result.getDevice().getMacAddress(), result.getScanTime());
                    }
                });
    }

    public Observable<PeripheralScanResult> scanInBackground(Collection<BluetoothPeripheral> bluetoothPeripherals){
        return createScanObservable(backgroundScanSettings, bluetoothPeripherals)
                .filter(new Func1<PeripheralScanResult, Boolean>() {
                    @Override
                    public Boolean call(PeripheralScanResult result) {
                        // put stores the new time and returns the old one in one step, so the
                        // stored time advances on every sighting, including the ones this filter
                        // drops.
                        Long lastSeenTime = lastSeenTimes.put(result.getDevice().getMacAddress(), result.getScanTime());
                        // Example: a first sighting passes since there is no entry; seen at 10000
                        // then at 20000 it is dropped (20000 is not above 25000) and 20000 is
                        // stored; seen at 36000 it passes (36000 > 35000).
                        return lastSeenTime == null || result.getScanTime() > (lastSeenTime + 15000);
                    }
                });
    }

    /**
     * Filters come from a de-duplicated set, but results are matched against the collection as
     * passed in, so a peripheral listed twice yields two PeripheralScanResults for one
     * advertisement.
     */
    Observable<PeripheralScanResult> createScanObservable(ScanSettings settings, final Collection<BluetoothPeripheral> bluetoothPeripherals){
        final List<ScanFilter> filters = createFilters(new HashSet<>(bluetoothPeripherals));

        // flatMap turns one raw ScanResult into zero or more PeripheralScanResults, one per
        // matching peripheral.
        return client.scanBleDevices(settings, filters.toArray(new ScanFilter[filters.size()]))
                .flatMap(new Func1<ScanResult, Observable<PeripheralScanResult>>() {
                    @Override
                    public Observable<PeripheralScanResult> call(ScanResult scanResult) {
                        return mapToPeripheralResult(scanResult, bluetoothPeripherals);
                    }
                });
    }

    /**
     * Uses balanced mode and leaves the callback type at the builder's default.
     */
    Observable<PeripheralScanResult> createScanObservable(Collection<BluetoothPeripheral> bluetoothPeripherals){
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                .build();
        return createScanObservable(settings, bluetoothPeripherals);
    }

    /**
     * Builds one filter per peripheral that has a broadcasting service UUID. Peripherals without
     * one add no filter, so a set with none of them yields an empty list.
     */
    @VisibleForTesting List<ScanFilter> createFilters(Set<BluetoothPeripheral> bluetoothPeripherals){
        List<ScanFilter> filters = new ArrayList<>();
        for(BluetoothPeripheral bluetoothPeripheral : bluetoothPeripherals){
            if(bluetoothPeripheral.getBroadcastingService() != null){
                // An exception while building a filter discards only that peripheral's filter, and
                // the loop goes on with the rest.
                try {
                    UUID uuid = bluetoothPeripheral.getBroadcastingService();
                    ScanFilter.Builder filterBuilder = new ScanFilter.Builder()
                            .setServiceUuid(new ParcelUuid(uuid));
                    addManufacturerDataFilter(bluetoothPeripheral, filterBuilder);
                    filters.add(filterBuilder.build());
                } catch (Exception e) {}
            }
        }
        return filters;
    }


    /**
     * Emits each peripheral whose regex matches either the name in the scan record or the device's
     * own name, as a result carrying that peripheral.
     */
    private Observable<PeripheralScanResult> mapToPeripheralResult(final ScanResult scanResult,
                                                                   final Collection<BluetoothPeripheral> bluetoothPeripherals) {
        return Observable.from(bluetoothPeripherals)
                .filter(new Func1<BluetoothPeripheral, Boolean>() {
                    @Override
                    public Boolean call(BluetoothPeripheral bluetoothPeripheral) {
                        boolean results = bluetoothPeripheral.matchesRegexPattern(scanResult.getScanRecord().getDeviceName()) ||
                                          bluetoothPeripheral.matchesRegexPattern(scanResult.getBleDevice().getName());

                        if(results) {
                            List<ParcelUuid> serviceUuids = scanResult.getScanRecord().getServiceUuids() != null
                                    ? scanResult.getScanRecord().getServiceUuids()
                                    : new ArrayList<ParcelUuid>();
                            for (ParcelUuid uuid : serviceUuids) {
                                if (uuid.toString().toLowerCase().contains(bluetoothPeripheral.getBroadcastingServiceUUID().toLowerCase())) {
                                    results = true;
                                    break;
                                }
                            }
                        }
                        return results;
                    }
                })
                .map(new Func1<BluetoothPeripheral, PeripheralScanResult>() {
                    @Override
                    public PeripheralScanResult call(BluetoothPeripheral bluetoothPeripheral) {
                        // The timestamp is converted from nanoseconds to milliseconds with
                        // truncation (5_000_000_999 ns becomes 5000 ms). The 15000 window in
                        // scanInBackground is measured in these milliseconds.
                        return new PeripheralScanResult(bluetoothPeripheral, scanResult.getBleDevice(),
                                scanResult.getScanRecord(),
                                scanResult.getCallbackType(),
                                TimeUnit.MILLISECONDS.convert(scanResult.getTimestampNanos(), TimeUnit.NANOSECONDS));
                    }
                });

    }

    /**
     * Only peripheral IDs 16 and 17 get a manufacturer-data condition; any other ID leaves the
     * builder with just the service UUID.
     */
    private void addManufacturerDataFilter(final BluetoothPeripheral bluetoothPeripheral, ScanFilter.Builder filterBuilder) {
        int peripheralID = bluetoothPeripheral.getPeripheralID();

        byte[] manufactuerData;
        byte[] mask;
        switch (peripheralID){
            case 16:
            case 17:
                RxAdvertisedReadingController.ScaleConfig scaleConfig = RxScaleAdvertisedConfigFactory
                        .getScaleConfig(peripheralID);
                // The mask is 1 only at index 6, so only the lowest bit of byte 6 of the
                // manufacturer data is compared with the lowest bit of settledBitValue. Every
                // other byte matches anything, and both arrays are 9 bytes long.
                manufactuerData = new byte[]{0,0,0,0,0,0, (byte)scaleConfig.settledBitValue, 0,0};
                mask = new byte[]{         0,0,0,0,0,0, 1,   0,0};
                filterBuilder.setManufacturerData(scaleConfig.manufacturerId, manufactuerData, mask);
        }
    }
}
