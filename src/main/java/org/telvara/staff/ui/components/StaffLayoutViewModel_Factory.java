/*
 * Creates StaffLayoutViewModel instances from a StaffRepository and a StaffEventsBus supplied
 * through providers. The factory from create keeps both providers. Each get call resolves them in
 * order and passes the results to newInstance, which calls the view model constructor.
 */
package org.telvara.staff.ui.components;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.staff.repository.StaffRepository;
import org.telvara.staff.ws.StaffEventsBus;

public final class StaffLayoutViewModel_Factory implements Factory<StaffLayoutViewModel> {
  private final Provider<StaffRepository> repositoryProvider;

  private final Provider<StaffEventsBus> eventsBusProvider;

  public StaffLayoutViewModel_Factory(Provider<StaffRepository> repositoryProvider,
      Provider<StaffEventsBus> eventsBusProvider) {
    this.repositoryProvider = repositoryProvider;
    this.eventsBusProvider = eventsBusProvider;
  }

  @Override
  public StaffLayoutViewModel get() {
    // Both dependencies are looked up fresh on each call, so their own bindings decide whether
    // they are shared between view models.
    return newInstance(repositoryProvider.get(), eventsBusProvider.get());
  }

  public static StaffLayoutViewModel_Factory create(Provider<StaffRepository> repositoryProvider,
      Provider<StaffEventsBus> eventsBusProvider) {
    return new StaffLayoutViewModel_Factory(repositoryProvider, eventsBusProvider);
  }

  /**
   * Builds the view model from dependencies that are already resolved, skipping the providers.
   */
  public static StaffLayoutViewModel newInstance(StaffRepository repository,
      StaffEventsBus eventsBus) {
    return new StaffLayoutViewModel(repository, eventsBus);
  }
}
