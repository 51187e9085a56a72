/*
 * Builds a WordsRepository from a WordsApi taken from a Provider: each get() call asks the
 * provider for the API and passes it to newInstance, which calls the repository constructor
 * directly.
 */
package org.telvara.words.repository;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.words.api.WordsApi;

public final class WordsRepository_Factory implements Factory<WordsRepository> {
  private final Provider<WordsApi> apiProvider;

  public WordsRepository_Factory(Provider<WordsApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public WordsRepository get() {
    return newInstance(apiProvider.get());
  }

  public static WordsRepository_Factory create(Provider<WordsApi> apiProvider) {
    return new WordsRepository_Factory(apiProvider);
  }

  public static WordsRepository newInstance(WordsApi api) {
    return new WordsRepository(api);
  }
}
