/*
 * Registers one app-wide ForumsApi, built by appRetrofit with the "forums" prefix over the shared
 * OkHttp client, Gson and session, so every forums call reuses them.
 */
package org.telvara.forums.di

import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import okhttp3.OkHttpClient
import org.telvara.android.api.appRetrofit
import org.telvara.android.auth.SessionManager
import org.telvara.forums.api.ForumsApi
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    @Provides
    @Singleton
    fun provideForumsApi(okHttpClient: OkHttpClient, gson: Gson, sessionManager: SessionManager): ForumsApi =
        appRetrofit("forums", okHttpClient, gson, sessionManager).create(ForumsApi::class.java)
}
