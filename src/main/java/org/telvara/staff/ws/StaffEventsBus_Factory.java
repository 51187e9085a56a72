/*
 * Supplies StaffEventsBus through one shared, stateless factory: create() returns the held
 * instance, while get() and newInstance() build a new bus on each call.
 */
package org.telvara.staff.ws;

import dagger.internal.Factory;

public final class StaffEventsBus_Factory implements Factory<StaffEventsBus> {
  @Override
  public StaffEventsBus get() {
    return newInstance();
  }

  public static StaffEventsBus_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static StaffEventsBus newInstance() {
    return new StaffEventsBus();
  }

  private static final class InstanceHolder {
    private static final StaffEventsBus_Factory INSTANCE = new StaffEventsBus_Factory();
  }
}
