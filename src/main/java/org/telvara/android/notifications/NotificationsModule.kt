/*
 * Supplies the notifications API built on a Retrofit of its own, which appRetrofit makes for the
 * "notifications" app from the shared client, Gson and session.
 */
package org.telvara.android.notifications

import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import okhttp3.OkHttpClient
import org.telvara.android.api.appRetrofit
import org.telvara.android.auth.SessionManager
import retrofit2.Retrofit
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object NotificationsModule {
    /**
     * The qualifier keeps this Retrofit apart from the unqualified one that other modules, such as
     * the preferences module, take.
     */
    @Provides
    @Singleton
    @NotificationsRetrofit
    fun provideNotificationsRetrofit(okHttpClient: OkHttpClient, gson: Gson, sessionManager: SessionManager): Retrofit =
        appRetrofit("notifications", okHttpClient, gson, sessionManager)

    @Provides
    @Singleton
    fun provideNotificationsApi(@NotificationsRetrofit retrofit: Retrofit): NotificationsApi =
        retrofit.create(NotificationsApi::class.java)
}
