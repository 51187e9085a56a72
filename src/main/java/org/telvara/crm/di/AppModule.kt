/*
 * Gives the app's singleton Hilt component one shared CrmsApi, built from the injected OkHttp
 * client, Gson instance and session manager. Anything that injects CrmsApi, such as
 * CrmsRepository, gets this same instance.
 */
package org.telvara.crm.di

import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import okhttp3.OkHttpClient
import org.telvara.android.api.appRetrofit
import org.telvara.android.auth.SessionManager
import org.telvara.crm.api.CrmsApi
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    /** Builds its own Retrofit on the session's server, based at `<server>/crm/`. */
    @Provides
    @Singleton
    fun provideCrmsApi(okHttpClient: OkHttpClient, gson: Gson, sessionManager: SessionManager): CrmsApi =
        appRetrofit("crm", okHttpClient, gson, sessionManager).create(CrmsApi::class.java)
}
