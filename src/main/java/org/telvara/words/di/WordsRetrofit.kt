package org.telvara.words.di

import javax.inject.Qualifier

/** Marks the words app's Retrofit, kept apart from the other apps'. */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class WordsRetrofit
