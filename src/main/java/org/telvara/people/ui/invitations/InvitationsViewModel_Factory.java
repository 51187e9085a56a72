/*
 * Supplies InvitationsViewModel instances to Dagger from a PeopleRepository provider and a
 * SessionManager provider. get() resolves the repository, then the session manager, and hands both
 * to newInstance, which calls the view model constructor with that argument order. create() stores
 * the providers without calling them.
 */
package org.telvara.people.ui.invitations;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.android.auth.SessionManager;
import org.telvara.people.repository.PeopleRepository;

public final class InvitationsViewModel_Factory implements Factory<InvitationsViewModel> {
  private final Provider<PeopleRepository> repositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public InvitationsViewModel_Factory(Provider<PeopleRepository> repositoryProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public InvitationsViewModel get() {
    // The argument order, repository then session manager, must match both newInstance and the
    // InvitationsViewModel constructor.
    return newInstance(repositoryProvider.get(), sessionManagerProvider.get());
  }

  public static InvitationsViewModel_Factory create(
      Provider<PeopleRepository> repositoryProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new InvitationsViewModel_Factory(repositoryProvider, sessionManagerProvider);
  }

  public static InvitationsViewModel newInstance(PeopleRepository repository,
      SessionManager sessionManager) {
    // Each invocation builds a new view model, and this class keeps no reference to it.
    return new InvitationsViewModel(repository, sessionManager);
  }
}
