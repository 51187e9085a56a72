/*
 * Builds a PreferencesManager from a Context, a SessionManager, a PreferencesApi and an
 * AuthRepository, all fetched from providers on each get call. The AuthRepository provider ties
 * preference handling to the auth package: building a manager also pulls whatever AuthRepository
 * that provider yields, and that repository's constructor takes its own AuthApi, TokenApi and
 * SessionManager.
 */
package org.telvara.android.i18n;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.android.auth.AuthRepository;
import org.telvara.android.auth.SessionManager;

public final class PreferencesManager_Factory implements Factory<PreferencesManager> {
  private final Provider<Context> contextProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<PreferencesApi> apiProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  public PreferencesManager_Factory(Provider<Context> contextProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<PreferencesApi> apiProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.apiProvider = apiProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  /**
   * The four providers are called in constructor-parameter order. Any change to
   * PreferencesManager's constructor must be mirrored here, in create and in newInstance.
   */
  @Override
  public PreferencesManager get() {
    return newInstance(contextProvider.get(), sessionManagerProvider.get(), apiProvider.get(), authRepositoryProvider.get());
  }

  public static PreferencesManager_Factory create(Provider<Context> contextProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<PreferencesApi> apiProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new PreferencesManager_Factory(contextProvider, sessionManagerProvider, apiProvider, authRepositoryProvider);
  }

  public static PreferencesManager newInstance(Context context, SessionManager sessionManager,
      PreferencesApi api, AuthRepository authRepository) {
    return new PreferencesManager(context, sessionManager, api, authRepository);
  }
}
