package org.telvara.chess.di

import javax.inject.Qualifier

/** Marks the chess app's Retrofit, kept apart from the other apps'. */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class ChessRetrofit
