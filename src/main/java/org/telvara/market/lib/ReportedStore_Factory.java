/*
 * Creates ReportedStore objects: get resolves a Context from contextProvider, and newInstance
 * hands it to the ReportedStore constructor.
 */
package org.telvara.market.lib;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReportedStore_Factory implements Factory<ReportedStore> {
  private final Provider<Context> contextProvider;

  public ReportedStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ReportedStore get() {
    // No instance is cached, so every get call constructs a fresh ReportedStore.
    return newInstance(contextProvider.get());
  }

  public static ReportedStore_Factory create(Provider<Context> contextProvider) {
    return new ReportedStore_Factory(contextProvider);
  }

  public static ReportedStore newInstance(Context context) {
    return new ReportedStore(context);
  }
}
