package org.telvara.market.di

import javax.inject.Qualifier

/** Marks the market app's Retrofit, kept apart from the other apps'. */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class MarketRetrofit
