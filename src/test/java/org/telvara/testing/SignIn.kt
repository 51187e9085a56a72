package org.telvara.testing

import kotlinx.coroutines.runBlocking
import org.telvara.stubs.StubServer

/** Signs [identity] in: the user and a session on the stand-in, its cookie saved in the session. */
fun ServerRule.signIn(identity: String = "alice") = runBlocking {
    stub.users[identity] = StubServer.User(identity, "$identity@example.com", identity.replaceFirstChar { it.uppercase() })
    stub.sessions["s-$identity"] = identity
    session.saveSession("s-$identity")
}
