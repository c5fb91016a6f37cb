/*
 * Dagger module that builds the statistics model from the app context and user state holder, and
 * assembles the statistics manager from that model and a generator.
 */
package com.cynevia.darioandroid.statistics;

import android.content.Context;

import com.cynevia.darioandroid.custom.measurementStatistics.mvp.MeasurementStatisticsModel;
import com.cynevia.darioandroid.dagger2.scope.UserScope;
import com.cynevia.darioandroid.user.activation.UserStateHolder;

import dagger.Module;
import dagger.Provides;

@Module
public class TimeBasedMeasurementModule {

	@Provides
	@UserScope
	MeasurementStatisticsModel providesMeasurementStatisticsModel(UserStateHolder userStateHolder, Context appContext) {
		return new MeasurementStatisticsModel(appContext, userStateHolder);
	}

	/**
	 * Both bindings are user-scoped, so within one user-scope component the manager and the model
	 * it receives are shared rather than rebuilt per injection.
	 */
	@Provides
	@UserScope
	TimeBasedStatisticsManager providesTimeBasedStatisticsManager(TimeBasedMeasurementStatisticsGenerator statisticsCreator,
	                                                              MeasurementStatisticsModel measurementStatisticsModel) {
		return new TimeBasedStatisticsManager(measurementStatisticsModel, statisticsCreator);
	}
}
