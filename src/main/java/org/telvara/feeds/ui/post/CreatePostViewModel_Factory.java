/*
 * Builds a CreatePostViewModel from three providers: the saved state handle, the feeds repository
 * and the Application. The factory only stores the providers. Each get() call fetches one value
 * from every provider and constructs a new view model. create() and newInstance() are static entry
 * points that start from providers or from values already resolved.
 */
package org.telvara.feeds.ui.post;

import android.app.Application;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.feeds.repository.FeedsRepository;

public final class CreatePostViewModel_Factory implements Factory<CreatePostViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<FeedsRepository> repositoryProvider;

  private final Provider<Application> applicationProvider;

  public CreatePostViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<FeedsRepository> repositoryProvider, Provider<Application> applicationProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public CreatePostViewModel get() {
    // Each provider is called once per get(), in the order the view model constructor takes its
    // arguments.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get(), applicationProvider.get());
  }

  public static CreatePostViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<FeedsRepository> repositoryProvider, Provider<Application> applicationProvider) {
    return new CreatePostViewModel_Factory(savedStateHandleProvider, repositoryProvider, applicationProvider);
  }

  /**
   * get() also goes through this method, so both paths build the view model the same way.
   */
  public static CreatePostViewModel newInstance(SavedStateHandle savedStateHandle,
      FeedsRepository repository, Application app) {
    return new CreatePostViewModel(savedStateHandle, repository, app);
  }
}
