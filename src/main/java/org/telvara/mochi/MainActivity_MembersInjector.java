/*
 * Implements Dagger's MembersInjector for MainActivity by filling four of its fields from
 * providers stored at construction. injectMembers takes one value from each Provider and passes it
 * to a static setter that writes the field directly, so those fields cannot be private. Each
 * static setter can also be called alone to set one field without touching the others.
 */
package org.telvara.mochi;

import dagger.MembersInjector;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import org.telvara.android.auth.SessionManager;
import org.telvara.android.i18n.PreferencesManager;
import org.telvara.android.notifications.NotificationsRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  // A provider is asked for a value only when injectMembers runs, never at construction, so each
  // call gets whatever that provider returns at that moment.
  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<NotificationsRepository> notificationsRepositoryProvider;

  public MainActivity_MembersInjector(Provider<SessionManager> sessionManagerProvider,
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<NotificationsRepository> notificationsRepositoryProvider) {
    this.sessionManagerProvider = sessionManagerProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.notificationsRepositoryProvider = notificationsRepositoryProvider;
  }

  // Static factory with the same effect as the constructor; it does no checks on the providers.
  public static MembersInjector<MainActivity> create(
      Provider<SessionManager> sessionManagerProvider,
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<NotificationsRepository> notificationsRepositoryProvider) {
    return new MainActivity_MembersInjector(sessionManagerProvider, preferencesManagerProvider, okHttpClientProvider, notificationsRepositoryProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Fields are set in this fixed order with one get() per provider, so if a get() throws, the
    // fields after it stay unset.
    injectSessionManager(instance, sessionManagerProvider.get());
    injectPreferencesManager(instance, preferencesManagerProvider.get());
    injectOkHttpClient(instance, okHttpClientProvider.get());
    injectNotificationsRepository(instance, notificationsRepositoryProvider.get());
  }

  // A plain field write: a null argument is stored as it is, because nothing here checks it.
  public static void injectSessionManager(MainActivity instance, SessionManager sessionManager) {
    instance.sessionManager = sessionManager;
  }

  public static void injectPreferencesManager(MainActivity instance,
      PreferencesManager preferencesManager) {
    instance.preferencesManager = preferencesManager;
  }

  public static void injectOkHttpClient(MainActivity instance, OkHttpClient okHttpClient) {
    instance.okHttpClient = okHttpClient;
  }

  public static void injectNotificationsRepository(MainActivity instance,
      NotificationsRepository notificationsRepository) {
    instance.notificationsRepository = notificationsRepository;
  }
}
