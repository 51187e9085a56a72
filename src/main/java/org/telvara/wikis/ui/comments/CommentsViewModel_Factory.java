/*
 * Builds CommentsViewModel instances from providers of saved state, the wiki repository and the
 * session manager. get() resolves each provider and hands the values to newInstance, which calls
 * the constructor. Since only providers are kept, every get() creates a distinct view model.
 */
package org.telvara.wikis.ui.comments;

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
public final class CommentsViewModel_Factory implements Factory<CommentsViewModel> {
  // Held as a provider so that saved state is obtained per view model rather than when the factory
  // is built.
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<WikisRepository> repositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public CommentsViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<WikisRepository> repositoryProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public CommentsViewModel get() {
    // The order of provider calls follows the constructor: saved state, then repository, then
    // session manager. The distinct types mean the compiler rejects any mismatch.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get(), sessionManagerProvider.get());
  }

  public static CommentsViewModel_Factory create(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<WikisRepository> repositoryProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new CommentsViewModel_Factory(savedStateHandleProvider, repositoryProvider, sessionManagerProvider);
  }

  public static CommentsViewModel newInstance(SavedStateHandle savedStateHandle,
      WikisRepository repository, SessionManager sessionManager) {
    // Arguments reach the constructor unchanged, with no null checks made here.
    return new CommentsViewModel(savedStateHandle, repository, sessionManager);
  }
}
