/*
 * Builds the invalidation Interceptor for Dagger. Each get call fetches a SessionManager from its
 * provider and passes it to ApiClient.INSTANCE.provideInvalidationInterceptor, and a null result
 * throws.
 */
package org.telvara.android.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Interceptor;

import org.telvara.android.auth.SessionManager;

public final class ApiClient_ProvideInvalidationInterceptorFactory implements Factory<Interceptor> {
  private final Provider<SessionManager> sessionManagerProvider;

  public ApiClient_ProvideInvalidationInterceptorFactory(Provider<SessionManager> sessionManagerProvider) {
    this.sessionManagerProvider = sessionManagerProvider;
  }

  /**
   * Each call asks the provider again, so whether the same SessionManager comes back depends on
   * how that provider is scoped.
   */
  @Override
  public Interceptor get() {
    return provideInvalidationInterceptor(sessionManagerProvider.get());
  }

  public static ApiClient_ProvideInvalidationInterceptorFactory create(
      Provider<SessionManager> sessionManagerProvider) {
    return new ApiClient_ProvideInvalidationInterceptorFactory(sessionManagerProvider);
  }

  public static Interceptor provideInvalidationInterceptor(SessionManager sessionManager) {
    return Preconditions.checkNotNullFromProvides(ApiClient.INSTANCE.provideInvalidationInterceptor(sessionManager));
  }
}
