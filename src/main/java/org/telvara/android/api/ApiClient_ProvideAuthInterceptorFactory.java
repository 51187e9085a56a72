/*
 * Supplies the auth interceptor to the dependency graph. get takes a SessionManager from its
 * provider and passes it to ApiClient.provideAuthInterceptor, and checkNotNullFromProvides throws
 * if that returns null.
 */
package org.telvara.android.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Interceptor;

import org.telvara.android.auth.SessionManager;

public final class ApiClient_ProvideAuthInterceptorFactory implements Factory<Interceptor> {
  private final Provider<SessionManager> sessionManagerProvider;

  public ApiClient_ProvideAuthInterceptorFactory(Provider<SessionManager> sessionManagerProvider) {
    this.sessionManagerProvider = sessionManagerProvider;
  }
  @Override
  public Interceptor get() {
    // Each call builds a new interceptor from the SessionManager the provider returns.
    return provideAuthInterceptor(sessionManagerProvider.get());
  }

  public static ApiClient_ProvideAuthInterceptorFactory create(
      Provider<SessionManager> sessionManagerProvider) {
    return new ApiClient_ProvideAuthInterceptorFactory(sessionManagerProvider);
  }
  public static Interceptor provideAuthInterceptor(SessionManager sessionManager) {
    return Preconditions.checkNotNullFromProvides(ApiClient.INSTANCE.provideAuthInterceptor(sessionManager));
  }
}
