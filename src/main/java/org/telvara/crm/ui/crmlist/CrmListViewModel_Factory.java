/*
 * Builds a CrmListViewModel from a CrmsRepository provider. get takes a repository from the
 * provider on each call and passes it to newInstance, which calls the constructor. create only
 * wraps the provider, so nothing is taken from it until get runs.
 */
package org.telvara.crm.ui.crmlist;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.crm.repository.CrmsRepository;

public final class CrmListViewModel_Factory implements Factory<CrmListViewModel> {
  private final Provider<CrmsRepository> repositoryProvider;

  public CrmListViewModel_Factory(Provider<CrmsRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public CrmListViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static CrmListViewModel_Factory create(Provider<CrmsRepository> repositoryProvider) {
    return new CrmListViewModel_Factory(repositoryProvider);
  }

  public static CrmListViewModel newInstance(CrmsRepository repository) {
    return new CrmListViewModel(repository);
  }
}
