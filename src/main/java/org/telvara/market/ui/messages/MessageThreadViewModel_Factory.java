/*
 * Builds MessageThreadViewModel objects for Dagger from providers of saved state, MarketRepository
 * and SessionManager. The get method reads each provider once and forwards the values to the
 * static newInstance, which calls the constructor. The static create method builds a factory over
 * given providers, and newInstance also accepts ready values directly.
 */
package org.telvara.market.ui.messages;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.android.auth.SessionManager;
import org.telvara.market.repository.MarketRepository;

public final class MessageThreadViewModel_Factory implements Factory<MessageThreadViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<MarketRepository> repoProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public MessageThreadViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<MarketRepository> repoProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repoProvider = repoProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public MessageThreadViewModel get() {
    // Reads the providers in constructor parameter order; each call produces a new
    // MessageThreadViewModel, never a cached one.
    return newInstance(savedStateHandleProvider.get(), repoProvider.get(), sessionManagerProvider.get());
  }

  public static MessageThreadViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<MarketRepository> repoProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new MessageThreadViewModel_Factory(savedStateHandleProvider, repoProvider, sessionManagerProvider);
  }

  /**
   * The argument order must match the MessageThreadViewModel constructor: saved state, repository,
   * then session manager.
   */
  public static MessageThreadViewModel newInstance(SavedStateHandle savedStateHandle,
      MarketRepository repo, SessionManager sessionManager) {
    return new MessageThreadViewModel(savedStateHandle, repo, sessionManager);
  }
}
