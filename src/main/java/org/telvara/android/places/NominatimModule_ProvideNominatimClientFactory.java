/*
 * Exposes the OkHttpClient from NominatimModule's provideNominatimClient as a Dagger Factory. The
 * graph can use get() or call the static provideNominatimClient directly, and one shared factory
 * instance serves every create() call.
 */
package org.telvara.android.places;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class NominatimModule_ProvideNominatimClientFactory implements Factory<OkHttpClient> {
  @Override
  public OkHttpClient get() {
    // get() does not cache; each call goes back to the module method.
    return provideNominatimClient();
  }

  public static NominatimModule_ProvideNominatimClientFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static OkHttpClient provideNominatimClient() {
    // checkNotNullFromProvides throws if the module method returns null, so a null client fails
    // here rather than at its first use.
    return Preconditions.checkNotNullFromProvides(NominatimModule.INSTANCE.provideNominatimClient());
  }

  /**
   * The holder class delays building the shared factory until create() first reads INSTANCE, and
   * JVM class initialization runs that setup once.
   */
  private static final class InstanceHolder {
    private static final NominatimModule_ProvideNominatimClientFactory INSTANCE = new NominatimModule_ProvideNominatimClientFactory();
  }
}
