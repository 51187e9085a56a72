/*
 * Supplies ProjectsApi to Hilt as one app-wide instance. appRetrofit builds it for "projects" from
 * the shared OkHttp client, Gson and session manager.
 */
package org.telvara.projects.di

import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import okhttp3.OkHttpClient
import org.telvara.android.api.appRetrofit
import org.telvara.android.auth.SessionManager
import org.telvara.projects.api.ProjectsApi
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    /**
     * Built on first injection, then reused.
     */
    @Provides
    @Singleton
    fun provideProjectsApi(okHttpClient: OkHttpClient, gson: Gson, sessionManager: SessionManager): ProjectsApi =
        appRetrofit("projects", okHttpClient, gson, sessionManager).create(ProjectsApi::class.java)
}
