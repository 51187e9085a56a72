package org.telvara.market.model

import org.telvara.android.model.PlaceData

data class Address(
    val name: String = "",
    val line1: String = "",
    val line2: String = "",
    val city: String = "",
    val region: String = "",
    val postcode: String = "",
    val country: String = "",
)

/** What a member keeps on their market account: a biography, where they are, business details, an address. */
data class AccountSettings(
    val biography: String = "",
    val location: PlaceData? = null,
    val business: Boolean = false,
    val company: String = "",
    val vat: String = "",
    val address: Address = Address(),
)
