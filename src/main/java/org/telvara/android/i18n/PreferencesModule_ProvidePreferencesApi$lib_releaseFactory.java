/*
 * Supplies the PreferencesApi by handing the Retrofit from its provider to
 * PreferencesModule.INSTANCE.providePreferencesApi$lib_release, and throws if that returns null.
 */
package org.telvara.android.i18n;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class PreferencesModule_ProvidePreferencesApi$lib_releaseFactory implements Factory<PreferencesApi> {
  private final Provider<Retrofit> retrofitProvider;

  public PreferencesModule_ProvidePreferencesApi$lib_releaseFactory(
      Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  /**
   * The Retrofit lookup repeats on each call, so this factory holds no PreferencesApi of its own.
   */
  @Override
  public PreferencesApi get() {
    return providePreferencesApi$lib_release(retrofitProvider.get());
  }

  public static PreferencesModule_ProvidePreferencesApi$lib_releaseFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new PreferencesModule_ProvidePreferencesApi$lib_releaseFactory(retrofitProvider);
  }

  /**
   * Static form for callers that already have a Retrofit at hand.
   */
  public static PreferencesApi providePreferencesApi$lib_release(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(PreferencesModule.INSTANCE.providePreferencesApi$lib_release(retrofit));
  }
}
