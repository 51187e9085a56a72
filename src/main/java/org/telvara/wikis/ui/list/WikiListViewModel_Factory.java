/*
 * Builds a WikiListViewModel for Dagger from two providers. Each get() resolves a WikisRepository,
 * then a SessionManager, and passes both to newInstance, which calls the constructor directly.
 * create() only wraps the constructor.
 */
package org.telvara.wikis.ui.list;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.android.auth.SessionManager;
import org.telvara.wikis.repository.WikisRepository;

public final class WikiListViewModel_Factory implements Factory<WikiListViewModel> {
  private final Provider<WikisRepository> repoProvider;

  /**
   * The session manager is resolved alongside the repository on every get(); whether both calls
   * return shared objects depends on how they were bound elsewhere.
   */
  private final Provider<SessionManager> sessionManagerProvider;

  public WikiListViewModel_Factory(Provider<WikisRepository> repoProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.repoProvider = repoProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public WikiListViewModel get() {
    // Argument order must match the constructor, repository first and session manager second.
    return newInstance(repoProvider.get(), sessionManagerProvider.get());
  }

  public static WikiListViewModel_Factory create(Provider<WikisRepository> repoProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new WikiListViewModel_Factory(repoProvider, sessionManagerProvider);
  }

  public static WikiListViewModel newInstance(WikisRepository repo, SessionManager sessionManager) {
    return new WikiListViewModel(repo, sessionManager);
  }
}
