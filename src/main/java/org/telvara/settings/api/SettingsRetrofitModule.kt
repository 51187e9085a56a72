/*
 * Builds the settings app's single Retrofit and, from it, each settings API interface, all as Hilt
 * singletons. provideSettingsRetrofit passes the app name "settings", the shared OkHttpClient,
 * Gson and SessionManager to the core's appRetrofit, and tags the result with @SettingsRetrofit.
 * Each API module then asks for that qualified Retrofit and calls create on it. As a result, all
 * settings APIs share one client, one Gson instance and one session manager. Dagger builds the
 * Retrofit on the first request for any of these APIs and reuses it afterwards.
 */
package org.telvara.settings.api

import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import okhttp3.OkHttpClient
import org.telvara.android.api.appRetrofit
import org.telvara.android.auth.SessionManager
import retrofit2.Retrofit
import javax.inject.Qualifier
import javax.inject.Singleton

/** Marks the settings app's Retrofit, kept apart from the other apps'. */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class SettingsRetrofit

@Module
@InstallIn(SingletonComponent::class)
object SettingsRetrofitModule {
    @Provides
    @Singleton
    @SettingsRetrofit
    fun provideSettingsRetrofit(okHttpClient: OkHttpClient, gson: Gson, sessionManager: SessionManager): Retrofit =
        appRetrofit("settings", okHttpClient, gson, sessionManager)
}

@Module
@InstallIn(SingletonComponent::class)
object AccountApiModule {
    @Provides
    @Singleton
    fun provideAccountApi(@SettingsRetrofit retrofit: Retrofit): AccountApi = retrofit.create(AccountApi::class.java)
}

@Module
@InstallIn(SingletonComponent::class)
object ConnectedAccountsApiModule {
    @Provides
    @Singleton
    fun provideConnectedAccountsApi(@SettingsRetrofit retrofit: Retrofit): ConnectedAccountsApi =
        retrofit.create(ConnectedAccountsApi::class.java)
}

@Module
@InstallIn(SingletonComponent::class)
object DocumentApiModule {
    @Provides
    @Singleton
    fun provideDocumentApi(@SettingsRetrofit retrofit: Retrofit): DocumentApi = retrofit.create(DocumentApi::class.java)
}

@Module
@InstallIn(SingletonComponent::class)
object DomainsApiModule {
    @Provides
    @Singleton
    fun provideDomainsApi(@SettingsRetrofit retrofit: Retrofit): DomainsApi = retrofit.create(DomainsApi::class.java)
}

@Module
@InstallIn(SingletonComponent::class)
object InterestsApiModule {
    @Provides
    @Singleton
    fun provideInterestsApi(@SettingsRetrofit retrofit: Retrofit): InterestsApi = retrofit.create(InterestsApi::class.java)
}

@Module
@InstallIn(SingletonComponent::class)
object NotificationPrefsApiModule {
    @Provides
    @Singleton
    fun provideNotificationPrefsApi(@SettingsRetrofit retrofit: Retrofit): NotificationPrefsApi =
        retrofit.create(NotificationPrefsApi::class.java)
}

@Module
@InstallIn(SingletonComponent::class)
object ReplicationApiModule {
    @Provides
    @Singleton
    fun provideReplicationApi(@SettingsRetrofit retrofit: Retrofit): ReplicationApi = retrofit.create(ReplicationApi::class.java)
}

@Module
@InstallIn(SingletonComponent::class)
object SessionsApiModule {
    @Provides
    @Singleton
    fun provideSessionsApi(@SettingsRetrofit retrofit: Retrofit): SessionsApi = retrofit.create(SessionsApi::class.java)
}

@Module
@InstallIn(SingletonComponent::class)
object SystemDocumentsApiModule {
    @Provides
    @Singleton
    fun provideSystemDocumentsApi(@SettingsRetrofit retrofit: Retrofit): SystemDocumentsApi =
        retrofit.create(SystemDocumentsApi::class.java)
}

@Module
@InstallIn(SingletonComponent::class)
object SystemReplicationApiModule {
    @Provides
    @Singleton
    fun provideSystemReplicationApi(@SettingsRetrofit retrofit: Retrofit): SystemReplicationApi =
        retrofit.create(SystemReplicationApi::class.java)
}

@Module
@InstallIn(SingletonComponent::class)
object SystemSettingsApiModule {
    @Provides
    @Singleton
    fun provideSystemSettingsApi(@SettingsRetrofit retrofit: Retrofit): SystemSettingsApi =
        retrofit.create(SystemSettingsApi::class.java)
}

@Module
@InstallIn(SingletonComponent::class)
object SystemStatusApiModule {
    @Provides
    @Singleton
    fun provideSystemStatusApi(@SettingsRetrofit retrofit: Retrofit): SystemStatusApi = retrofit.create(SystemStatusApi::class.java)
}

@Module
@InstallIn(SingletonComponent::class)
object SystemUsersApiModule {
    @Provides
    @Singleton
    fun provideSystemUsersApi(@SettingsRetrofit retrofit: Retrofit): SystemUsersApi = retrofit.create(SystemUsersApi::class.java)
}

@Module
@InstallIn(SingletonComponent::class)
object TokensApiModule {
    @Provides
    @Singleton
    fun provideTokensApi(@SettingsRetrofit retrofit: Retrofit): TokensApi = retrofit.create(TokensApi::class.java)
}
