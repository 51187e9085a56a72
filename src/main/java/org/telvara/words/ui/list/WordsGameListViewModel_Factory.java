/*
 * Builds a WordsGameListViewModel from a WordsRepository and a SessionManager, each taken from its
 * own Provider. Every get() call pulls both values and hands them to newInstance, which calls the
 * constructor; create only wraps the two providers in a new factory.
 */
package org.telvara.words.ui.list;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.android.auth.SessionManager;
import org.telvara.words.repository.WordsRepository;

public final class WordsGameListViewModel_Factory implements Factory<WordsGameListViewModel> {
  private final Provider<WordsRepository> repositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public WordsGameListViewModel_Factory(Provider<WordsRepository> repositoryProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public WordsGameListViewModel get() {
    // The repository is fetched before the session manager, in the same order as the constructor's
    // parameters.
    return newInstance(repositoryProvider.get(), sessionManagerProvider.get());
  }

  public static WordsGameListViewModel_Factory create(Provider<WordsRepository> repositoryProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new WordsGameListViewModel_Factory(repositoryProvider, sessionManagerProvider);
  }

  public static WordsGameListViewModel newInstance(WordsRepository repository,
      SessionManager sessionManager) {
    return new WordsGameListViewModel(repository, sessionManager);
  }
}
