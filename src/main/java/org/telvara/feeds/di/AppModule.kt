package org.telvara.feeds.di

import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import okhttp3.OkHttpClient
import org.telvara.android.api.appRetrofit
import org.telvara.android.auth.SessionManager
import org.telvara.feeds.api.FeedsApi
import retrofit2.Retrofit
import javax.inject.Qualifier
import javax.inject.Singleton

@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class FeedsRetrofit

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    @Provides
    @Singleton
    @FeedsRetrofit
    fun provideFeedsRetrofit(okHttpClient: OkHttpClient, gson: Gson, sessionManager: SessionManager): Retrofit =
        appRetrofit("feeds", okHttpClient, gson, sessionManager)

    @Provides
    @Singleton
    fun provideFeedsApi(@FeedsRetrofit retrofit: Retrofit): FeedsApi = retrofit.create(FeedsApi::class.java)
}
