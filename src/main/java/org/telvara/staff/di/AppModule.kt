/*
 * Provides the staff Retrofit under @StaffRetrofit and creates StaffApi from it; both are
 * singletons. The Retrofit is built by appRetrofit with "staff", the shared OkHttpClient, a new
 * Gson and the session manager.
 */
package org.telvara.staff.di

import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import okhttp3.OkHttpClient
import org.telvara.android.api.appRetrofit
import org.telvara.android.auth.SessionManager
import org.telvara.staff.api.StaffApi
import retrofit2.Retrofit
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    @Provides
    @Singleton
    @StaffRetrofit
    fun provideStaffRetrofit(okHttpClient: OkHttpClient, sessionManager: SessionManager): Retrofit =
        appRetrofit("staff", okHttpClient, Gson(), sessionManager)

    /**
     * The qualifier picks this Retrofit over others in the graph.
     */
    @Provides
    @Singleton
    fun provideStaffApi(@StaffRetrofit retrofit: Retrofit): StaffApi = retrofit.create(StaffApi::class.java)
}
