/*
 * Wraps the changes KeyModule's constant true in a factory that has a single shared instance.
 * get() boxes the result of provide(), which defers to the module method.
 */
package org.telvara.wikis.ui.changes;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ChangesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ChangesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Returns the shared instance instead of allocating one per call, because the factory carries
    // no state.
    return ChangesViewModel_HiltModules_KeyModule_ProvideFactory.InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ChangesViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * Created on first access to the holder class, which the JVM initializes exactly once.
     */
    private static final ChangesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ChangesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
