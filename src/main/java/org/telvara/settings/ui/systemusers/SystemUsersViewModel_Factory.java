/*
 * Supplies SystemUsersViewModel objects through Dagger's Factory interface. It holds one provider
 * for the SystemUsersApi and one for the AuthRepository. get() resolves both and passes them to
 * newInstance, which calls the two-argument constructor.
 */
package org.telvara.settings.ui.systemusers;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.android.auth.AuthRepository;
import org.telvara.settings.api.SystemUsersApi;

public final class SystemUsersViewModel_Factory implements Factory<SystemUsersViewModel> {
  private final Provider<SystemUsersApi> apiProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  public SystemUsersViewModel_Factory(Provider<SystemUsersApi> apiProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.apiProvider = apiProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public SystemUsersViewModel get() {
    // Both providers are asked on every call, the API first and then the repository, and each call
    // builds a new view model. The argument order must match newInstance's parameter order.
    return newInstance(apiProvider.get(), authRepositoryProvider.get());
  }

  public static SystemUsersViewModel_Factory create(Provider<SystemUsersApi> apiProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new SystemUsersViewModel_Factory(apiProvider, authRepositoryProvider);
  }

  /**
   * This method is public and static, so code that already holds both dependencies can build the
   * view model without the providers.
   */
  public static SystemUsersViewModel newInstance(SystemUsersApi api, AuthRepository authRepository) {
    return new SystemUsersViewModel(api, authRepository);
  }
}
