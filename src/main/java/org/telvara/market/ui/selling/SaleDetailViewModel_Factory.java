/*
 * Builds SaleDetailViewModel objects from a repository provider and a SavedStateHandle provider.
 * Each get() call takes one value from each provider, the repository first, and passes both to
 * newInstance, which calls the constructor directly. create() wraps two providers in a new
 * factory, and no view model is kept between calls.
 */
package org.telvara.market.ui.selling;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.market.repository.MarketRepository;

public final class SaleDetailViewModel_Factory implements Factory<SaleDetailViewModel> {
  private final Provider<MarketRepository> repoProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public SaleDetailViewModel_Factory(Provider<MarketRepository> repoProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.repoProvider = repoProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public SaleDetailViewModel get() {
    // The state handle comes from its provider on every call, so each view model gets whatever
    // handle that provider returns at that moment.
    return newInstance(repoProvider.get(), savedStateHandleProvider.get());
  }

  public static SaleDetailViewModel_Factory create(Provider<MarketRepository> repoProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new SaleDetailViewModel_Factory(repoProvider, savedStateHandleProvider);
  }

  public static SaleDetailViewModel newInstance(MarketRepository repo,
      SavedStateHandle savedStateHandle) {
    return new SaleDetailViewModel(repo, savedStateHandle);
  }
}
