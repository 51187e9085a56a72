/*
 * Binds the people app's network layer for Hilt. A singleton Retrofit, built by appRetrofit for
 * the "people" app from the shared OkHttpClient, Gson and SessionManager and tagged with
 * PeopleRetrofit, feeds a singleton PeopleApi proxy.
 */
package org.telvara.people.di

import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import okhttp3.OkHttpClient
import org.telvara.android.api.appRetrofit
import org.telvara.android.auth.SessionManager
import org.telvara.people.api.PeopleApi
import retrofit2.Retrofit
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    /**
     * Without the qualifier this Retrofit would clash with any other unqualified Retrofit binding
     * in the singleton component.
     */
    @Provides
    @Singleton
    @PeopleRetrofit
    fun providePeopleRetrofit(okHttpClient: OkHttpClient, gson: Gson, sessionManager: SessionManager): Retrofit =
        appRetrofit("people", okHttpClient, gson, sessionManager)

    @Provides
    @Singleton
    fun providePeopleApi(@PeopleRetrofit retrofit: Retrofit): PeopleApi = retrofit.create(PeopleApi::class.java)
}
