package org.telvara.android.ui.components

/**
 * Private, so only code in this file can refer to these states.
 */
private enum class UpdateCheckState { IDLE, CHECKING, UP_TO_DATE, NETWORK_ERROR, DOWNLOAD_FAILED }
