/*
 * Builds ProfileViewModel instances from providers of an Android Context, the people repository
 * and the session manager. create stores the providers without calling them, get resolves each one
 * once per call and hands the results to newInstance, and newInstance is the one place that
 * invokes the constructor.
 */
package org.telvara.people.ui.profile;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.android.auth.SessionManager;
import org.telvara.people.repository.PeopleRepository;

public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<PeopleRepository> repositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public ProfileViewModel_Factory(Provider<Context> contextProvider,
      Provider<PeopleRepository> repositoryProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public ProfileViewModel get() {
    // Every call returns a new view model, with its arguments fetched in constructor order; no
    // instance is kept.
    return newInstance(contextProvider.get(), repositoryProvider.get(), sessionManagerProvider.get());
  }

  public static ProfileViewModel_Factory create(Provider<Context> contextProvider,
      Provider<PeopleRepository> repositoryProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new ProfileViewModel_Factory(contextProvider, repositoryProvider, sessionManagerProvider);
  }

  public static ProfileViewModel newInstance(Context context, PeopleRepository repository,
      SessionManager sessionManager) {
    return new ProfileViewModel(context, repository, sessionManager);
  }
}
