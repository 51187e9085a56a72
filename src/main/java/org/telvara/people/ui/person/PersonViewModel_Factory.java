/*
 * Builds PersonViewModel instances from three injected providers: the saved-state handle, the
 * people repository and the session manager. create only stores the providers without calling
 * them, get pulls one value from each and passes them to newInstance, and newInstance is the one
 * place that calls the constructor, so a change to the constructor's parameters must be mirrored
 * there.
 */
package org.telvara.people.ui.person;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.android.auth.SessionManager;
import org.telvara.people.repository.PeopleRepository;

public final class PersonViewModel_Factory implements Factory<PersonViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<PeopleRepository> repositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public PersonViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<PeopleRepository> repositoryProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public PersonViewModel get() {
    // Each call asks every provider once, in constructor argument order, and returns a new view
    // model; nothing is cached here.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get(), sessionManagerProvider.get());
  }

  public static PersonViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<PeopleRepository> repositoryProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new PersonViewModel_Factory(savedStateHandleProvider, repositoryProvider, sessionManagerProvider);
  }

  public static PersonViewModel newInstance(SavedStateHandle savedStateHandle,
      PeopleRepository repository, SessionManager sessionManager) {
    return new PersonViewModel(savedStateHandle, repository, sessionManager);
  }
}
