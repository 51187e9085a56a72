/*
 * Builds ThemeRepository for Dagger from providers of a session manager, a token API and a
 * preferences API. get() resolves all three at call time and passes them, in that order, to
 * newInstance, which calls the constructor. create() and the public constructor only store the
 * providers.
 */
package org.telvara.android.ui.theme;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.android.auth.SessionManager;
import org.telvara.android.auth.TokenApi;
import org.telvara.android.i18n.PreferencesApi;

public final class ThemeRepository_Factory implements Factory<ThemeRepository> {
  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<TokenApi> tokenApiProvider;

  private final Provider<PreferencesApi> apiProvider;

  public ThemeRepository_Factory(Provider<SessionManager> sessionManagerProvider,
      Provider<TokenApi> tokenApiProvider, Provider<PreferencesApi> apiProvider) {
    this.sessionManagerProvider = sessionManagerProvider;
    this.tokenApiProvider = tokenApiProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public ThemeRepository get() {
    // Nothing is cached here, so each get() returns a new repository; whether it is shared depends
    // on how this binding is scoped.
    return newInstance(sessionManagerProvider.get(), tokenApiProvider.get(), apiProvider.get());
  }

  public static ThemeRepository_Factory create(Provider<SessionManager> sessionManagerProvider,
      Provider<TokenApi> tokenApiProvider, Provider<PreferencesApi> apiProvider) {
    return new ThemeRepository_Factory(sessionManagerProvider, tokenApiProvider, apiProvider);
  }

  public static ThemeRepository newInstance(SessionManager sessionManager, TokenApi tokenApi,
      PreferencesApi api) {
    return new ThemeRepository(sessionManager, tokenApi, api);
  }
}
