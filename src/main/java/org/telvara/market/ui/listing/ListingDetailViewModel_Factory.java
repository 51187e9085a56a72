/*
 * Builds ListingDetailViewModel objects for Dagger from four stored providers: MarketRepository,
 * SavedRepository, RecentlyViewedStore and ReportedStore. The get method reads each provider once
 * and passes the four values to the static newInstance, which calls the constructor. The static
 * create method wraps given providers in a new factory. This view model takes no SavedStateHandle.
 */
package org.telvara.market.ui.listing;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.market.lib.RecentlyViewedStore;
import org.telvara.market.lib.ReportedStore;
import org.telvara.market.repository.MarketRepository;
import org.telvara.market.repository.SavedRepository;

public final class ListingDetailViewModel_Factory implements Factory<ListingDetailViewModel> {
  private final Provider<MarketRepository> repositoryProvider;

  private final Provider<SavedRepository> savedRepositoryProvider;

  private final Provider<RecentlyViewedStore> recentStoreProvider;

  private final Provider<ReportedStore> reportedStoreProvider;

  public ListingDetailViewModel_Factory(Provider<MarketRepository> repositoryProvider,
      Provider<SavedRepository> savedRepositoryProvider,
      Provider<RecentlyViewedStore> recentStoreProvider,
      Provider<ReportedStore> reportedStoreProvider) {
    this.repositoryProvider = repositoryProvider;
    this.savedRepositoryProvider = savedRepositoryProvider;
    this.recentStoreProvider = recentStoreProvider;
    this.reportedStoreProvider = reportedStoreProvider;
  }

  @Override
  public ListingDetailViewModel get() {
    // Each call reads every provider again and returns a new ListingDetailViewModel; the providers
    // are read in constructor parameter order.
    return newInstance(repositoryProvider.get(), savedRepositoryProvider.get(), recentStoreProvider.get(), reportedStoreProvider.get());
  }

  public static ListingDetailViewModel_Factory create(
      Provider<MarketRepository> repositoryProvider,
      Provider<SavedRepository> savedRepositoryProvider,
      Provider<RecentlyViewedStore> recentStoreProvider,
      Provider<ReportedStore> reportedStoreProvider) {
    return new ListingDetailViewModel_Factory(repositoryProvider, savedRepositoryProvider, recentStoreProvider, reportedStoreProvider);
  }

  /**
   * Lets callers that already hold the four dependencies skip the providers; the argument order
   * must stay in step with the ListingDetailViewModel constructor.
   */
  public static ListingDetailViewModel newInstance(MarketRepository repository,
      SavedRepository savedRepository, RecentlyViewedStore recentStore,
      ReportedStore reportedStore) {
    return new ListingDetailViewModel(repository, savedRepository, recentStore, reportedStore);
  }
}
