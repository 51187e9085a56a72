/*
 * Builds NewChessGameViewModel for the Dagger graph. create only stores the repository provider;
 * get asks that provider for a ChessRepository each time it is called and hands it to newInstance,
 * so every get constructs a new view model.
 */
package org.telvara.chess.ui.dialog;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.chess.repository.ChessRepository;

public final class NewChessGameViewModel_Factory implements Factory<NewChessGameViewModel> {
  private final Provider<ChessRepository> repositoryProvider;

  public NewChessGameViewModel_Factory(Provider<ChessRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public NewChessGameViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static NewChessGameViewModel_Factory create(Provider<ChessRepository> repositoryProvider) {
    return new NewChessGameViewModel_Factory(repositoryProvider);
  }

  public static NewChessGameViewModel newInstance(ChessRepository repository) {
    return new NewChessGameViewModel(repository);
  }
}
