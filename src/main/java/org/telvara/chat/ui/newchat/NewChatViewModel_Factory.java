/*
 * Builds NewChatViewModel instances for Dagger: get() pulls a SavedStateHandle and a
 * ChatRepository from the stored providers and hands them to newInstance, which calls the
 * constructor with the handle first.
 */
package org.telvara.chat.ui.newchat;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.chat.repository.ChatRepository;

public final class NewChatViewModel_Factory implements Factory<NewChatViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<ChatRepository> repositoryProvider;

  public NewChatViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ChatRepository> repositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public NewChatViewModel get() {
    // Each call asks both providers again and returns a new view model, so the handle and
    // repository it gets depend on what those providers supply at that moment.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get());
  }

  public static NewChatViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ChatRepository> repositoryProvider) {
    return new NewChatViewModel_Factory(savedStateHandleProvider, repositoryProvider);
  }

  public static NewChatViewModel newInstance(SavedStateHandle savedStateHandle,
      ChatRepository repository) {
    return new NewChatViewModel(savedStateHandle, repository);
  }
}
