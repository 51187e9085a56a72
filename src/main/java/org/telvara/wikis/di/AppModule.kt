/*
 * Builds the wikis app's Retrofit and its API interface once per app, as Hilt singletons.
 */
package org.telvara.wikis.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import okhttp3.OkHttpClient
import org.telvara.android.api.ApiClient
import org.telvara.android.api.appRetrofit
import org.telvara.android.auth.SessionManager
import org.telvara.wikis.api.WikisApi
import retrofit2.Retrofit
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    /**
     * Tagged with the qualifier so this instance, based on the "wikis" app, is kept apart from
     * other apps' Retrofits.
     */
    @Provides
    @Singleton
    @WikisRetrofit
    fun provideWikisRetrofit(okHttpClient: OkHttpClient, sessionManager: SessionManager): Retrofit =
        appRetrofit("wikis", okHttpClient, ApiClient.provideGson(), sessionManager)

    /**
     * Retrofit generates the implementation of WikisApi from its annotations.
     */
    @Provides
    @Singleton
    fun provideWikisApi(@WikisRetrofit retrofit: Retrofit): WikisApi = retrofit.create(WikisApi::class.java)
}
