/*
 * Base class of PushService that creates its dependency component lazily and injects the service
 * at most once. onCreate injects before calling the platform's onCreate, so a subclass whose
 * onCreate calls super first finds its @Inject fields filled. The component manager is created
 * with double-checked locking on a volatile field, so callers racing into componentManager share
 * one instance.
 */
package org.telvara.android.push;

import android.app.Service;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Written by hand where the Hilt processor would write it: injects the service before its
 * onCreate runs. Compiled in the Dagger pass.
 */
public abstract class Hilt_PushService extends Service implements GeneratedComponentManagerHolder {
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  @CallSuper
  @Override
  public void onCreate() {
    inject();
    super.onCreate();
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  protected ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  @Override
  public final ServiceComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected void inject() {
    if (!injected) {
      // Set before injecting, so a second call to inject, e.g. from a subclass, does nothing.
      injected = true;
      ((PushService_GeneratedInjector) this.generatedComponent()).injectPushService(UnsafeCasts.<PushService>unsafeCast(this));
    }
  }
}
