/*
 * Declares a singleton object that has no members or behavior.
 */
package org.telvara.android.push

object UnifiedPushDistributor
