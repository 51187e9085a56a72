/*
 * Provides the words game's singleton Retrofit, built by the shared appRetrofit helper under the
 * "words" name from the shared client, Gson and session manager. It sits behind the WordsRetrofit
 * qualifier so it stays apart from the other apps' instances, and the WordsApi is created from it.
 */
package org.telvara.words.di

import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import okhttp3.OkHttpClient
import org.telvara.android.api.appRetrofit
import org.telvara.android.auth.SessionManager
import org.telvara.words.api.WordsApi
import retrofit2.Retrofit
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    @Provides
    @Singleton
    @WordsRetrofit
    fun provideWordsRetrofit(okHttpClient: OkHttpClient, gson: Gson, sessionManager: SessionManager): Retrofit =
        appRetrofit("words", okHttpClient, gson, sessionManager)

    @Provides
    @Singleton
    fun provideWordsApi(@WordsRetrofit retrofit: Retrofit): WordsApi = retrofit.create(WordsApi::class.java)
}
