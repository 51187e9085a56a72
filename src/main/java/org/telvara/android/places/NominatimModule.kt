/*
 * Builds the qualified OkHttpClient for place search, with one interceptor that sets a fixed
 * User-Agent header on every request, replacing any value already set.
 */
package org.telvara.android.places

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import okhttp3.OkHttpClient
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object NominatimModule {
    /** Nominatim's usage policy asks every client to name itself. */
    @Provides
    @Singleton
    @NominatimClient
    fun provideNominatimClient(): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain -> chain.proceed(chain.request().newBuilder().header("User-Agent", "Mochi").build()) }
        .build()
}
