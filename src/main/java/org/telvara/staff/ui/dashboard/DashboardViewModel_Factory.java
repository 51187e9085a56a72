/*
 * Creates DashboardViewModel objects by resolving a StaffRepository and a SavedStateHandle from
 * their providers on each get() call and handing both to newInstance. create() and newInstance let
 * callers build the factory, or the view model itself, without going through a component.
 */
package org.telvara.staff.ui.dashboard;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.staff.repository.StaffRepository;

public final class DashboardViewModel_Factory implements Factory<DashboardViewModel> {
  private final Provider<StaffRepository> repositoryProvider;

  private final Provider<SavedStateHandle> handleProvider;

  public DashboardViewModel_Factory(Provider<StaffRepository> repositoryProvider,
      Provider<SavedStateHandle> handleProvider) {
    this.repositoryProvider = repositoryProvider;
    this.handleProvider = handleProvider;
  }

  @Override
  public DashboardViewModel get() {
    // Arguments are fetched left to right, the repository before the handle, matching the
    // constructor's parameter order.
    return newInstance(repositoryProvider.get(), handleProvider.get());
  }

  public static DashboardViewModel_Factory create(Provider<StaffRepository> repositoryProvider,
      Provider<SavedStateHandle> handleProvider) {
    return new DashboardViewModel_Factory(repositoryProvider, handleProvider);
  }

  public static DashboardViewModel newInstance(StaffRepository repository,
      SavedStateHandle handle) {
    return new DashboardViewModel(repository, handle);
  }
}
