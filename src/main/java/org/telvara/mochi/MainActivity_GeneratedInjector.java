/*
 * Declares one method that injects dependencies into a given MainActivity.
 */
package org.telvara.mochi;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
