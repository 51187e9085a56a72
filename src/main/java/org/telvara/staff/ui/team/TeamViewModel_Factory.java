/*
 * Builds TeamViewModel instances from providers of a staff repository and a session manager; get()
 * resolves both at call time, repository first, and passes them to newInstance, so each call
 * yields a new view model.
 */
package org.telvara.staff.ui.team;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.android.auth.SessionManager;
import org.telvara.staff.repository.StaffRepository;

public final class TeamViewModel_Factory implements Factory<TeamViewModel> {
  private final Provider<StaffRepository> repoProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public TeamViewModel_Factory(Provider<StaffRepository> repoProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.repoProvider = repoProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public TeamViewModel get() {
    return newInstance(repoProvider.get(), sessionManagerProvider.get());
  }

  public static TeamViewModel_Factory create(Provider<StaffRepository> repoProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new TeamViewModel_Factory(repoProvider, sessionManagerProvider);
  }

  /**
   * Static path for callers that already hold both dependencies, bypassing the providers.
   */
  public static TeamViewModel newInstance(StaffRepository repo, SessionManager sessionManager) {
    return new TeamViewModel(repo, sessionManager);
  }
}
