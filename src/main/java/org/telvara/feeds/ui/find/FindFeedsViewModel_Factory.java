/*
 * Builds FindFeedsViewModel from a FeedsRepository for injection: get resolves the repository
 * provider on each call and passes it to newInstance, which invokes the constructor, so this
 * factory never reuses a view model.
 */
package org.telvara.feeds.ui.find;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.feeds.repository.FeedsRepository;

public final class FindFeedsViewModel_Factory implements Factory<FindFeedsViewModel> {
  private final Provider<FeedsRepository> repositoryProvider;

  public FindFeedsViewModel_Factory(Provider<FeedsRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public FindFeedsViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static FindFeedsViewModel_Factory create(
      Provider<FeedsRepository> repositoryProvider) {
    return new FindFeedsViewModel_Factory(repositoryProvider);
  }

  public static FindFeedsViewModel newInstance(FeedsRepository repository) {
    return new FindFeedsViewModel(repository);
  }
}
