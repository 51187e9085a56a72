/*
 * A Dagger factory for the notifications API. Each call to get asks the Retrofit provider for an
 * instance and passes it to NotificationsModule's provider method. The static helper throws if
 * that method returns null. Both get and the static helper go through that one method, so they
 * build the API the same way.
 */
package org.telvara.android.notifications;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NotificationsModule_ProvideNotificationsApiFactory implements Factory<NotificationsApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NotificationsModule_ProvideNotificationsApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public NotificationsApi get() {
    return provideNotificationsApi(retrofitProvider.get());
  }

  public static NotificationsModule_ProvideNotificationsApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NotificationsModule_ProvideNotificationsApiFactory(retrofitProvider);
  }

  public static NotificationsApi provideNotificationsApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NotificationsModule.INSTANCE.provideNotificationsApi(retrofit));
  }
}
