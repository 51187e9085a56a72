package org.telvara.people.ui.groups

import androidx.compose.material3.DrawerState

private class CloseDrawerAction(private val drawerState: DrawerState) {
  /**
   * Suspends until the drawer has finished closing, so call it from a coroutine.
   */
  suspend operator fun invoke() {
    drawerState.close()
  }
}
