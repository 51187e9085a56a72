/*
 * Creates LoginViewModel objects for Dagger from five dependencies: the account API, passkey
 * manager, auth repository, session manager and SettingsStepUpClient. The constructor and create
 * only store the providers, and nothing is resolved until get runs. Each get call asks every
 * provider once and passes the results by position to newInstance.
 */
package org.telvara.settings.ui.login;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.android.auth.AuthRepository;
import org.telvara.android.auth.PasskeyManager;
import org.telvara.android.auth.SessionManager;
import org.telvara.settings.api.AccountApi;

public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  private final Provider<AccountApi> apiProvider;

  private final Provider<PasskeyManager> passkeyManagerProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  /**
   * SettingsStepUpClient is in this package and has its own factory, which also needs an
   * AccountApi and a PasskeyManager.
   */
  private final Provider<SettingsStepUpClient> stepUpProvider;

  public LoginViewModel_Factory(Provider<AccountApi> apiProvider,
      Provider<PasskeyManager> passkeyManagerProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<SettingsStepUpClient> stepUpProvider) {
    this.apiProvider = apiProvider;
    this.passkeyManagerProvider = passkeyManagerProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.stepUpProvider = stepUpProvider;
  }

  @Override
  public LoginViewModel get() {
    // Arguments are evaluated left to right, so if one provider throws, the later ones are never
    // asked and no view model is built.
    return newInstance(apiProvider.get(), passkeyManagerProvider.get(), authRepositoryProvider.get(), sessionManagerProvider.get(), stepUpProvider.get());
  }

  public static LoginViewModel_Factory create(Provider<AccountApi> apiProvider,
      Provider<PasskeyManager> passkeyManagerProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<SettingsStepUpClient> stepUpProvider) {
    return new LoginViewModel_Factory(apiProvider, passkeyManagerProvider, authRepositoryProvider, sessionManagerProvider, stepUpProvider);
  }

  /**
   * Parameter order matches LoginViewModel's constructor, and this lets code outside Dagger build
   * one from instances it already holds.
   */
  public static LoginViewModel newInstance(AccountApi api, PasskeyManager passkeyManager,
      AuthRepository authRepository, SessionManager sessionManager, SettingsStepUpClient stepUp) {
    return new LoginViewModel(api, passkeyManager, authRepository, sessionManager, stepUp);
  }
}
