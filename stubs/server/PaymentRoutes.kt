// Stand-in for the outside payment provider (its hosted checkout, subscription billing and seller
// onboarding), which can't be had here: each payment or onboarding is a session with a plain page
// on this server. Nothing is ever paid or connected by visiting it; only a test's own call
// (`pay`, `connect`) marks a session paid or a seller connected.
package org.telvara.stubs

import mockwebserver3.MockResponse
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap

class PaymentStore {
    /** What a session pays for ("order", "subscription") or sets up ("onboarding"), and for whom. */
    class Session(val id: String, val kind: String, val ref: String, val amount: Long, val currency: String) {
        @Volatile var paid = false
    }

    val sessions = ConcurrentHashMap<String, Session>()

    /** Sellers whose provider account can take charges and make payouts, by identity. */
    val connected: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** Refunded minor units by session: a refund is recorded, no money moves. */
    val refunds = ConcurrentHashMap<String, Long>()

    /** The platform's provider keys as its admin set them ("stripePublishable"...); nothing checks them. */
    val keys = ConcurrentHashMap<String, String>()
}

private val paymentStores = Collections.synchronizedMap(WeakHashMap<StubServer, PaymentStore>())

val StubServer.payments: PaymentStore get() = paymentStores.getOrPut(this) { PaymentStore() }

/** Opens a session and gives the address of its page. */
fun StubServer.paymentSession(kind: String, ref: String, amount: Long, currency: String): String {
    val session = PaymentStore.Session(newId("ps"), kind, ref, amount, currency)
    payments.sessions[session.id] = session
    return "$url/pay/${session.id}"
}

fun StubServer.installPayments() {
    route("GET", "/pay/([^/]+)") { call ->
        val session = payments.sessions[call.groups[0]] ?: throw StubServer.HttpError(404, "No such payment")
        MockResponse.Builder().addHeader("Content-Type", "text/html")
            .body("<html><body><h1>Payment stand-in</h1><p>${session.kind} ${session.ref}: ${session.amount} ${session.currency}, ${if (session.paid) "paid" else "unpaid"}</p></body></html>")
            .build()
    }
}
