/*
 * Supplies a DocumentApi to the dependency graph. get() pulls a Retrofit from retrofitProvider and
 * passes it to provideDocumentApi, which calls DocumentApiModule.INSTANCE and turns a null result
 * into an exception.
 */
package org.telvara.settings.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class DocumentApiModule_ProvideDocumentApiFactory implements Factory<DocumentApi> {
  private final Provider<Retrofit> retrofitProvider;

  public DocumentApiModule_ProvideDocumentApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public DocumentApi get() {
    // The provider is queried on every call, and this factory keeps no instance of its own.
    return provideDocumentApi(retrofitProvider.get());
  }

  public static DocumentApiModule_ProvideDocumentApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new DocumentApiModule_ProvideDocumentApiFactory(retrofitProvider);
  }

  public static DocumentApi provideDocumentApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(DocumentApiModule.INSTANCE.provideDocumentApi(retrofit));
  }
}
