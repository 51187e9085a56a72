/*
 * Callable that passes the wrapped revision's version number to onRevert when invoked.
 */
package org.telvara.wikis.ui.history

import org.telvara.wikis.model.Revision

internal class RevertRevisionAction(
    private val onRevert: (Int) -> Unit,
    private val revision: Revision,
) : () -> Unit {
    override fun invoke() {
        onRevert(revision.version)
    }
}
