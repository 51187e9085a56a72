/*
 * Supplies the ChessApi binding by taking a Retrofit from its provider and handing it to
 * AppModule.INSTANCE.provideChessApi. get resolves the Retrofit at call time. The static
 * provideChessApi can be called directly with a Retrofit already in hand.
 */
package org.telvara.chess.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.telvara.chess.api.ChessApi;

import retrofit2.Retrofit;

public final class AppModule_ProvideChessApiFactory implements Factory<ChessApi> {
  private final Provider<Retrofit> retrofitProvider;

  public AppModule_ProvideChessApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ChessApi get() {
    return provideChessApi(retrofitProvider.get());
  }

  public static AppModule_ProvideChessApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new AppModule_ProvideChessApiFactory(retrofitProvider);
  }

  public static ChessApi provideChessApi(Retrofit retrofit) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // a null ChessApi never enters the graph.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideChessApi(retrofit));
  }
}
