/*
 * Builds CheckoutViewModel objects for Dagger from two stored providers. The get method asks each
 * provider for a value and passes the pair to the static newInstance, which calls the constructor.
 * The static create method wraps given providers in a new factory.
 */
package org.telvara.market.ui.checkout;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.market.repository.MarketRepository;

public final class CheckoutViewModel_Factory implements Factory<CheckoutViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<MarketRepository> repositoryProvider;

  public CheckoutViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<MarketRepository> repositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public CheckoutViewModel get() {
    // Each call asks both providers again and builds a new CheckoutViewModel, so no instance is
    // shared between calls.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get());
  }

  public static CheckoutViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<MarketRepository> repositoryProvider) {
    return new CheckoutViewModel_Factory(savedStateHandleProvider, repositoryProvider);
  }

  /**
   * Takes ready dependencies instead of providers, for callers that already hold them; the
   * argument order must match the CheckoutViewModel constructor.
   */
  public static CheckoutViewModel newInstance(SavedStateHandle savedStateHandle,
      MarketRepository repository) {
    return new CheckoutViewModel(savedStateHandle, repository);
  }
}
