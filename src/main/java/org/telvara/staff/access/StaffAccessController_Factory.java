/*
 * Supplies StaffAccessController objects through Dagger's Factory interface from three stored
 * providers: an Android Context, the SessionManager and the StaffRepository. get() resolves all
 * three and passes them to newInstance. newInstance is public and static, so callers already
 * holding these dependencies can build a controller directly.
 */
package org.telvara.staff.access;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.android.auth.SessionManager;
import org.telvara.staff.repository.StaffRepository;

public final class StaffAccessController_Factory implements Factory<StaffAccessController> {
  private final Provider<Context> contextProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<StaffRepository> staffRepositoryProvider;

  public StaffAccessController_Factory(Provider<Context> contextProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<StaffRepository> staffRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.staffRepositoryProvider = staffRepositoryProvider;
  }

  @Override
  public StaffAccessController get() {
    // The providers are resolved in constructor order on every call: context, then session
    // manager, then repository. Each call therefore builds a new controller, though a provider may
    // itself hand back shared objects.
    return newInstance(contextProvider.get(), sessionManagerProvider.get(), staffRepositoryProvider.get());
  }

  public static StaffAccessController_Factory create(Provider<Context> contextProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<StaffRepository> staffRepositoryProvider) {
    return new StaffAccessController_Factory(contextProvider, sessionManagerProvider, staffRepositoryProvider);
  }

  public static StaffAccessController newInstance(Context context, SessionManager sessionManager,
      StaffRepository staffRepository) {
    // The argument order here must stay in step with the StaffAccessController constructor.
    return new StaffAccessController(context, sessionManager, staffRepository);
  }
}
