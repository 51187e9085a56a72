/*
 * Creates InterestsViewModel objects for Dagger by asking the stored provider for an InterestsApi
 * on every get call and handing it to the constructor through newInstance. The static create and
 * newInstance methods build the factory or the view model without an existing factory instance.
 */
package org.telvara.settings.ui.interests;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.settings.api.InterestsApi;

public final class InterestsViewModel_Factory implements Factory<InterestsViewModel> {
  private final Provider<InterestsApi> apiProvider;

  public InterestsViewModel_Factory(Provider<InterestsApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public InterestsViewModel get() {
    return newInstance(apiProvider.get());
  }

  public static InterestsViewModel_Factory create(Provider<InterestsApi> apiProvider) {
    return new InterestsViewModel_Factory(apiProvider);
  }

  public static InterestsViewModel newInstance(InterestsApi api) {
    return new InterestsViewModel(api);
  }
}
