/*
 * Declares the single method a component implements to fill a PushService's injected members.
 */
package org.telvara.android.push;

public interface PushService_GeneratedInjector {
  void injectPushService(PushService pushService);
}
