/*
 * Reads stored glucose readings through the RACP characteristic. It connects, writes a count
 * command, then requests records starting from an index derived from that count and converts the
 * returned readings to Records. Measurement and measurement-context notifications are buffered
 * into maps keyed by sequence number and joined only once an accepted RACP indication arrives,
 * which racpSubject signals to every stream waiting on it. Write errors become empty streams, only
 * the last 20 records reach the caller, and a disconnect is triggered when the reading stream
 * completes.
 */
package com.belnovel.mobile.ble;

import android.support.annotation.NonNull;

import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDevice;
import com.belnovel.mobile.record.Record;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subjects.PublishSubject;

class RxBleGlucoseReadingController extends RxBleReadingController {

    /**
     * The RACP characteristic id, built from a 16-bit code; the indication subscriptions and every
     * command write use it.
     */
    static final String RACP_UUID = CompatBluetoothUuid.getUUIDfrom16BitCode("2A52").toString();
    /**
     * Shared by all streams of one controller. Each accepted RACP indication is published here,
     * which ends the measurement notification streams and the RACP setup stream through their
     * takeUntil calls. A PublishSubject replays nothing, so a stream that subscribes after an
     * indication waits for the next one.
     */
    private final PublishSubject<byte[]> racpSubject = PublishSubject.create();

    /**
     * Sets the two delay fields declared outside this class to 300 and 200.
     */
    RxBleGlucoseReadingController() {
        delayBeforeCallingDiscoverSevicesInMs = 300;
        delayBeforeCallingConnectGatt = 200;
    }

    @Override
    Observable<Record> prepareRxConnection(@NonNull final RxBleDevice device) {
        // takeLast(20) buffers everything and emits the last 20 records only when handleConnection
        // completes. The timeout, which waits for that first emission, therefore bounds the whole
        // session: if the readings are not all in within the reading interval, the caller gets a
        // TimeoutException and no records.
        return handleConnection(device)
                .takeLast(20)
                .timeout(bluetoothPeripheral.getReadingTimeoutInterval(), TimeUnit.SECONDS);
    }

    Observable<Record> handleConnection(@NonNull final RxBleDevice device) {
        // The count must be known before the range request is written, which is why that request
        // sits inside flatMap on the count.
        return connectRxGatt(device, false)
                .flatMap(new Func1<RxBleConnection, Observable<Record>>() {
                    @Override
                    public Observable<Record> call(final RxBleConnection connection) {
                        return getNumberOfRecords(device, connection)
                                .flatMap(new Func1<Integer, Observable<BLEStandard.Glucose.GlucoseReading>>() {
                                    @Override
                                    public Observable<BLEStandard.Glucose.GlucoseReading> call(Integer numberOfRecords) {
                                        // Requests from the count minus 20, floored at 1: a count
                                        // of 35 gives 15, and a count of 10 gives 1. takeLast(20)
                                        // in prepareRxConnection caps the output however many
                                        // readings come back.
                                        return recordsGreaterThan(device, connection, Math.max(numberOfRecords - 20, 1));
                                    }
                                })
                                .map(new Func1<BLEStandard.Glucose.GlucoseReading, Record>() {
                                    @Override
                                    public Record call(BLEStandard.Glucose.GlucoseReading glucoseReading) {
                                        return glucoseReading.toRecord(bluetoothPeripheral);
                                    }
                                })
                                .doOnCompleted(new Action0() {
                                    @Override
                                    public void call() {
                                        // Runs only when the reading stream completes; an error
                                        // skips doOnCompleted and so skips this disconnect.
                                        triggerDisconnect();
                                    }
                                });
                    }
                });
    }

    /**
     * Subscribes to the raw RACP indications, without the response-code check and without feeding
     * racpSubject. combineLatest passes indications only after the count write has emitted, and
     * take(1) ends the stream after the first matching packet, unsubscribing from the indications.
     * If the write fails, it becomes empty and no count is emitted.
     */
    Observable<Integer> getNumberOfRecords(@NonNull final RxBleDevice device, final RxBleConnection connection) {
        return setupRxIndication(device, connection, RACP_UUID)
                .zipWith(setupMeasurement(device, connection), new Func2<Observable<byte[]>, Observable<BLEStandard.Glucose.GlucoseReading>, Observable<byte[]>>() {
                    @Override
                    public Observable<byte[]> call(Observable<byte[]> observable, Observable<BLEStandard.Glucose.GlucoseReading> observable2) {
                        // Only the indication stream is kept; zipWith makes this step also wait
                        // for the measurement setup to emit.
                        return observable;
                    }
                }).flatMap(new Func1<Observable<byte[]>, Observable<byte[]>>() {
                    @Override
                    public Observable<byte[]> call(Observable<byte[]> observable) {
                        return Observable.combineLatest(observable, writeCommand(device, connection, BLEStandard.Glucose.RecordAccessControlPoint.getNumberOfStoredRecords()), new Func2<byte[], byte[], byte[]>() {
                            @Override
                            public byte[] call(byte[] bytes, byte[] bytes2) {
                                return bytes;
                            }
                        }).filter(new Func1<byte[], Boolean>() {
                            @Override
                            public Boolean call(byte[] bytes) {
                                // Keeps packets whose first byte is 5. An empty packet would throw
                                // here and end the stream with an error.
                                return bytes[0] == 5;
                            }
                        });
                    }
                }).map(new Func1<byte[], Integer>() {
                    @Override
                    public Integer call(byte[] bytes) {
                        // The helper's result is converted with intValue, dropping any fraction.
                        return BLEStandard.Util.readBigDecimalFromCharacteristic(bytes, 18, 2).intValue();
                    }
                }).take(1);
    }

    private Observable<BLEStandard.Glucose.GlucoseReading> latestRecord(@NonNull final RxBleDevice device, final RxBleConnection connection) {
        // Same path as recordsGreaterThan, but with the latest-record command.
        return sendCommand(device, connection, BLEStandard.Glucose.RecordAccessControlPoint.getLatestRecordCommand());
    }

    private Observable<BLEStandard.Glucose.GlucoseReading> recordsGreaterThan(@NonNull final RxBleDevice device, final RxBleConnection connection, int i) {
        return sendCommand(device, connection, BLEStandard.Glucose.RecordAccessControlPoint.getRecordsGreaterThanOrEqualCommand(i));
    }

    /**
     * Sets up the reading notifications, then writes the command. combineLatest forwards readings
     * only after the write has emitted and discards the write's result, so readings keep the order
     * generateGlucoseReadings gave them.
     */
    private Observable<BLEStandard.Glucose.GlucoseReading> sendCommand(@NonNull final RxBleDevice device, final RxBleConnection connection, final byte[] command) {
        return setupReadingNotification(device, connection)
                .flatMap(new Func1<Observable<BLEStandard.Glucose.GlucoseReading>, Observable<BLEStandard.Glucose.GlucoseReading>>() {
                    @Override
                    public Observable<BLEStandard.Glucose.GlucoseReading> call(Observable<BLEStandard.Glucose.GlucoseReading> observable) {
                        return Observable.combineLatest(observable, writeCommand(device, connection, command), new Func2<BLEStandard.Glucose.GlucoseReading, byte[], BLEStandard.Glucose.GlucoseReading>() {
                            @Override
                            public BLEStandard.Glucose.GlucoseReading call(BLEStandard.Glucose.GlucoseReading glucoseReading, byte[] bytes) {
                                return glucoseReading;
                            }
                        });
                    }
                });
    }

    private Observable<byte[]> writeCommand(@NonNull final RxBleDevice device, final RxBleConnection connection, byte[] command) {
        // Any write error is swallowed into an empty stream, so callers see a command with no
        // result rather than an error.
        return writeRxCharacteristic(device, connection, RACP_UUID, command).onErrorResumeNext(Observable.<byte[]>empty());
    }

    /**
     * Waits until both the checked RACP indications and the measurement pipeline are set up, then
     * exposes readings until that RACP stream emits its first packet.
     */
    private Observable<Observable<BLEStandard.Glucose.GlucoseReading>> setupReadingNotification(@NonNull final RxBleDevice device, final RxBleConnection connection) {
        return Observable.zip(setupRacpIndication(device, connection), setupMeasurement(device, connection), new Func2<Observable<byte[]>, Observable<BLEStandard.Glucose.GlucoseReading>, Observable<BLEStandard.Glucose.GlucoseReading>>() {
            @Override
            public Observable<BLEStandard.Glucose.GlucoseReading> call(Observable<byte[]> observable, Observable<BLEStandard.Glucose.GlucoseReading> glucoseReadingObservable) {
                return glucoseReadingObservable.takeUntil(observable.take(1));
            }
        });
    }

    /**
    * The Measurement characteristic and the measurement context
    * characteristic may not arrive in the right order, so we have
    * to sort them out at least by sequence number here.
    */
    protected Observable<Observable<BLEStandard.Glucose.GlucoseReading>> setupMeasurement(@NonNull final RxBleDevice device, final RxBleConnection connection) {
        // zip waits until both notification setups, for codes 2A18 and 2A34 built through
        // CompatBluetoothUuid, have emitted, and then pairs their streams.
        return Observable.zip(
                setupRxNotification(device, connection, CompatBluetoothUuid.getUUIDfrom16BitCode("2A18").toString()),
                setupRxNotification(device, connection, CompatBluetoothUuid.getUUIDfrom16BitCode("2A34").toString()),
                new Func2<Observable<byte[]>, Observable<byte[]>, Observable<BLEStandard.Glucose.GlucoseReading>>() {
                    @Override
                    public Observable<BLEStandard.Glucose.GlucoseReading> call(Observable<byte[]> measurements, Observable<byte[]> measurementContext) {
                        // toMap emits one map, only when its source completes, so readings appear
                        // only after the notification streams end at the first accepted RACP
                        // indication. A repeated sequence number keeps the later packet.
                        return Observable.zip(getMeasurement(measurements.takeUntil(racpSubject)).toMap(new Func1<BLEStandard.Glucose.Measurement, Integer>() {
                                    @Override
                                    public Integer call(BLEStandard.Glucose.Measurement measurement) {
                                        return measurement.sequenceNumber;
                                    }
                                }),
                                getMeasurementContext(measurementContext.takeUntil(racpSubject)).toMap(new Func1<BLEStandard.Glucose.MeasurementContext, Integer>() {
                                    @Override
                                    public Integer call(BLEStandard.Glucose.MeasurementContext measurement) {
                                        return measurement.sequenceNumber;
                                    }
                                }),
                                new Func2<Map<Integer, BLEStandard.Glucose.Measurement>, Map<Integer, BLEStandard.Glucose.MeasurementContext>, List<BLEStandard.Glucose.GlucoseReading>>() {
                                    @Override
                                    public List<BLEStandard.Glucose.GlucoseReading> call(Map<Integer, BLEStandard.Glucose.Measurement> measurementHashMap, Map<Integer, BLEStandard.Glucose.MeasurementContext> measurementContextHashMap) {
                                        // Runs once, after both maps are complete.
                                        return generateGlucoseReadings(measurementHashMap, measurementContextHashMap);
                                    }
                                })
                                .flatMap(new Func1<List<BLEStandard.Glucose.GlucoseReading>, Observable<BLEStandard.Glucose.GlucoseReading>>() {
                                    @Override
                                    public Observable<BLEStandard.Glucose.GlucoseReading> call(List<BLEStandard.Glucose.GlucoseReading> glucoseReadings) {
                                        // Flattens the list so readings leave one at a time, in
                                        // ascending sequence number.
                                        return Observable.from(glucoseReadings);
                                    }
                                })
                                .filter(new Func1<BLEStandard.Glucose.GlucoseReading, Boolean>() {
                                    @Override
                                    public Boolean call(BLEStandard.Glucose.GlucoseReading glucoseReading) {
                                        // Readings that fail isValid are dropped without an error.
                                        return glucoseReading.isValid();
                                    }
                                });
                    }
                });
    }

    /**
     * Joins the two maps by sequence number. For example, measurements keyed 3 and 1 with contexts
     * keyed 1 and 7 give the reading for 1 with its context, then the reading for 3 with a null
     * context, and context 7 is dropped.
     */
    @NonNull
    private List<BLEStandard.Glucose.GlucoseReading> generateGlucoseReadings(Map<Integer, BLEStandard.Glucose.Measurement> measurementHashMap, Map<Integer, BLEStandard.Glucose.MeasurementContext> measurementContextHashMap) {
        List<BLEStandard.Glucose.GlucoseReading> readings = new ArrayList< >();
        // Iterates the measurement keys. A measurement without a matching context gets a null
        // context, and a context without a measurement is dropped. The list is in ascending
        // sequence number order, not arrival order.
        for(Integer sequenceNumber : new TreeMap<>(measurementHashMap).keySet()) {
            BLEStandard.Glucose.GlucoseReading r = new BLEStandard.Glucose.GlucoseReading(measurementHashMap.get(sequenceNumber), measurementContextHashMap.get(sequenceNumber));
            readings.add(r);
        }
        return readings;
    }

    protected Observable<BLEStandard.Glucose.Measurement> getMeasurement(Observable<byte[]> rata) {
        return rata.map(new Func1<byte[], BLEStandard.Glucose.Measurement>() {
            @Override
            public BLEStandard.Glucose.Measurement call(byte[] bytes) {
                // Each packet gets a fresh Measurement that parse fills in place. An exception
                // from parse ends the stream with an error through map.
                BLEStandard.Glucose.Measurement m = new BLEStandard.Glucose.Measurement();
                BLEStandard.Glucose.Measurement.parse(bytes, m);
                return m;
            }
        });
    }

    protected Observable<BLEStandard.Glucose.MeasurementContext> getMeasurementContext(Observable<byte[]> observable) {
        return observable.map(new Func1<byte[], BLEStandard.Glucose.MeasurementContext>() {
            @Override
            public BLEStandard.Glucose.MeasurementContext call(byte[] bytes) {
                // Same pattern as getMeasurement: one fresh object per packet, filled in place by
                // parse.
                BLEStandard.Glucose.MeasurementContext mc = new BLEStandard.Glucose.MeasurementContext();
                BLEStandard.Glucose.MeasurementContext.parse(bytes, mc);
                return mc;
            }
        });
    }


    /**
     * Wraps the raw RACP indications in a response-code check and publishes each accepted packet
     * to racpSubject. The outer takeUntil ends this setup stream at the first such publish.
     */
    private Observable<Observable<byte[]>> setupRacpIndication(@NonNull final RxBleDevice device, final RxBleConnection connection) {
        return setupRxIndication(device, connection, RACP_UUID)
                .map(new Func1<Observable<byte[]>, Observable<byte[]>>() {
                    @Override
                    public Observable<byte[]> call(Observable<byte[]> o) {
                        return o
                                .map(new Func1<byte[], byte[]>() {
                                    @Override
                                    public byte[] call(byte[] bytes) {
                                        // Response code of the RACP indication
                                        switch(bytes[3]) {
                                            // Only codes 1 and 6 pass. Every other value,
                                            // including unlisted ones, throws RACPException
                                            // carrying the packet, which map turns into an error
                                            // for this stream. A packet shorter than four bytes
                                            // fails the same way through the array index.
                                            case 1:
                                                return bytes;
                                            case 2:
                                                throw new RACPException("Op Code not supported", bytes);
                                            case 3:
                                                throw new RACPException("Invalid operator", bytes);
                                            case 4:
                                                throw new RACPException("Operator not supported", bytes);
                                            case 5:
                                                throw new RACPException("Invalid Operand", bytes);
                                            case 6:
                                                return bytes;
                                            case 7:
                                                throw new RACPException("Abort unsuccessful", bytes);
                                            case 8:
                                                throw new RACPException("Procedure not completed", bytes);
                                            case 9:
                                                throw new RACPException("Operand not supported", bytes);
                                            default:
                                                throw new RACPException("Unknown Exception", bytes);
                                        }
                                    }
                                })
                                .doOnNext(new Action1<byte[]>() {
                                    @Override
                                    public void call(byte[] bytes) {
                                        // Published before the packet moves downstream, so the
                                        // measurement streams complete and their maps emit.
                                        racpSubject.onNext(bytes);
                                    }
                                });
                    }
                })
                .takeUntil(racpSubject);

    }

    @Override
    Record parseRecord(byte[] bytes) {
        // The reading pipeline in this class builds Records through toRecord and does not call
        // this method.
        return null;
    }
}
