/*
 * One snackbar message: a string resource id and its format arguments.
 */
package org.telvara.wikis.ui.redirects

data class RedirectsSnackbar(
    val messageRes: Int,
    val args: List<Any> = emptyList(),
)
