/*
 * Builds CrmSettingsViewModel instances for Dagger. On each get() call it pulls a SavedStateHandle
 * and a repository from its two providers and passes them through newInstance to the constructor.
 */
package org.telvara.crm.ui.settings;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.crm.repository.CrmsRepository;

public final class CrmSettingsViewModel_Factory implements Factory<CrmSettingsViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<CrmsRepository> repositoryProvider;

  public CrmSettingsViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<CrmsRepository> repositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
  }

  /**
   * Both providers are asked again on every call, in constructor order: saved state first, then
   * the repository.
   */
  @Override
  public CrmSettingsViewModel get() {
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get());
  }

  public static CrmSettingsViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<CrmsRepository> repositoryProvider) {
    return new CrmSettingsViewModel_Factory(savedStateHandleProvider, repositoryProvider);
  }

  /**
   * Lets a caller that already holds both dependencies build the view model directly, without any
   * providers.
   */
  public static CrmSettingsViewModel newInstance(SavedStateHandle savedStateHandle,
      CrmsRepository repository) {
    return new CrmSettingsViewModel(savedStateHandle, repository);
  }
}
