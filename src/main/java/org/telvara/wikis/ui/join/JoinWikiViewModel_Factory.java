/*
 * Builds a JoinWikiViewModel for Dagger. Each get() call pulls a WikisRepository from the stored
 * provider and passes it to newInstance, which calls the constructor directly. create() is a
 * static shortcut to the constructor.
 */
package org.telvara.wikis.ui.join;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.wikis.repository.WikisRepository;

public final class JoinWikiViewModel_Factory implements Factory<JoinWikiViewModel> {
  /**
   * Kept as a provider, so the repository is resolved only when get() runs, not when the factory
   * is built.
   */
  private final Provider<WikisRepository> repositoryProvider;

  public JoinWikiViewModel_Factory(Provider<WikisRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public JoinWikiViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static JoinWikiViewModel_Factory create(Provider<WikisRepository> repositoryProvider) {
    return new JoinWikiViewModel_Factory(repositoryProvider);
  }

  public static JoinWikiViewModel newInstance(WikisRepository repository) {
    return new JoinWikiViewModel(repository);
  }
}
