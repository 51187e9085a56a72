package org.telvara.projects.ui.projectlist

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Acts as a bound reference to receiver's updateSearchQuery, forwarding each query unchanged.
 */
internal class SearchQueryFunction(
    receiver: ProjectListViewModel,
) : FunctionReferenceImpl(1, receiver, ProjectListViewModel::class.java, "updateSearchQuery", "updateSearchQuery(Ljava/lang/String;)V", 0),
    (String) -> Unit {
    override fun invoke(p1: String) {
        (receiver as ProjectListViewModel).updateSearchQuery(p1)
    }
}
