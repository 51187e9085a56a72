/*
 * Supplies AuditTimelineHostViewModel objects built from a StaffRepository. create stores the
 * repository provider, and each get call resolves it and builds a new view model through
 * newInstance.
 */
package org.telvara.staff.ui.components;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.staff.repository.StaffRepository;

public final class AuditTimelineHostViewModel_Factory implements Factory<AuditTimelineHostViewModel> {
  private final Provider<StaffRepository> repositoryProvider;

  public AuditTimelineHostViewModel_Factory(Provider<StaffRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AuditTimelineHostViewModel get() {
    // Resolving the provider here rather than in the constructor leaves sharing of the repository
    // to its own binding.
    return newInstance(repositoryProvider.get());
  }

  public static AuditTimelineHostViewModel_Factory create(
      Provider<StaffRepository> repositoryProvider) {
    return new AuditTimelineHostViewModel_Factory(repositoryProvider);
  }

  /**
   * Static constructor path for callers that already have the repository and need no provider.
   */
  public static AuditTimelineHostViewModel newInstance(StaffRepository repository) {
    return new AuditTimelineHostViewModel(repository);
  }
}
