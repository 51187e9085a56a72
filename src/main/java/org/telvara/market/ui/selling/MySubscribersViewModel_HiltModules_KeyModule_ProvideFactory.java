/*
 * Provides true from MySubscribersViewModel's KeyModule as a boxed Boolean through a single shared
 * factory. create() hands back the InstanceHolder instance, which the JVM builds once, when that
 * nested class is first initialized.
 */
package org.telvara.market.ui.selling;

import dagger.internal.Factory;

public final class MySubscribersViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MySubscribersViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MySubscribersViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final MySubscribersViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MySubscribersViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
