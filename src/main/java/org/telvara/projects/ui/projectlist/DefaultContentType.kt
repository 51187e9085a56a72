package org.telvara.projects.ui.projectlist

/** Content type used when none is given: every item maps to null. */
internal object DefaultContentType : Function1<Any?, Nothing?> {
    /**
     * Returning null gives every item the same content type.
     */
    override fun invoke(item: Any?) = null
}
