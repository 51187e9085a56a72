/*
 * Creates a NotificationsRepository by calling its constructor with the NotificationsApi fetched
 * from the provider on each get call.
 */
package org.telvara.android.notifications;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotificationsRepository_Factory implements Factory<NotificationsRepository> {
  private final Provider<NotificationsApi> apiProvider;

  public NotificationsRepository_Factory(Provider<NotificationsApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public NotificationsRepository get() {
    return newInstance(apiProvider.get());
  }

  public static NotificationsRepository_Factory create(Provider<NotificationsApi> apiProvider) {
    return new NotificationsRepository_Factory(apiProvider);
  }

  /**
   * Builds directly from a given NotificationsApi; no null check is applied to the argument or the
   * result.
   */
  public static NotificationsRepository newInstance(NotificationsApi api) {
    return new NotificationsRepository(api);
  }
}
