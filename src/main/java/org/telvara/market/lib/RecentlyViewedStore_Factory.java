/*
 * Creates RecentlyViewedStore objects from an Android Context: get resolves the Context provider,
 * and newInstance passes the Context to the store's constructor.
 */
package org.telvara.market.lib;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RecentlyViewedStore_Factory implements Factory<RecentlyViewedStore> {
  private final Provider<Context> contextProvider;

  public RecentlyViewedStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public RecentlyViewedStore get() {
    // Each get call constructs a new store; sharing one instance would have to come from scoping
    // in the graph, not from this class.
    return newInstance(contextProvider.get());
  }

  public static RecentlyViewedStore_Factory create(Provider<Context> contextProvider) {
    return new RecentlyViewedStore_Factory(contextProvider);
  }

  public static RecentlyViewedStore newInstance(Context context) {
    return new RecentlyViewedStore(context);
  }
}
