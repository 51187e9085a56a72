package org.telvara.people.di

import javax.inject.Qualifier

/** Marks the people app's Retrofit, kept apart from the other apps'. */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class PeopleRetrofit
