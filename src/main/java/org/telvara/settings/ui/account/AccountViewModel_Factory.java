/*
 * Builds AccountViewModel objects for Dagger. The factory keeps one Provider per constructor
 * argument. Each get() call pulls a value from all three and passes them to newInstance, which
 * runs the constructor. create is the static way to wrap the providers, and newInstance can be
 * called on its own when the arguments already exist.
 */
package org.telvara.settings.ui.account;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.android.auth.SessionManager;
import org.telvara.settings.api.AccountApi;
import org.telvara.settings.ui.login.SettingsStepUpClient;

public final class AccountViewModel_Factory implements Factory<AccountViewModel> {
  private final Provider<AccountApi> apiProvider;

  private final Provider<SettingsStepUpClient> stepUpClientProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public AccountViewModel_Factory(Provider<AccountApi> apiProvider,
      Provider<SettingsStepUpClient> stepUpClientProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.apiProvider = apiProvider;
    this.stepUpClientProvider = stepUpClientProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public AccountViewModel get() {
    // Arguments are fetched in constructor order on every call, so two get() calls build two
    // separate view models even when the providers return shared objects.
    return newInstance(apiProvider.get(), stepUpClientProvider.get(), sessionManagerProvider.get());
  }

  public static AccountViewModel_Factory create(Provider<AccountApi> apiProvider,
      Provider<SettingsStepUpClient> stepUpClientProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new AccountViewModel_Factory(apiProvider, stepUpClientProvider, sessionManagerProvider);
  }

  public static AccountViewModel newInstance(AccountApi api, SettingsStepUpClient stepUpClient,
      SessionManager sessionManager) {
    return new AccountViewModel(api, stepUpClient, sessionManager);
  }
}
