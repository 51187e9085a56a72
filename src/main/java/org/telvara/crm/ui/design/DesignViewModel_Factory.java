/*
 * Builds a DesignViewModel from a SavedStateHandle and a CrmsRepository. get takes the saved-state
 * handle from its provider first, then the repository, and passes both to newInstance. newInstance
 * calls the constructor with the handle first and the repository second.
 */
package org.telvara.crm.ui.design;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.crm.repository.CrmsRepository;

public final class DesignViewModel_Factory implements Factory<DesignViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<CrmsRepository> repositoryProvider;

  public DesignViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<CrmsRepository> repositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public DesignViewModel get() {
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get());
  }

  /**
   * create only stores the two providers and resolves nothing. Each later get builds a new
   * DesignViewModel from whatever the providers return at that moment.
   */
  public static DesignViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<CrmsRepository> repositoryProvider) {
    return new DesignViewModel_Factory(savedStateHandleProvider, repositoryProvider);
  }

  public static DesignViewModel newInstance(SavedStateHandle savedStateHandle,
      CrmsRepository repository) {
    return new DesignViewModel(savedStateHandle, repository);
  }
}
