/*
 * Keeps the staff launcher entry's enabled state in step with the role that StaffAccessController
 * publishes. One long-lived collector applies each role value it receives. Activity start and stop
 * events only launch refresh requests on the same scope, so any new role reaches the package
 * manager through that collector. The two paths share nothing but the controller and the scope.
 */
package org.telvara.mochi

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.pm.PackageManager
import android.os.Bundle
import dagger.hilt.android.HiltAndroidApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.telvara.staff.access.StaffAccessController
import javax.inject.Inject

/**
 * The application: Hilt's singleton component, and the staff launcher entry, enabled only while
 * the signed-in user is staff (asked again each time an activity starts or stops, e.g. after
 * signing in and going back to the launcher).
 */
@HiltAndroidApp
class MochiApplication : Hilt_MochiApplication() {
    @Inject lateinit var staffAccessController: StaffAccessController

    /**
     * SupervisorJob lets one failing refresh end without cancelling the role collector or the
     * other refreshes. Dispatchers.Default keeps the package manager calls off the main thread.
     * The scope is never cancelled, so it lasts as long as the process.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun onCreate() {
        super.onCreate()
        scope.launch {
            // A non-null role enables the entry and null disables it. DONT_KILL_APP lets the
            // change apply without ending the running process. This collect suspends for as long
            // as the flow runs, so nothing after it in this coroutine would ever run.
            staffAccessController.role.collect { role ->
                packageManager.setComponentEnabledSetting(
                    ComponentName(this@MochiApplication, STAFF_LAUNCHER),
                    if (role != null) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP,
                )
            }
        }
        // Only start and stop trigger a refresh. The other callbacks are no-ops that the interface
        // requires.
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) = refreshStaff()
            override fun onActivityStopped(activity: Activity) = refreshStaff()
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
            override fun onActivityResumed(activity: Activity) = Unit
            override fun onActivityPaused(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) = Unit
        })
    }

    private fun refreshStaff() {
        // Each call launches its own coroutine, so refreshes from quick start and stop pairs can
        // overlap.
        scope.launch { staffAccessController.refresh() }
    }

    private companion object {
        const val STAFF_LAUNCHER = "org.telvara.mochi.launcher.staff"
    }
}
