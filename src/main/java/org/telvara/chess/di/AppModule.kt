/*
 * Provides the chess app's Retrofit and ChessApi as singletons for Hilt injection.
 */
package org.telvara.chess.di

import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import okhttp3.OkHttpClient
import org.telvara.android.api.appRetrofit
import org.telvara.android.auth.SessionManager
import org.telvara.chess.api.ChessApi
import retrofit2.Retrofit
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    /**
     * Qualified with ChessRetrofit to keep it apart from any other Retrofit binding; appRetrofit
     * builds it for "chess".
     */
    @Provides
    @Singleton
    @ChessRetrofit
    fun provideChessRetrofit(okHttpClient: OkHttpClient, gson: Gson, sessionManager: SessionManager): Retrofit =
        appRetrofit("chess", okHttpClient, gson, sessionManager)

    /**
     * One ChessApi for the singleton component, created from the qualified Retrofit.
     */
    @Provides
    @Singleton
    fun provideChessApi(@ChessRetrofit retrofit: Retrofit): ChessApi = retrofit.create(ChessApi::class.java)
}
