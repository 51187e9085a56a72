package org.telvara.market.model

/** A message in a listing's thread; [sender] is the sender's identity. */
data class Message(
    val id: String = "",
    val thread: Long = 0,
    val sender: String? = null,
    val senderName: String = "",
    val body: String = "",
    val created: Long = 0,
)

/** A conversation between a listing's seller and one buyer; [key] names its live socket. */
data class MarketThread(
    val id: Long = 0,
    val listing: Long = 0,
    val otherName: String = "",
    val key: String = "",
    val listingTitle: String = "",
    val last: String = "",
    val updated: Long = 0,
)

data class ThreadListingPreview(val id: Long = 0, val title: String = "", val photo: Photo? = null)
