package org.telvara.chat.di

import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import okhttp3.OkHttpClient
import org.telvara.android.auth.SessionManager
import org.telvara.chat.api.ChatApi
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    @Provides
    @Singleton
    @ChatRetrofit
    fun provideChatRetrofit(okHttpClient: OkHttpClient, gson: Gson, sessionManager: SessionManager): Retrofit =
        Retrofit.Builder()
            .baseUrl(sessionManager.baseUrl("chat"))
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

    @Provides
    @Singleton
    fun provideChatApi(@ChatRetrofit retrofit: Retrofit): ChatApi = retrofit.create(ChatApi::class.java)
}
