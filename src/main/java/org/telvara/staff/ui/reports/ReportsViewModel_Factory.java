/*
 * Builds ReportsViewModel instances for injection from three providers: a staff repository, a
 * staff events bus and a saved-state handle. create() only stores the providers; get() resolves
 * each one at call time and passes the values to newInstance, which calls the constructor
 * directly.
 */
package org.telvara.staff.ui.reports;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.staff.repository.StaffRepository;
import org.telvara.staff.ws.StaffEventsBus;

public final class ReportsViewModel_Factory implements Factory<ReportsViewModel> {
  /**
   * Fields hold providers rather than values, so no dependency is obtained until get() runs.
   */
  private final Provider<StaffRepository> repositoryProvider;

  private final Provider<StaffEventsBus> eventsBusProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public ReportsViewModel_Factory(Provider<StaffRepository> repositoryProvider,
      Provider<StaffEventsBus> eventsBusProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.repositoryProvider = repositoryProvider;
    this.eventsBusProvider = eventsBusProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public ReportsViewModel get() {
    // Every call yields a new view model, with arguments resolved left to right: repository,
    // events bus, then saved-state handle.
    return newInstance(repositoryProvider.get(), eventsBusProvider.get(), savedStateHandleProvider.get());
  }

  public static ReportsViewModel_Factory create(Provider<StaffRepository> repositoryProvider,
      Provider<StaffEventsBus> eventsBusProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new ReportsViewModel_Factory(repositoryProvider, eventsBusProvider, savedStateHandleProvider);
  }

  public static ReportsViewModel newInstance(StaffRepository repository, StaffEventsBus eventsBus,
      SavedStateHandle savedStateHandle) {
    return new ReportsViewModel(repository, eventsBus, savedStateHandle);
  }
}
