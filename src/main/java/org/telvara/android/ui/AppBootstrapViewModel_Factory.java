/*
 * Supplies AppBootstrapViewModel to Dagger by holding one provider per constructor argument. The
 * arguments are a session manager, an auth repository, a theme repository, a language repository,
 * a preferences manager and an Android Context. Nothing is resolved when the factory is built.
 * get() asks every provider for a value at call time and passes the values to newInstance in
 * constructor order. create() matches the public constructor, and newInstance can be called
 * directly when all six dependencies are already in hand.
 */
package org.telvara.android.ui;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.android.auth.AuthRepository;
import org.telvara.android.auth.SessionManager;
import org.telvara.android.i18n.LanguageRepository;
import org.telvara.android.i18n.PreferencesManager;
import org.telvara.android.ui.theme.ThemeRepository;

public final class AppBootstrapViewModel_Factory implements Factory<AppBootstrapViewModel> {
  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<ThemeRepository> themeRepositoryProvider;

  private final Provider<LanguageRepository> languageRepositoryProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  private final Provider<Context> contextProvider;

  /**
   * Only stores the providers without calling them, so a dependency that cannot be built shows up
   * only when get() runs.
   */
  public AppBootstrapViewModel_Factory(Provider<SessionManager> sessionManagerProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<ThemeRepository> themeRepositoryProvider,
      Provider<LanguageRepository> languageRepositoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider, Provider<Context> contextProvider) {
    this.sessionManagerProvider = sessionManagerProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.themeRepositoryProvider = themeRepositoryProvider;
    this.languageRepositoryProvider = languageRepositoryProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public AppBootstrapViewModel get() {
    // Every call builds a new view model and pulls values from all six providers in the listed
    // order. A provider that throws ends the call before the view model exists, and later
    // providers are not asked.
    return newInstance(sessionManagerProvider.get(), authRepositoryProvider.get(), themeRepositoryProvider.get(), languageRepositoryProvider.get(), preferencesManagerProvider.get(), contextProvider.get());
  }

  public static AppBootstrapViewModel_Factory create(
      Provider<SessionManager> sessionManagerProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<ThemeRepository> themeRepositoryProvider,
      Provider<LanguageRepository> languageRepositoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<Context> contextProvider) {
    return new AppBootstrapViewModel_Factory(sessionManagerProvider, authRepositoryProvider, themeRepositoryProvider, languageRepositoryProvider, preferencesManagerProvider, contextProvider);
  }

  /**
   * Passes its arguments straight to the constructor; no null checks are made here.
   */
  public static AppBootstrapViewModel newInstance(SessionManager sessionManager,
      AuthRepository authRepository, ThemeRepository themeRepository,
      LanguageRepository languageRepository, PreferencesManager preferencesManager,
      Context context) {
    return new AppBootstrapViewModel(sessionManager, authRepository, themeRepository, languageRepository, preferencesManager, context);
  }
}
