/*
 * Supplies FriendsViewModel instances to Dagger from a PeopleRepository provider and a
 * SessionManager provider. get() resolves both, repository first, and forwards them to
 * newInstance, which calls the view model constructor in the same order. create() only stores the
 * providers, so nothing is resolved until get() runs.
 */
package org.telvara.people.ui.friends;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.android.auth.SessionManager;
import org.telvara.people.repository.PeopleRepository;

public final class FriendsViewModel_Factory implements Factory<FriendsViewModel> {
  private final Provider<PeopleRepository> repositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public FriendsViewModel_Factory(Provider<PeopleRepository> repositoryProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public FriendsViewModel get() {
    // The argument order here must match newInstance and the FriendsViewModel constructor:
    // repository, then session manager.
    return newInstance(repositoryProvider.get(), sessionManagerProvider.get());
  }

  public static FriendsViewModel_Factory create(Provider<PeopleRepository> repositoryProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new FriendsViewModel_Factory(repositoryProvider, sessionManagerProvider);
  }

  public static FriendsViewModel newInstance(PeopleRepository repository,
      SessionManager sessionManager) {
    // A fresh view model is built on every call, and no instance is kept by this factory.
    return new FriendsViewModel(repository, sessionManager);
  }
}
