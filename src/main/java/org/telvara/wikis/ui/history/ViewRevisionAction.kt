/*
 * Callable that hands the wrapped revision's version number to onView when invoked.
 */
package org.telvara.wikis.ui.history

import org.telvara.wikis.model.Revision

internal class ViewRevisionAction(
    private val onView: (Int) -> Unit,
    private val revision: Revision,
) : () -> Unit {
    override fun invoke() {
        onView(revision.version)
    }
}
