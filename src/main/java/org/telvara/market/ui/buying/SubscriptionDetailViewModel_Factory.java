/*
 * Creates SubscriptionDetailViewModel from a SavedStateHandle and a MarketRepository. get resolves
 * both through the stored providers and passes them to newInstance, which calls the constructor,
 * and create is a static shortcut that builds a factory from the two providers.
 */
package org.telvara.market.ui.buying;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.market.repository.MarketRepository;

public final class SubscriptionDetailViewModel_Factory implements Factory<SubscriptionDetailViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<MarketRepository> repositoryProvider;

  public SubscriptionDetailViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<MarketRepository> repositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SubscriptionDetailViewModel get() {
    // The handle is resolved before the repository, in constructor order. Nothing is cached, so
    // every call builds a separate view model with freshly requested dependencies.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get());
  }

  public static SubscriptionDetailViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<MarketRepository> repositoryProvider) {
    return new SubscriptionDetailViewModel_Factory(savedStateHandleProvider, repositoryProvider);
  }

  public static SubscriptionDetailViewModel newInstance(SavedStateHandle savedStateHandle,
      MarketRepository repository) {
    return new SubscriptionDetailViewModel(savedStateHandle, repository);
  }
}
