/*
 * Constructs ChessRepository from a ChessApi taken from its provider, such as the binding
 * AppModule_ProvideChessApiFactory supplies. newInstance lets callers pass a ChessApi directly.
 */
package org.telvara.chess.repository;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.chess.api.ChessApi;

public final class ChessRepository_Factory implements Factory<ChessRepository> {
  private final Provider<ChessApi> apiProvider;

  public ChessRepository_Factory(Provider<ChessApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public ChessRepository get() {
    return newInstance(apiProvider.get());
  }

  public static ChessRepository_Factory create(Provider<ChessApi> apiProvider) {
    return new ChessRepository_Factory(apiProvider);
  }

  public static ChessRepository newInstance(ChessApi api) {
    return new ChessRepository(api);
  }
}
