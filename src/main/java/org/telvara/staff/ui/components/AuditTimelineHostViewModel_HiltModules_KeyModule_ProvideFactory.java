/*
 * Presents the audit timeline key-set entry as a Factory of Boolean. get and provide both forward
 * to KeyModule.provide.
 */
package org.telvara.staff.ui.components;

import dagger.internal.Factory;

public final class AuditTimelineHostViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AuditTimelineHostViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // No per-instance state exists, so one shared factory is handed to every caller.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AuditTimelineHostViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * Built lazily on first use of the holder class, whose static initializer runs only once.
     */
    private static final AuditTimelineHostViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AuditTimelineHostViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
