/*
 * Builds a ForumsRepository from a ForumsApi taken from apiProvider. Each get() resolves the
 * provider again and constructs a new repository, so sharing one repository instance has to come
 * from scoping outside this factory.
 */
package org.telvara.forums.repository;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.forums.api.ForumsApi;

public final class ForumsRepository_Factory implements Factory<ForumsRepository> {
  private final Provider<ForumsApi> apiProvider;

  public ForumsRepository_Factory(Provider<ForumsApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public ForumsRepository get() {
    return newInstance(apiProvider.get());
  }

  public static ForumsRepository_Factory create(Provider<ForumsApi> apiProvider) {
    return new ForumsRepository_Factory(apiProvider);
  }

  public static ForumsRepository newInstance(ForumsApi api) {
    return new ForumsRepository(api);
  }
}
