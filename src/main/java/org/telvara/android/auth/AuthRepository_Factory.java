/*
 * Builds an AuthRepository by calling its constructor directly with an AuthApi, a TokenApi and a
 * SessionManager taken from their providers. Unlike the module-backed factories, no null check
 * wraps the result, since a constructor cannot return null.
 */
package org.telvara.android.auth;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthRepository_Factory implements Factory<AuthRepository> {
  private final Provider<AuthApi> authApiProvider;

  private final Provider<TokenApi> tokenApiProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public AuthRepository_Factory(Provider<AuthApi> authApiProvider,
      Provider<TokenApi> tokenApiProvider, Provider<SessionManager> sessionManagerProvider) {
    this.authApiProvider = authApiProvider;
    this.tokenApiProvider = tokenApiProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  /**
   * Every get call constructs a new AuthRepository; whether one instance is shared depends on how
   * this factory is scoped where it is used.
   */
  @Override
  public AuthRepository get() {
    return newInstance(authApiProvider.get(), tokenApiProvider.get(), sessionManagerProvider.get());
  }

  public static AuthRepository_Factory create(Provider<AuthApi> authApiProvider,
      Provider<TokenApi> tokenApiProvider, Provider<SessionManager> sessionManagerProvider) {
    return new AuthRepository_Factory(authApiProvider, tokenApiProvider, sessionManagerProvider);
  }

  public static AuthRepository newInstance(AuthApi authApi, TokenApi tokenApi,
      SessionManager sessionManager) {
    return new AuthRepository(authApi, tokenApi, sessionManager);
  }
}
