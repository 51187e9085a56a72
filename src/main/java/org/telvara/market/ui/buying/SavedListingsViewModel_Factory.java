/*
 * Constructs SavedListingsViewModel from a MarketRepository and a SavedRepository, each obtained
 * from its own provider whenever get is called. The static create wraps the two providers in a new
 * factory, while newInstance accepts resolved repositories directly.
 */
package org.telvara.market.ui.buying;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.market.repository.MarketRepository;
import org.telvara.market.repository.SavedRepository;

public final class SavedListingsViewModel_Factory implements Factory<SavedListingsViewModel> {
  private final Provider<MarketRepository> repoProvider;

  private final Provider<SavedRepository> savedRepositoryProvider;

  public SavedListingsViewModel_Factory(Provider<MarketRepository> repoProvider,
      Provider<SavedRepository> savedRepositoryProvider) {
    this.repoProvider = repoProvider;
    this.savedRepositoryProvider = savedRepositoryProvider;
  }

  @Override
  public SavedListingsViewModel get() {
    // The market repository is fetched before the saved repository, matching the constructor's
    // parameter order, and each call returns a new view model.
    return newInstance(repoProvider.get(), savedRepositoryProvider.get());
  }

  public static SavedListingsViewModel_Factory create(Provider<MarketRepository> repoProvider,
      Provider<SavedRepository> savedRepositoryProvider) {
    return new SavedListingsViewModel_Factory(repoProvider, savedRepositoryProvider);
  }

  public static SavedListingsViewModel newInstance(MarketRepository repo,
      SavedRepository savedRepository) {
    return new SavedListingsViewModel(repo, savedRepository);
  }
}
