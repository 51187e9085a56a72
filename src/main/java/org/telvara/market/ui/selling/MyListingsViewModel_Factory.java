package org.telvara.market.ui.selling;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.android.auth.SessionManager;
import org.telvara.market.repository.MarketRepository;

public final class MyListingsViewModel_Factory implements Factory<MyListingsViewModel> {
  private final Provider<MarketRepository> repoProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public MyListingsViewModel_Factory(Provider<MarketRepository> repoProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.repoProvider = repoProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public MyListingsViewModel get() {
    // The argument order here must match newInstance and the view model constructor: the
    // repository first, then the session manager.
    return newInstance(repoProvider.get(), sessionManagerProvider.get());
  }

  public static MyListingsViewModel_Factory create(Provider<MarketRepository> repoProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new MyListingsViewModel_Factory(repoProvider, sessionManagerProvider);
  }

  public static MyListingsViewModel newInstance(MarketRepository repo,
      SessionManager sessionManager) {
    return new MyListingsViewModel(repo, sessionManager);
  }
}
