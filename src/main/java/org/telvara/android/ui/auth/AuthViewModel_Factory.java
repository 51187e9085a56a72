/*
 * Builds AuthViewModel for Dagger from providers of its three dependencies: the auth repository,
 * the session manager and the passkey manager. get() resolves each provider when called and hands
 * the values to newInstance, so each call yields a new view model. create() does the same as
 * calling the constructor.
 */
package org.telvara.android.ui.auth;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.android.auth.AuthRepository;
import org.telvara.android.auth.PasskeyManager;
import org.telvara.android.auth.SessionManager;

public final class AuthViewModel_Factory implements Factory<AuthViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<PasskeyManager> passkeyManagerProvider;

  public AuthViewModel_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<PasskeyManager> passkeyManagerProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.passkeyManagerProvider = passkeyManagerProvider;
  }

  @Override
  public AuthViewModel get() {
    // Providers are called left to right. If one throws, no view model is built and the later
    // providers are not reached.
    return newInstance(authRepositoryProvider.get(), sessionManagerProvider.get(), passkeyManagerProvider.get());
  }

  public static AuthViewModel_Factory create(Provider<AuthRepository> authRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<PasskeyManager> passkeyManagerProvider) {
    return new AuthViewModel_Factory(authRepositoryProvider, sessionManagerProvider, passkeyManagerProvider);
  }

  public static AuthViewModel newInstance(AuthRepository authRepository,
      SessionManager sessionManager, PasskeyManager passkeyManager) {
    return new AuthViewModel(authRepository, sessionManager, passkeyManager);
  }
}
