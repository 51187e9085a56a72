/*
 * Builds the application's singleton Dagger component and injects the application into it once, at
 * the start of onCreate. The component manager is created with the application, but its supplier
 * builds the component only when the component is first requested through generatedComponent.
 */
package org.telvara.mochi;

import android.app.Application;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Written by hand where the Hilt processor would write it: builds the singleton component and
 * injects the application once. Compiled in the Dagger pass, beside the component it names.
 */
public abstract class Hilt_MochiApplication extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      // The builder receives the application itself as the context for ApplicationContextModule.
      return DaggerMochiApplication_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_MochiApplication.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    // Injection comes before super.onCreate, so injected fields are already set for any onCreate
    // logic that follows.
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    // The flag keeps a repeated call from injecting again.
    if (!injected) {
      injected = true;
      ((MochiApplication_GeneratedInjector) generatedComponent()).injectMochiApplication(UnsafeCasts.<MochiApplication>unsafeCast(this));
    }
  }
}
