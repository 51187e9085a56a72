/*
 * Builds SessionsViewModel objects for Dagger from one SessionsApi provider. create() and the
 * constructor only store the provider, and each get() asks it for an api and passes that to
 * newInstance, which calls the constructor.
 */
package org.telvara.settings.ui.sessions;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.settings.api.SessionsApi;

public final class SessionsViewModel_Factory implements Factory<SessionsViewModel> {
  private final Provider<SessionsApi> apiProvider;

  public SessionsViewModel_Factory(Provider<SessionsApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public SessionsViewModel get() {
    return newInstance(apiProvider.get());
  }

  public static SessionsViewModel_Factory create(Provider<SessionsApi> apiProvider) {
    return new SessionsViewModel_Factory(apiProvider);
  }

  public static SessionsViewModel newInstance(SessionsApi api) {
    return new SessionsViewModel(api);
  }
}
