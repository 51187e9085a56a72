/*
 * Builds ReviewsViewModel objects from a repository provider and a session-manager provider. Each
 * get() call asks both providers for a value, the repository first, and hands them to newInstance,
 * which calls the constructor directly. create() wraps two providers in a new factory, and the
 * factory itself keeps no view model between calls.
 */
package org.telvara.market.ui.reviews;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.android.auth.SessionManager;
import org.telvara.market.repository.MarketRepository;

public final class ReviewsViewModel_Factory implements Factory<ReviewsViewModel> {
  private final Provider<MarketRepository> repoProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public ReviewsViewModel_Factory(Provider<MarketRepository> repoProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.repoProvider = repoProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public ReviewsViewModel get() {
    // Both providers are queried again on every call, so whether the dependencies are shared
    // depends on how those providers are scoped.
    return newInstance(repoProvider.get(), sessionManagerProvider.get());
  }

  public static ReviewsViewModel_Factory create(Provider<MarketRepository> repoProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new ReviewsViewModel_Factory(repoProvider, sessionManagerProvider);
  }

  public static ReviewsViewModel newInstance(MarketRepository repo,
      SessionManager sessionManager) {
    return new ReviewsViewModel(repo, sessionManager);
  }
}
