/*
 * Provides the chat app's Retrofit, built by appRetrofit for "chat" from the shared OkHttp client,
 * Gson and session manager, and the ChatApi that Retrofit creates. Both are singletons, so every
 * injection site shares one ChatApi.
 */
package org.telvara.chat.di

import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import okhttp3.OkHttpClient
import org.telvara.android.api.appRetrofit
import org.telvara.android.auth.SessionManager
import org.telvara.chat.api.ChatApi
import retrofit2.Retrofit
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    @Provides
    @Singleton
    @ChatRetrofit
    fun provideChatRetrofit(okHttpClient: OkHttpClient, gson: Gson, sessionManager: SessionManager): Retrofit =
        appRetrofit("chat", okHttpClient, gson, sessionManager)

    @Provides
    @Singleton
    fun provideChatApi(@ChatRetrofit retrofit: Retrofit): ChatApi = retrofit.create(ChatApi::class.java)
}
