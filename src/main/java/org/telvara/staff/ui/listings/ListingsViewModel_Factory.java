/*
 * Produces ListingsViewModel instances from three dependencies: a StaffRepository, a
 * StaffEventsBus and a SavedStateHandle. Providers are stored by the constructor, and get() pulls
 * one value from each on every call before delegating to newInstance, which calls the view model
 * constructor directly.
 */
package org.telvara.staff.ui.listings;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.staff.repository.StaffRepository;
import org.telvara.staff.ws.StaffEventsBus;

public final class ListingsViewModel_Factory implements Factory<ListingsViewModel> {
  private final Provider<StaffRepository> repositoryProvider;

  private final Provider<StaffEventsBus> eventsBusProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  /**
   * Each provider is kept as given; nothing is resolved until get() runs.
   */
  public ListingsViewModel_Factory(Provider<StaffRepository> repositoryProvider,
      Provider<StaffEventsBus> eventsBusProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.repositoryProvider = repositoryProvider;
    this.eventsBusProvider = eventsBusProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public ListingsViewModel get() {
    // The repository is fetched first, then the bus, then the handle, following Java's
    // left-to-right argument evaluation.
    return newInstance(repositoryProvider.get(), eventsBusProvider.get(), savedStateHandleProvider.get());
  }

  public static ListingsViewModel_Factory create(Provider<StaffRepository> repositoryProvider,
      Provider<StaffEventsBus> eventsBusProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new ListingsViewModel_Factory(repositoryProvider, eventsBusProvider, savedStateHandleProvider);
  }

  public static ListingsViewModel newInstance(StaffRepository repository, StaffEventsBus eventsBus,
      SavedStateHandle savedStateHandle) {
    return new ListingsViewModel(repository, eventsBus, savedStateHandle);
  }
}
