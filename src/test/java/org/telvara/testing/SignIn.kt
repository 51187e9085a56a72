package org.telvara.testing

import android.content.Intent
import androidx.test.core.app.ActivityScenario
import coil3.SingletonImageLoader
import kotlinx.coroutines.runBlocking
import org.telvara.mochi.MainActivity
import org.telvara.stubs.StubServer

/** Signs [identity] in: the user and a session on the stand-in, its cookie saved in the session. */
fun ServerRule.signIn(identity: String = "alice") = runBlocking {
    stub.users[identity] = StubServer.User(identity, "$identity@example.com", identity.replaceFirstChar { it.uppercase() })
    stub.sessions["s-$identity"] = identity
    session.saveSession("s-$identity")
}

/** Opens [app] as the device does (MainActivity: the app's own navigation, view models from Hilt) for signed-in [identity]. */
fun ServerRule.openApp(app: String, identity: String): ActivityScenario<MainActivity> {
    runBlocking { session.setBoundAccount(identity, stub.url) }
    // Coil's loader outlives a test in the sandbox; the launch starts as a fresh process would.
    SingletonImageLoader.reset()
    return ActivityScenario.launch(Intent(context, MainActivity::class.java).putExtra("app", app))
}
