/*
 * Assembles PublicProfileViewModel objects for Dagger from three providers: a SavedStateHandle, a
 * MarketRepository and a SessionManager. get() resolves each provider and passes the results to
 * newInstance, which calls the constructor; create offers the same wiring as a static entry point.
 */
package org.telvara.market.ui.account;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.android.auth.SessionManager;
import org.telvara.market.repository.MarketRepository;

public final class PublicProfileViewModel_Factory implements Factory<PublicProfileViewModel> {
  /**
   * Supplies the saved state handle that Hilt keeps for each view model.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<MarketRepository> repoProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public PublicProfileViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<MarketRepository> repoProvider, Provider<SessionManager> sessionManagerProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repoProvider = repoProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public PublicProfileViewModel get() {
    // Providers are resolved left to right in the order newInstance expects: saved state,
    // repository, then session manager. Each call builds a new view model.
    return newInstance(savedStateHandleProvider.get(), repoProvider.get(), sessionManagerProvider.get());
  }

  public static PublicProfileViewModel_Factory create(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<MarketRepository> repoProvider, Provider<SessionManager> sessionManagerProvider) {
    return new PublicProfileViewModel_Factory(savedStateHandleProvider, repoProvider, sessionManagerProvider);
  }

  public static PublicProfileViewModel newInstance(SavedStateHandle savedStateHandle,
      MarketRepository repo, SessionManager sessionManager) {
    return new PublicProfileViewModel(savedStateHandle, repo, sessionManager);
  }
}
