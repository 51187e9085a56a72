/*
 * Supplies the OkHttpClient by fetching the auth interceptor, the invalidation interceptor and the
 * SessionManager from three providers and passing them, in that order, to
 * ApiClient.INSTANCE.provideOkHttpClient. Both interceptor providers have the type
 * Provider<Interceptor>, so only the parameter position tells them apart.
 */
package org.telvara.android.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import org.telvara.android.auth.SessionManager;

public final class ApiClient_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<Interceptor> authInterceptorProvider;

  private final Provider<Interceptor> invalidationInterceptorProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  /**
   * Arguments must keep this order. Swapping the two interceptor providers still compiles but puts
   * each interceptor in the other's slot.
   */
  public ApiClient_ProvideOkHttpClientFactory(Provider<Interceptor> authInterceptorProvider,
      Provider<Interceptor> invalidationInterceptorProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.authInterceptorProvider = authInterceptorProvider;
    this.invalidationInterceptorProvider = invalidationInterceptorProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClient(authInterceptorProvider.get(), invalidationInterceptorProvider.get(), sessionManagerProvider.get());
  }

  public static ApiClient_ProvideOkHttpClientFactory create(
      Provider<Interceptor> authInterceptorProvider,
      Provider<Interceptor> invalidationInterceptorProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new ApiClient_ProvideOkHttpClientFactory(authInterceptorProvider, invalidationInterceptorProvider, sessionManagerProvider);
  }

  /**
   * Static entry point that works without a factory instance; it throws if the module method
   * returns null.
   */
  public static OkHttpClient provideOkHttpClient(Interceptor authInterceptor,
      Interceptor invalidationInterceptor, SessionManager sessionManager) {
    return Preconditions.checkNotNullFromProvides(ApiClient.INSTANCE.provideOkHttpClient(authInterceptor, invalidationInterceptor, sessionManager));
  }
}
