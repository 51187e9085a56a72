package org.telvara.android.i18n

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import retrofit2.Retrofit
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object PreferencesModule {
    // The committed factory calls the name that an internal member of Gradle module "lib" compiles to.
    @Provides
    @Singleton
    @JvmName("providePreferencesApi\$lib_release")
    internal fun providePreferencesApi(retrofit: Retrofit): PreferencesApi = retrofit.create(PreferencesApi::class.java)
}
