package org.telvara.chat.di

import javax.inject.Qualifier

/** Marks the chat app's Retrofit, kept apart from the other apps'. */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class ChatRetrofit
