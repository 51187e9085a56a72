/*
 * Declares one method that injects dependencies into a given MochiApplication.
 */
package org.telvara.mochi;

public interface MochiApplication_GeneratedInjector {
  void injectMochiApplication(MochiApplication mochiApplication);
}
