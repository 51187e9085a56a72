/*
 * Supplies AccountsViewModel instances by taking a StaffRepository and a SavedStateHandle from two
 * providers and passing them to the constructor. create wraps the providers once, and each later
 * get call resolves both and builds a new view model.
 */
package org.telvara.staff.ui.accounts;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.staff.repository.StaffRepository;

public final class AccountsViewModel_Factory implements Factory<AccountsViewModel> {
  private final Provider<StaffRepository> repositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public AccountsViewModel_Factory(Provider<StaffRepository> repositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.repositoryProvider = repositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public AccountsViewModel get() {
    // Both providers are resolved on each call in constructor argument order, repository first and
    // then the saved state handle.
    return newInstance(repositoryProvider.get(), savedStateHandleProvider.get());
  }

  public static AccountsViewModel_Factory create(Provider<StaffRepository> repositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new AccountsViewModel_Factory(repositoryProvider, savedStateHandleProvider);
  }

  /**
   * Builds the view model straight from dependencies the caller already holds, with no provider
   * lookup.
   */
  public static AccountsViewModel newInstance(StaffRepository repository,
      SavedStateHandle savedStateHandle) {
    return new AccountsViewModel(repository, savedStateHandle);
  }
}
