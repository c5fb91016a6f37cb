/*
 * Dagger factory that asks GlucometerModule for an AudioParametersProvider on each get and throws
 * NullPointerException with the given message if the module returns null.
 */
package com.cynevia.darioandroid.darioService.meter;

import com.cynevia.darioandroid.glucometer.audio.parameters.AudioParametersProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GlucometerModule_ProvideAudioParametersProviderFactory implements Factory<AudioParametersProvider> {
  private final GlucometerModule module;

  public GlucometerModule_ProvideAudioParametersProviderFactory(GlucometerModule module) {
    this.module = module;
  }

  @Override
  public AudioParametersProvider get() {
    // There is no caching here: every get calls the module method again and builds a new provider.
    return Preconditions.checkNotNull(
        module.provideAudioParametersProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AudioParametersProvider> create(GlucometerModule module) {
    return new GlucometerModule_ProvideAudioParametersProviderFactory(module);
  }
}
