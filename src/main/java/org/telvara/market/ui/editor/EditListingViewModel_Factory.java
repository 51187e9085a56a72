/*
 * Builds EditListingViewModel objects for Dagger from three stored providers: saved state,
 * MarketRepository and SessionManager. The get method reads one value from each provider and hands
 * them to the static newInstance, which calls the constructor. The static create method returns a
 * new factory over given providers, and newInstance also serves callers that already hold the
 * three values.
 */
package org.telvara.market.ui.editor;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.android.auth.SessionManager;
import org.telvara.market.repository.MarketRepository;

public final class EditListingViewModel_Factory implements Factory<EditListingViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<MarketRepository> repositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public EditListingViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<MarketRepository> repositoryProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public EditListingViewModel get() {
    // The providers are read in the constructor's parameter order, and every call builds a new
    // view model rather than reusing one.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get(), sessionManagerProvider.get());
  }

  public static EditListingViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<MarketRepository> repositoryProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new EditListingViewModel_Factory(savedStateHandleProvider, repositoryProvider, sessionManagerProvider);
  }

  /**
   * The argument order here must match the EditListingViewModel constructor: saved state first,
   * then repository, then session manager.
   */
  public static EditListingViewModel newInstance(SavedStateHandle savedStateHandle,
      MarketRepository repository, SessionManager sessionManager) {
    return new EditListingViewModel(savedStateHandle, repository, sessionManager);
  }
}
