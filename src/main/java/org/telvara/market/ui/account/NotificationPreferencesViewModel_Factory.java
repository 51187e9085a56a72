/*
 * Creates NotificationPreferencesViewModel objects for Dagger from a NotificationPreferencesStore
 * provider; get() resolves the store and forwards it to newInstance, and the static create and
 * newInstance methods build the factory or the view model without going through an instance.
 */
package org.telvara.market.ui.account;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.market.lib.NotificationPreferencesStore;

public final class NotificationPreferencesViewModel_Factory implements Factory<NotificationPreferencesViewModel> {
  private final Provider<NotificationPreferencesStore> storeProvider;

  public NotificationPreferencesViewModel_Factory(
      Provider<NotificationPreferencesStore> storeProvider) {
    this.storeProvider = storeProvider;
  }

  @Override
  public NotificationPreferencesViewModel get() {
    // Each call yields a fresh view model.
    return newInstance(storeProvider.get());
  }

  public static NotificationPreferencesViewModel_Factory create(
      Provider<NotificationPreferencesStore> storeProvider) {
    return new NotificationPreferencesViewModel_Factory(storeProvider);
  }

  public static NotificationPreferencesViewModel newInstance(NotificationPreferencesStore store) {
    return new NotificationPreferencesViewModel(store);
  }
}
