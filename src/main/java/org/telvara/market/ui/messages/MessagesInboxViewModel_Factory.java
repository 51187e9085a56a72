/*
 * Builds MessagesInboxViewModel objects for Dagger from a MarketRepository provider and a
 * SessionManager provider. The get method reads both providers and passes the values to the static
 * newInstance, which calls the constructor. The static create method wraps given providers in a
 * new factory.
 */
package org.telvara.market.ui.messages;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.android.auth.SessionManager;
import org.telvara.market.repository.MarketRepository;

public final class MessagesInboxViewModel_Factory implements Factory<MessagesInboxViewModel> {
  private final Provider<MarketRepository> repoProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public MessagesInboxViewModel_Factory(Provider<MarketRepository> repoProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.repoProvider = repoProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public MessagesInboxViewModel get() {
    // Each call reads both providers and returns a new view model.
    return newInstance(repoProvider.get(), sessionManagerProvider.get());
  }

  public static MessagesInboxViewModel_Factory create(Provider<MarketRepository> repoProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new MessagesInboxViewModel_Factory(repoProvider, sessionManagerProvider);
  }

  /**
   * For callers holding both dependencies already; the order must match the constructor.
   */
  public static MessagesInboxViewModel newInstance(MarketRepository repo,
      SessionManager sessionManager) {
    return new MessagesInboxViewModel(repo, sessionManager);
  }
}
