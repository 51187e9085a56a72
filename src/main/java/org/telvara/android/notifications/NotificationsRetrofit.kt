/*
 * Dependency-injection qualifier annotation, stored in class files but not visible through runtime
 * reflection.
 */
package org.telvara.android.notifications

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class NotificationsRetrofit
