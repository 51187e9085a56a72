/*
 * Supplies a NotificationPrefsApi to the dependency graph. get() obtains a Retrofit from the
 * stored provider and forwards it to provideNotificationPrefsApi. That method delegates to
 * NotificationPrefsApiModule.INSTANCE and throws if the module yields null.
 */
package org.telvara.settings.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NotificationPrefsApiModule_ProvideNotificationPrefsApiFactory implements Factory<NotificationPrefsApi> {
  private final Provider<Retrofit> retrofitProvider;

  /**
   * The provider is stored as given, with no null check, so a null provider only fails when get()
   * runs.
   */
  public NotificationPrefsApiModule_ProvideNotificationPrefsApiFactory(
      Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public NotificationPrefsApi get() {
    return provideNotificationPrefsApi(retrofitProvider.get());
  }

  public static NotificationPrefsApiModule_ProvideNotificationPrefsApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NotificationPrefsApiModule_ProvideNotificationPrefsApiFactory(retrofitProvider);
  }

  public static NotificationPrefsApi provideNotificationPrefsApi(Retrofit retrofit) {
    // checkNotNullFromProvides returns its argument unchanged when it is non-null.
    return Preconditions.checkNotNullFromProvides(NotificationPrefsApiModule.INSTANCE.provideNotificationPrefsApi(retrofit));
  }
}
