/*
 * Builds ReviewsViewModel instances for injection from providers of a staff repository, a session
 * manager and a saved-state handle. create() just stores the providers; get() resolves each at
 * call time and hands the values to newInstance, so each get() produces a new view model.
 */
package org.telvara.staff.ui.reviews;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.android.auth.SessionManager;
import org.telvara.staff.repository.StaffRepository;

public final class ReviewsViewModel_Factory implements Factory<ReviewsViewModel> {
  /**
   * Providers are kept unresolved, so a dependency is only fetched when get() is called.
   */
  private final Provider<StaffRepository> repoProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public ReviewsViewModel_Factory(Provider<StaffRepository> repoProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.repoProvider = repoProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public ReviewsViewModel get() {
    // Arguments resolve left to right: repository, then session manager, then saved-state handle.
    return newInstance(repoProvider.get(), sessionManagerProvider.get(), savedStateHandleProvider.get());
  }

  public static ReviewsViewModel_Factory create(Provider<StaffRepository> repoProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new ReviewsViewModel_Factory(repoProvider, sessionManagerProvider, savedStateHandleProvider);
  }

  public static ReviewsViewModel newInstance(StaffRepository repo, SessionManager sessionManager,
      SavedStateHandle savedStateHandle) {
    // Static, so callers already holding all three dependencies can build the view model without a
    // factory instance.
    return new ReviewsViewModel(repo, sessionManager, savedStateHandle);
  }
}
