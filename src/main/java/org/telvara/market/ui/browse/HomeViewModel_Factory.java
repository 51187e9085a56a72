/*
 * Builds HomeViewModel objects for Dagger from four providers: a MarketRepository, a
 * SavedRepository, a RecentlyViewedStore and a SavedStateHandle. get() resolves all four and
 * passes them to newInstance in constructor order; create is the static way to build the factory
 * from the providers.
 */
package org.telvara.market.ui.browse;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.market.lib.RecentlyViewedStore;
import org.telvara.market.repository.MarketRepository;
import org.telvara.market.repository.SavedRepository;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<MarketRepository> repoProvider;

  private final Provider<SavedRepository> savedRepositoryProvider;

  private final Provider<RecentlyViewedStore> recentStoreProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public HomeViewModel_Factory(Provider<MarketRepository> repoProvider,
      Provider<SavedRepository> savedRepositoryProvider,
      Provider<RecentlyViewedStore> recentStoreProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.repoProvider = repoProvider;
    this.savedRepositoryProvider = savedRepositoryProvider;
    this.recentStoreProvider = recentStoreProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public HomeViewModel get() {
    // Provider order here must match the parameters of newInstance: market repository, saved
    // repository, recently viewed store, saved state handle. A new HomeViewModel is created on
    // every call.
    return newInstance(repoProvider.get(), savedRepositoryProvider.get(), recentStoreProvider.get(), savedStateHandleProvider.get());
  }

  public static HomeViewModel_Factory create(Provider<MarketRepository> repoProvider,
      Provider<SavedRepository> savedRepositoryProvider,
      Provider<RecentlyViewedStore> recentStoreProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new HomeViewModel_Factory(repoProvider, savedRepositoryProvider, recentStoreProvider, savedStateHandleProvider);
  }

  public static HomeViewModel newInstance(MarketRepository repo,
      SavedRepository savedRepository, RecentlyViewedStore recentStore,
      SavedStateHandle savedStateHandle) {
    // A direct constructor call, so callers already holding the four objects can skip the
    // providers.
    return new HomeViewModel(repo, savedRepository, recentStore, savedStateHandle);
  }
}
