/*
 * Implements Dagger's MembersInjector for MochiApplication by setting its single
 * StaffAccessController field. On each call, injectMembers takes a value from the stored provider
 * and hands it to the static setter, which assigns the field directly.
 */
package org.telvara.mochi;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.telvara.staff.access.StaffAccessController;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class MochiApplication_MembersInjector implements MembersInjector<MochiApplication> {
  private final Provider<StaffAccessController> staffAccessControllerProvider;

  public MochiApplication_MembersInjector(
      Provider<StaffAccessController> staffAccessControllerProvider) {
    this.staffAccessControllerProvider = staffAccessControllerProvider;
  }

  public static MembersInjector<MochiApplication> create(
      Provider<StaffAccessController> staffAccessControllerProvider) {
    return new MochiApplication_MembersInjector(staffAccessControllerProvider);
  }

  @Override
  public void injectMembers(MochiApplication instance) {
    // The provider is queried here rather than in the constructor, so each injection gets the
    // provider's result at that moment.
    injectStaffAccessController(instance, staffAccessControllerProvider.get());
  }

  // Also usable on its own; it overwrites any earlier value and stores null unchecked.
  public static void injectStaffAccessController(MochiApplication instance,
      StaffAccessController staffAccessController) {
    instance.staffAccessController = staffAccessController;
  }
}
