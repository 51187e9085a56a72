/*
 * Builds AttachmentsViewModel instances from three providers: saved state, the wiki repository and
 * the session manager. get() queries each provider in the constructor's argument order and
 * forwards the results to newInstance, which does the construction. Because only the providers are
 * stored, every get() yields a separate view model.
 */
package org.telvara.wikis.ui.attachments;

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
public final class AttachmentsViewModel_Factory implements Factory<AttachmentsViewModel> {
  // Providers are held instead of values, so saved state, repository and session are resolved per
  // view model, not once when the factory is created.
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<WikisRepository> repositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public AttachmentsViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<WikisRepository> repositoryProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public AttachmentsViewModel get() {
    // The order must match the view model's constructor: saved state, repository, session manager.
    // The three types differ, so a wrong order would fail to compile rather than pass the wrong
    // object.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get(), sessionManagerProvider.get());
  }

  public static AttachmentsViewModel_Factory create(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<WikisRepository> repositoryProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new AttachmentsViewModel_Factory(savedStateHandleProvider, repositoryProvider, sessionManagerProvider);
  }

  public static AttachmentsViewModel newInstance(SavedStateHandle savedStateHandle,
      WikisRepository repository, SessionManager sessionManager) {
    // No null checks are made on the arguments here; they reach the constructor as given.
    return new AttachmentsViewModel(savedStateHandle, repository, sessionManager);
  }
}
