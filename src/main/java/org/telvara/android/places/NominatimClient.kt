package org.telvara.android.places

import javax.inject.Qualifier

/** The place search's own client, apart from the app's authenticated one. */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class NominatimClient
