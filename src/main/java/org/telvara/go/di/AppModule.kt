/*
 * Provides the go app's network layer to Hilt as singletons. provideGoRetrofit builds a Retrofit
 * for the "go" app from the shared OkHttp client, Gson and session, tagged @GoRetrofit.
 * provideGoApi asks for that tagged instance to create the GoApi.
 */
package org.telvara.go.di

import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import okhttp3.OkHttpClient
import org.telvara.android.api.appRetrofit
import org.telvara.android.auth.SessionManager
import org.telvara.go.api.GoApi
import retrofit2.Retrofit
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    @Provides
    @Singleton
    @GoRetrofit
    fun provideGoRetrofit(okHttpClient: OkHttpClient, gson: Gson, sessionManager: SessionManager): Retrofit =
        appRetrofit("go", okHttpClient, gson, sessionManager)

    @Provides
    @Singleton
    fun provideGoApi(@GoRetrofit retrofit: Retrofit): GoApi = retrofit.create(GoApi::class.java)
}
