/*
 * Constructs a LanguageRepository from an Android Context, a SessionManager and a PreferencesApi.
 * Each is fetched from its provider when get is called and passed straight to the constructor.
 */
package org.telvara.android.i18n;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.android.auth.SessionManager;

public final class LanguageRepository_Factory implements Factory<LanguageRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<PreferencesApi> apiProvider;

  /**
   * Only references to the providers are kept, so the Context is neither obtained nor held until
   * get runs.
   */
  public LanguageRepository_Factory(Provider<Context> contextProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<PreferencesApi> apiProvider) {
    this.contextProvider = contextProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public LanguageRepository get() {
    return newInstance(contextProvider.get(), sessionManagerProvider.get(), apiProvider.get());
  }

  public static LanguageRepository_Factory create(Provider<Context> contextProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<PreferencesApi> apiProvider) {
    return new LanguageRepository_Factory(contextProvider, sessionManagerProvider, apiProvider);
  }

  /**
   * Lets callers that already hold the three dependencies build the repository without going
   * through providers.
   */
  public static LanguageRepository newInstance(Context context, SessionManager sessionManager,
      PreferencesApi api) {
    return new LanguageRepository(context, sessionManager, api);
  }
}
