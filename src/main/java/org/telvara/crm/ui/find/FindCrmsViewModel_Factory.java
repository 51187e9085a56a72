/*
 * Builds a FindCrmsViewModel from a CrmsRepository provider. get takes a repository from the
 * provider on each call and passes it to newInstance, which calls the constructor. create only
 * wraps the provider, so nothing is taken from it until get runs.
 */
package org.telvara.crm.ui.find;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.crm.repository.CrmsRepository;

public final class FindCrmsViewModel_Factory implements Factory<FindCrmsViewModel> {
  private final Provider<CrmsRepository> repositoryProvider;

  public FindCrmsViewModel_Factory(Provider<CrmsRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public FindCrmsViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static FindCrmsViewModel_Factory create(Provider<CrmsRepository> repositoryProvider) {
    return new FindCrmsViewModel_Factory(repositoryProvider);
  }

  public static FindCrmsViewModel newInstance(CrmsRepository repository) {
    return new FindCrmsViewModel(repository);
  }
}
