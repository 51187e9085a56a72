/*
 * Produces CategoriesViewModel instances from a StaffRepository held behind a provider. get
 * resolves the provider and forwards to newInstance, which calls the constructor.
 */
package org.telvara.staff.ui.categories;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.staff.repository.StaffRepository;

public final class CategoriesViewModel_Factory implements Factory<CategoriesViewModel> {
  private final Provider<StaffRepository> repoProvider;

  public CategoriesViewModel_Factory(Provider<StaffRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public CategoriesViewModel get() {
    // The repository is fetched on each call, so whether view models share it depends on the
    // repository binding.
    return newInstance(repoProvider.get());
  }

  public static CategoriesViewModel_Factory create(Provider<StaffRepository> repoProvider) {
    return new CategoriesViewModel_Factory(repoProvider);
  }

  /**
   * Lets a caller that already holds a repository build the view model without a provider.
   */
  public static CategoriesViewModel newInstance(StaffRepository repo) {
    return new CategoriesViewModel(repo);
  }
}
