/*
 * Creates WikisRepository objects by fetching a WikisApi from its provider and passing it to the
 * repository's constructor. newInstance takes the API directly, and get() routes through it so
 * both paths build the repository the same way.
 */
package org.telvara.wikis.repository;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.wikis.api.WikisApi;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class WikisRepository_Factory implements Factory<WikisRepository> {
  private final Provider<WikisApi> apiProvider;

  public WikisRepository_Factory(Provider<WikisApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public WikisRepository get() {
    // Each call constructs a new repository, and this factory holds no instance between calls.
    return newInstance(apiProvider.get());
  }

  public static WikisRepository_Factory create(Provider<WikisApi> apiProvider) {
    return new WikisRepository_Factory(apiProvider);
  }

  public static WikisRepository newInstance(WikisApi api) {
    return new WikisRepository(api);
  }
}
