package org.telvara.settings.ui.tokens;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.settings.api.TokensApi;
import org.telvara.settings.ui.login.SettingsStepUpClient;

/**
 * Supplies TokensViewModel objects through Dagger's Factory interface. It holds providers for the
 * TokensApi and the SettingsStepUpClient. get() resolves both and passes them to newInstance,
 * which calls the two-argument constructor.
 */
public final class TokensViewModel_Factory implements Factory<TokensViewModel> {
  private final Provider<TokensApi> apiProvider;

  private final Provider<SettingsStepUpClient> stepUpClientProvider;

  public TokensViewModel_Factory(Provider<TokensApi> apiProvider,
      Provider<SettingsStepUpClient> stepUpClientProvider) {
    this.apiProvider = apiProvider;
    this.stepUpClientProvider = stepUpClientProvider;
  }

  @Override
  public TokensViewModel get() {
    // The API provider is resolved before the step-up client provider on every call, and each call
    // yields a new view model. The argument order must match newInstance's parameters.
    return newInstance(apiProvider.get(), stepUpClientProvider.get());
  }

  public static TokensViewModel_Factory create(Provider<TokensApi> apiProvider,
      Provider<SettingsStepUpClient> stepUpClientProvider) {
    return new TokensViewModel_Factory(apiProvider, stepUpClientProvider);
  }

  /**
   * This method is public and static, so a caller holding both dependencies can construct the view
   * model directly.
   */
  public static TokensViewModel newInstance(TokensApi api, SettingsStepUpClient stepUpClient) {
    return new TokensViewModel(api, stepUpClient);
  }
}
