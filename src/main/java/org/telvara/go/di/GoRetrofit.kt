package org.telvara.go.di

import javax.inject.Qualifier

/** Marks the go app's Retrofit, kept apart from the other apps'. */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class GoRetrofit
