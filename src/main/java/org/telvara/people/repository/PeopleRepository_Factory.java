/*
 * Builds PeopleRepository objects for Dagger by taking a PeopleApi from its provider and calling
 * the repository constructor. create() wraps a provider, while newInstance() takes a ready API.
 */
package org.telvara.people.repository;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.people.api.PeopleApi;

public final class PeopleRepository_Factory implements Factory<PeopleRepository> {
  private final Provider<PeopleApi> apiProvider;

  public PeopleRepository_Factory(Provider<PeopleApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public PeopleRepository get() {
    // Each get() constructs a new repository, because this factory caches nothing.
    return newInstance(apiProvider.get());
  }

  public static PeopleRepository_Factory create(Provider<PeopleApi> apiProvider) {
    return new PeopleRepository_Factory(apiProvider);
  }

  public static PeopleRepository newInstance(PeopleApi api) {
    return new PeopleRepository(api);
  }
}
