/*
 * Creates UserSettingsViewModel objects for Dagger from a PreferencesManager. The provider is
 * stored unresolved, and each get call asks it for a PreferencesManager and passes it to the
 * constructor through newInstance. The static create and newInstance methods build the factory or
 * the view model without an existing factory.
 */
package org.telvara.settings.ui.preferences;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.android.i18n.PreferencesManager;

public final class UserSettingsViewModel_Factory implements Factory<UserSettingsViewModel> {
  private final Provider<PreferencesManager> preferencesProvider;

  public UserSettingsViewModel_Factory(Provider<PreferencesManager> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public UserSettingsViewModel get() {
    return newInstance(preferencesProvider.get());
  }

  public static UserSettingsViewModel_Factory create(
      Provider<PreferencesManager> preferencesProvider) {
    return new UserSettingsViewModel_Factory(preferencesProvider);
  }

  public static UserSettingsViewModel newInstance(PreferencesManager preferences) {
    return new UserSettingsViewModel(preferences);
  }
}
