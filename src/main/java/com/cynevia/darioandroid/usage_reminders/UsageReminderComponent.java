package com.cynevia.darioandroid.usage_reminders;

import com.cynevia.darioandroid.dagger2.components.DarioAppGlobalComponents;
import com.cynevia.darioandroid.dagger2.scope.ScreenScope;
import com.cynevia.darioandroid.fragments.measurement.presenter.MeasurementFullViewPresenter;

import dagger.Component;

/**
 * simple dagger component implementation
 * module must be here, but dependencies are all global component dependencies
 */

@Component(dependencies = DarioAppGlobalComponents.class,
		modules={UsageReminderModule.class}
)
@ScreenScope
public interface UsageReminderComponent {
	// Only MeasurementFullViewPresenter can be injected. @ScreenScope bindings live as long as one
	// built component, so each build() yields its own shared instances.
	void inject(MeasurementFullViewPresenter fragment);
}
