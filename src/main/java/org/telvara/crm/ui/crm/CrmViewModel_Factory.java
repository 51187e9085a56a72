/*
 * Lets Dagger build CrmViewModel from providers of its saved state handle and its repository. get
 * asks each provider again on every call and constructs a new view model from the results. create
 * wraps a pair of providers, and newInstance builds a view model straight from values already in
 * hand.
 */
package org.telvara.crm.ui.crm;

import androidx.lifecycle.SavedStateHandle;
import dagger.internal.Factory;
import javax.inject.Provider;
import org.telvara.crm.repository.CrmsRepository;

public final class CrmViewModel_Factory implements Factory<CrmViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<CrmsRepository> repositoryProvider;

  public CrmViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<CrmsRepository> repositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
  }

  /**
   * Each call returns a separate view model instance.
   */
  @Override
  public CrmViewModel get() {
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get());
  }

  public static CrmViewModel_Factory create(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<CrmsRepository> repositoryProvider) {
    return new CrmViewModel_Factory(savedStateHandleProvider, repositoryProvider);
  }

  public static CrmViewModel newInstance(SavedStateHandle savedStateHandle,
      CrmsRepository repository) {
    return new CrmViewModel(savedStateHandle, repository);
  }
}
