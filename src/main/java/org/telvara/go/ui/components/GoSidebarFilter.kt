package org.telvara.go.ui.components

/**
 * Filter selectable from the sidebar.
 */
enum class GoSidebarFilter { ACTIVE, COMPLETED }
