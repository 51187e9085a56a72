package org.telvara.people.ui.invitations

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Function reference that forwards search input to [InvitationsViewModel.setSearchQuery].
 */
private class SearchQueryReference(private val viewModel: InvitationsViewModel) :
    FunctionReferenceImpl(1, viewModel, InvitationsViewModel::class.java, "setSearchQuery", "setSearchQuery(Ljava/lang/String;)V", 0), (String) -> Unit {
    override fun invoke(query: String) {
        viewModel.setSearchQuery(query)
    }
}
