/*
 * Hilt bindings for the market app: a singleton Retrofit from appRetrofit named "market", built
 * with the shared OkHttpClient, a new Gson and the session manager, and the singleton MarketApi
 * created from it.
 */
package org.telvara.market.di

import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import okhttp3.OkHttpClient
import org.telvara.android.api.appRetrofit
import org.telvara.android.auth.SessionManager
import org.telvara.market.api.MarketApi
import retrofit2.Retrofit
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    @Provides
    @Singleton
    @MarketRetrofit
    fun provideMarketRetrofit(okHttpClient: OkHttpClient, sessionManager: SessionManager): Retrofit =
        appRetrofit("market", okHttpClient, Gson(), sessionManager)

    /**
     * The qualifier picks the market Retrofit rather than any other app's.
     */
    @Provides
    @Singleton
    fun provideMarketApi(@MarketRetrofit retrofit: Retrofit): MarketApi = retrofit.create(MarketApi::class.java)
}
