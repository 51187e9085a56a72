/*
 * Builds PurchaseDetailViewModel with two dependencies, a SavedStateHandle and a MarketRepository,
 * each drawn from its own provider when get runs. The static newInstance takes values that are
 * already resolved, so callers holding them can skip the providers, and create just pairs two
 * providers in a new factory.
 */
package org.telvara.market.ui.buying;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.market.repository.MarketRepository;

public final class PurchaseDetailViewModel_Factory implements Factory<PurchaseDetailViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<MarketRepository> repositoryProvider;

  public PurchaseDetailViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<MarketRepository> repositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public PurchaseDetailViewModel get() {
    // Arguments are resolved in constructor order, the saved state first and then the repository,
    // and a new view model results every time.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get());
  }

  public static PurchaseDetailViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<MarketRepository> repositoryProvider) {
    return new PurchaseDetailViewModel_Factory(savedStateHandleProvider, repositoryProvider);
  }

  public static PurchaseDetailViewModel newInstance(SavedStateHandle savedStateHandle,
      MarketRepository repository) {
    return new PurchaseDetailViewModel(savedStateHandle, repository);
  }
}
