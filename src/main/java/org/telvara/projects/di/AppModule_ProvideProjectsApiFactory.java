/*
 * Supplies a ProjectsApi to Dagger from an OkHttpClient, a Gson and a SessionManager. get() pulls
 * each of the three from its provider and hands them to AppModule.INSTANCE.provideProjectsApi.
 * create() only wraps the providers, so no client, parser or session is resolved until get() runs.
 * The static provideProjectsApi is the path get() takes, and it also rejects a null result.
 */
package org.telvara.projects.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import org.telvara.android.auth.SessionManager;
import org.telvara.projects.api.ProjectsApi;

public final class AppModule_ProvideProjectsApiFactory implements Factory<ProjectsApi> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public AppModule_ProvideProjectsApiFactory(Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider, Provider<SessionManager> sessionManagerProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public ProjectsApi get() {
    // Each call asks all three providers afresh, so whether callers share one ProjectsApi depends
    // on how those providers scope their objects.
    return provideProjectsApi(okHttpClientProvider.get(), gsonProvider.get(), sessionManagerProvider.get());
  }

  public static AppModule_ProvideProjectsApiFactory create(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new AppModule_ProvideProjectsApiFactory(okHttpClientProvider, gsonProvider, sessionManagerProvider);
  }

  public static ProjectsApi provideProjectsApi(OkHttpClient okHttpClient, Gson gson,
      SessionManager sessionManager) {
    // checkNotNullFromProvides throws a NullPointerException when the module method returns null,
    // so a null API never reaches an injection site.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideProjectsApi(okHttpClient, gson, sessionManager));
  }
}
