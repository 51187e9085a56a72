/*
 * Creates SettingsStepUpClient objects for Dagger from an AccountApi and a PasskeyManager, two of
 * the dependency types LoginViewModel_Factory also takes. Each get call resolves both providers,
 * API first, and passes them to the constructor through newInstance.
 */
package org.telvara.settings.ui.login;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.android.auth.PasskeyManager;
import org.telvara.settings.api.AccountApi;

public final class SettingsStepUpClient_Factory implements Factory<SettingsStepUpClient> {
  private final Provider<AccountApi> apiProvider;

  private final Provider<PasskeyManager> passkeyManagerProvider;

  public SettingsStepUpClient_Factory(Provider<AccountApi> apiProvider,
      Provider<PasskeyManager> passkeyManagerProvider) {
    this.apiProvider = apiProvider;
    this.passkeyManagerProvider = passkeyManagerProvider;
  }

  @Override
  public SettingsStepUpClient get() {
    return newInstance(apiProvider.get(), passkeyManagerProvider.get());
  }

  public static SettingsStepUpClient_Factory create(Provider<AccountApi> apiProvider,
      Provider<PasskeyManager> passkeyManagerProvider) {
    return new SettingsStepUpClient_Factory(apiProvider, passkeyManagerProvider);
  }

  /**
   * Builds the client directly from given instances, for code that already holds them and does not
   * go through providers.
   */
  public static SettingsStepUpClient newInstance(AccountApi api, PasskeyManager passkeyManager) {
    return new SettingsStepUpClient(api, passkeyManager);
  }
}
