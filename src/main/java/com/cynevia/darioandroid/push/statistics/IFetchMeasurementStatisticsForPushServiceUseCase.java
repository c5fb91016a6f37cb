/*
 * Contract for producing a push-statistics map as an Rx observable.
 */
package com.cynevia.darioandroid.push.statistics;

import java.util.Map;

import rx.Observable;

public interface IFetchMeasurementStatisticsForPushServiceUseCase {
    Observable<Map<String, String>> run();
}
