/*
 * Creates GroupDetailViewModel instances for Dagger from a SavedStateHandle provider and a
 * PeopleRepository provider. get() resolves the handle first, then the repository, and passes both
 * to newInstance, which calls the constructor in that order. create() only captures the providers
 * and calls neither of them.
 */
package org.telvara.people.ui.groups;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.people.repository.PeopleRepository;

public final class GroupDetailViewModel_Factory implements Factory<GroupDetailViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<PeopleRepository> repositoryProvider;

  public GroupDetailViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<PeopleRepository> repositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public GroupDetailViewModel get() {
    // Both providers are consulted on each call, so every get() yields a separate view model
    // holding whatever handle the provider returns at that moment.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get());
  }

  public static GroupDetailViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<PeopleRepository> repositoryProvider) {
    return new GroupDetailViewModel_Factory(savedStateHandleProvider, repositoryProvider);
  }

  public static GroupDetailViewModel newInstance(SavedStateHandle savedStateHandle,
      PeopleRepository repository) {
    // The parameter order, handle before repository, must stay in step with the
    // GroupDetailViewModel constructor.
    return new GroupDetailViewModel(savedStateHandle, repository);
  }
}
