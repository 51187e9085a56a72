/*
 * Creates NotificationPrefsViewModel objects for Dagger from a NotificationPrefsApi and a Gson
 * instance. The providers are stored when the factory is made and are only resolved inside get,
 * API first and then Gson. The results are handed to the constructor through newInstance.
 */
package org.telvara.settings.ui.notificationprefs;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.settings.api.NotificationPrefsApi;

public final class NotificationPrefsViewModel_Factory implements Factory<NotificationPrefsViewModel> {
  private final Provider<NotificationPrefsApi> apiProvider;

  /**
   * The Gson comes from whatever binding the graph holds for Gson, so its configuration is decided
   * there and not in this factory.
   */
  private final Provider<Gson> gsonProvider;

  public NotificationPrefsViewModel_Factory(Provider<NotificationPrefsApi> apiProvider,
      Provider<Gson> gsonProvider) {
    this.apiProvider = apiProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public NotificationPrefsViewModel get() {
    return newInstance(apiProvider.get(), gsonProvider.get());
  }

  public static NotificationPrefsViewModel_Factory create(Provider<NotificationPrefsApi> apiProvider,
      Provider<Gson> gsonProvider) {
    return new NotificationPrefsViewModel_Factory(apiProvider, gsonProvider);
  }

  public static NotificationPrefsViewModel newInstance(NotificationPrefsApi api, Gson gson) {
    return new NotificationPrefsViewModel(api, gson);
  }
}
