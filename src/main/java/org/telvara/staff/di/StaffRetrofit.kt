package org.telvara.staff.di

import javax.inject.Qualifier

/** Marks the staff app's Retrofit, kept apart from the other apps'. */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class StaffRetrofit
