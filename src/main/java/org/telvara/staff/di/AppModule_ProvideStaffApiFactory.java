/*
 * Exposes AppModule.provideStaffApi as a Dagger Factory<StaffApi>. get() takes a Retrofit from the
 * stored provider and hands it to the module's INSTANCE object.
 */
package org.telvara.staff.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.telvara.staff.api.StaffApi;

import retrofit2.Retrofit;

public final class AppModule_ProvideStaffApiFactory implements Factory<StaffApi> {
  private final Provider<Retrofit> retrofitProvider;

  public AppModule_ProvideStaffApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public StaffApi get() {
    return provideStaffApi(retrofitProvider.get());
  }

  public static AppModule_ProvideStaffApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new AppModule_ProvideStaffApiFactory(retrofitProvider);
  }

  public static StaffApi provideStaffApi(Retrofit retrofit) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // a null StaffApi is never handed back from here.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideStaffApi(retrofit));
  }
}
