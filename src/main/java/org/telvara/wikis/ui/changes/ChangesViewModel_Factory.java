/*
 * Builds ChangesViewModel instances from providers of saved state, the wiki repository and the
 * session manager. get() resolves the three providers and passes the values to newInstance, which
 * calls the constructor. The factory stores only the providers, so each get() produces its own
 * view model with freshly resolved inputs.
 */
package org.telvara.wikis.ui.changes;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.android.auth.SessionManager;
import org.telvara.wikis.repository.WikisRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ChangesViewModel_Factory implements Factory<ChangesViewModel> {
  // Keeping the provider defers reading saved state until a view model is actually requested.
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<WikisRepository> repositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public ChangesViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<WikisRepository> repositoryProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public ChangesViewModel get() {
    // The providers are queried left to right in the constructor's parameter order. Their types
    // are all different, so reordering them would be a compile error rather than a silent mix-up.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get(), sessionManagerProvider.get());
  }

  public static ChangesViewModel_Factory create(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<WikisRepository> repositoryProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new ChangesViewModel_Factory(savedStateHandleProvider, repositoryProvider, sessionManagerProvider);
  }

  public static ChangesViewModel newInstance(SavedStateHandle savedStateHandle,
      WikisRepository repository, SessionManager sessionManager) {
    // The arguments are passed straight to the constructor without null checks, unlike the
    // module-backed factories in the di package.
    return new ChangesViewModel(savedStateHandle, repository, sessionManager);
  }
}
