/*
 * Builds a FeedSettingsViewModel from providers of the saved state handle, feeds repository and
 * SessionManager. get() resolves each provider once and constructs a new view model per call.
 * create() and newInstance() let callers start either from providers or from resolved values.
 */
package org.telvara.feeds.ui.settings;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.android.auth.SessionManager;
import org.telvara.feeds.repository.FeedsRepository;

public final class FeedSettingsViewModel_Factory implements Factory<FeedSettingsViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<FeedsRepository> repositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public FeedSettingsViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<FeedsRepository> repositoryProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public FeedSettingsViewModel get() {
    // A null provider field throws NullPointerException here rather than at construction, because
    // the constructor stores providers unchecked.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get(), sessionManagerProvider.get());
  }

  public static FeedSettingsViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<FeedsRepository> repositoryProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new FeedSettingsViewModel_Factory(savedStateHandleProvider, repositoryProvider, sessionManagerProvider);
  }

  public static FeedSettingsViewModel newInstance(SavedStateHandle savedStateHandle,
      FeedsRepository repo, SessionManager sessionManager) {
    // The three values pass through unchanged, in constructor order.
    return new FeedSettingsViewModel(savedStateHandle, repo, sessionManager);
  }
}
