/*
 * Hands Dagger the Gson built by ApiClient.INSTANCE.provideGson, and throws if that returns null.
 */
package org.telvara.android.api;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApiClient_ProvideGsonFactory implements Factory<Gson> {
  @Override
  public Gson get() {
    return provideGson();
  }

  public static ApiClient_ProvideGsonFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Gson provideGson() {
    return Preconditions.checkNotNullFromProvides(ApiClient.INSTANCE.provideGson());
  }

  /**
   * The single stateless factory is created when create first loads this holder class.
   */
  private static final class InstanceHolder {
    private static final ApiClient_ProvideGsonFactory INSTANCE = new ApiClient_ProvideGsonFactory();
  }
}
