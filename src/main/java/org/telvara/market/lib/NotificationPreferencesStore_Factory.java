package org.telvara.market.lib;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotificationPreferencesStore_Factory implements Factory<NotificationPreferencesStore> {
  private final Provider<Context> contextProvider;

  public NotificationPreferencesStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NotificationPreferencesStore get() {
    // The context is fetched anew on each call.
    return newInstance(contextProvider.get());
  }

  public static NotificationPreferencesStore_Factory create(Provider<Context> contextProvider) {
    return new NotificationPreferencesStore_Factory(contextProvider);
  }

  public static NotificationPreferencesStore newInstance(Context context) {
    // Each call builds a new store around the given context; this factory holds no instance
    // between calls.
    return new NotificationPreferencesStore(context);
  }
}
