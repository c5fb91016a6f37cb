/*
 * Dagger module providing a GlucometerPolicyManager built over the injected UserStateHolder and an
 * AudioParametersProvider backed by hard-coded phone settings, each singleton-scoped.
 */
package com.cynevia.darioandroid.darioService.meter;

import com.cynevia.darioandroid.glucometer.audio.parameters.AudioParametersProvider;
import com.cynevia.darioandroid.glucometer.audio.parameters.HardCodedPhoneToAudioParamsSettings;
import com.cynevia.darioandroid.user.activation.UserStateHolder;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class GlucometerModule {

    @Provides
    @Singleton
    GlucometerPolicyManager provideGlucometerPolicyManager(UserStateHolder userStateHolder) {
        return new GlucometerPolicyManager(userStateHolder);
    }

    @Provides
    @Singleton
    AudioParametersProvider provideAudioParametersProvider() {
        return new AudioParametersProvider(new HardCodedPhoneToAudioParamsSettings());
    }



}
