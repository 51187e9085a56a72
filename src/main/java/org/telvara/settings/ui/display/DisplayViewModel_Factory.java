/*
 * Builds DisplayViewModel objects for Dagger from one PreferencesManager provider. Each get() call
 * reads the provider and passes the value to newInstance, which runs the constructor. create wraps
 * a provider, and newInstance serves callers that already hold a PreferencesManager.
 */
package org.telvara.settings.ui.display;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.android.i18n.PreferencesManager;

public final class DisplayViewModel_Factory implements Factory<DisplayViewModel> {
  private final Provider<PreferencesManager> preferencesProvider;

  public DisplayViewModel_Factory(Provider<PreferencesManager> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public DisplayViewModel get() {
    return newInstance(preferencesProvider.get());
  }

  public static DisplayViewModel_Factory create(Provider<PreferencesManager> preferencesProvider) {
    return new DisplayViewModel_Factory(preferencesProvider);
  }

  public static DisplayViewModel newInstance(PreferencesManager preferences) {
    return new DisplayViewModel(preferences);
  }
}
