/*
 * Creates AppealsViewModel objects from a StaffRepository and a StaffEventsBus, each held behind
 * its own provider. Dagger keeps one factory made by create and calls get whenever it needs a view
 * model. get resolves both providers and then reaches the constructor through newInstance.
 */
package org.telvara.staff.ui.appeals;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.staff.repository.StaffRepository;
import org.telvara.staff.ws.StaffEventsBus;

public final class AppealsViewModel_Factory implements Factory<AppealsViewModel> {
  private final Provider<StaffRepository> repositoryProvider;

  private final Provider<StaffEventsBus> eventsBusProvider;

  public AppealsViewModel_Factory(Provider<StaffRepository> repositoryProvider,
      Provider<StaffEventsBus> eventsBusProvider) {
    this.repositoryProvider = repositoryProvider;
    this.eventsBusProvider = eventsBusProvider;
  }

  @Override
  public AppealsViewModel get() {
    // Providers are resolved again on every call, so the bus binding's own scope decides whether
    // view models share one bus.
    return newInstance(repositoryProvider.get(), eventsBusProvider.get());
  }

  public static AppealsViewModel_Factory create(Provider<StaffRepository> repositoryProvider,
      Provider<StaffEventsBus> eventsBusProvider) {
    return new AppealsViewModel_Factory(repositoryProvider, eventsBusProvider);
  }

  /**
   * Constructs the view model directly from dependencies that are already resolved.
   */
  public static AppealsViewModel newInstance(StaffRepository repository, StaffEventsBus eventsBus) {
    return new AppealsViewModel(repository, eventsBus);
  }
}
