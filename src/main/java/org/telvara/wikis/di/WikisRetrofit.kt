package org.telvara.wikis.di

import javax.inject.Qualifier

/** Marks the wikis app's Retrofit, kept apart from the other apps'. */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class WikisRetrofit
