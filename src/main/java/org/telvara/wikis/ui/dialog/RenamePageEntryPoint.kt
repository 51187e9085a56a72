package org.telvara.wikis.ui.dialog

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import org.telvara.android.auth.SessionManager
import org.telvara.wikis.repository.WikisRepository

/** For composables with no view model of their own: the rename dialog and the wiki scope. */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface RenamePageEntryPoint {
    fun wikisRepository(): WikisRepository

    fun sessionManager(): SessionManager
}
