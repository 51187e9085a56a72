package org.telvara.market.ui.dialog

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import org.telvara.market.repository.MarketRepository

/** For the appeal of a removed listing, sent from outside a view model. */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface AppealRemovalEntryPoint {
    fun marketRepository(): MarketRepository
}
