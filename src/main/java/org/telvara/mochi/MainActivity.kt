package org.telvara.mochi

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.compose.rememberViewModelStoreOwner
import coil3.ImageLoader
import coil3.compose.setSingletonImageLoaderFactory
import coil3.network.okhttp.OkHttpNetworkFetcherFactory
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import org.telvara.chess.navigation.ChessApp
import org.telvara.crm.ui.router.CrmApp
import org.telvara.feeds.ui.router.FeedsApp
import org.telvara.forums.ui.router.ForumsApp
import org.telvara.go.navigation.GoApp
import org.telvara.market.navigation.MarketNavHost
import org.telvara.projects.ui.router.ProjectsApp
import org.telvara.settings.ui.router.SettingsApp
import org.telvara.staff.ui.StaffApp
import org.telvara.wikis.navigation.WikisApp
import org.telvara.android.auth.SessionManager
import org.telvara.android.i18n.Format
import org.telvara.android.i18n.LanguageRepository
import org.telvara.android.i18n.LocalFormat
import org.telvara.android.i18n.PreferencesManager
import org.telvara.android.notifications.NotificationsRepository
import org.telvara.android.push.PushService
import org.telvara.android.ui.AppBootstrapViewModel
import org.telvara.android.ui.AppGate
import org.telvara.android.ui.AuthStage
import org.telvara.android.ui.auth.AuthScreen
import org.telvara.android.ui.components.LastViewedStore
import org.telvara.android.ui.theme.MochiTheme
import org.telvara.chat.ui.router.ChatApp
import org.telvara.people.ui.router.PeopleApp
import org.telvara.settings.ui.notifications.NotificationsScreen
import org.telvara.words.ui.router.WordsApp
import javax.inject.Inject

/**
 * The one activity of every app: the core's gate (sign-in, account choice, reactivation), then the
 * app its launcher entry, the `app` extra or a deep link names.
 */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {
    @Inject lateinit var sessionManager: SessionManager

    @Inject lateinit var preferencesManager: PreferencesManager

    @Inject lateinit var okHttpClient: OkHttpClient

    @Inject lateinit var notificationsRepository: NotificationsRepository

    /** The app on screen, and the entity a deep link opens it at (a friend for chat). */
    private var destination by mutableStateOf(Destination(DEFAULT_APP))
    private var showNotifications by mutableStateOf(false)

    /** The epoch this activity was last recreated for, so a locale change recreates it once. */
    private var recreatedFor = -1L

    override fun attachBaseContext(newBase: Context) = super.attachBaseContext(LanguageRepository.wrap(newBase))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        recreatedFor = savedInstanceState?.getLong(RECREATED_FOR, -1L) ?: -1L
        destination = savedInstanceState?.getString(APP)?.let { Destination(it) } ?: destination
        if (savedInstanceState == null) open(intent)
        setContent {
            setSingletonImageLoaderFactory { context ->
                ImageLoader.Builder(context).components { add(OkHttpNetworkFetcherFactory(callFactory = { okHttpClient })) }.build()
            }
            val format by preferencesManager.format.collectAsState()
            MochiTheme(sessionManager) {
                // Dates and numbers in the activity's language.
                CompositionLocalProvider(LocalFormat provides Format(this@MainActivity, format.preferences)) {
                    val gate: AppBootstrapViewModel = hiltViewModel()
                    AppGate(
                        viewModel = gate,
                        onRecreateForLocale = {
                            val epoch = (gate.stage.value as? AuthStage.Ready)?.epoch ?: -1L
                            if (epoch != recreatedFor) {
                                recreatedFor = epoch
                                recreate()
                            }
                        },
                        // Its own store, cleared when sign-in ends, so each sign-in starts afresh.
                        login = { AuthScreen(hiltViewModel(rememberViewModelStoreOwner())) },
                    ) {
                        LaunchedEffect(Unit) {
                            ContextCompat.startForegroundService(this@MainActivity, Intent(this@MainActivity, PushService::class.java))
                        }
                        // Notifications show over the app, which keeps its place (hidden from the semantics tree) beneath.
                        Box(if (showNotifications) Modifier.clearAndSetSemantics {} else Modifier) {
                            key(destination) {
                                AppContent(destination, onOpenNotifications = { showNotifications = true }, onLogout = gate::signOut, onOpenLink = ::openLink)
                            }
                        }
                        if (showNotifications) {
                            BackHandler { showNotifications = false }
                            NotificationsScreen(onBack = { showNotifications = false }, onOpen = ::openLink)
                        }
                    }
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        open(intent)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong(RECREATED_FOR, recreatedFor)
        outState.putString(APP, destination.app)
    }

    /** Routes a launch: an OAuth return to the session, else the app (and entity) it names. */
    private fun open(intent: Intent) {
        val uri = intent.data
        if (uri?.scheme == SCHEME && uri.host == "oauth") {
            lifecycleScope.launch { sessionManager.handleOAuthDeepLink(uri) }
            return
        }
        val app = when {
            uri?.scheme == SCHEME && uri.host == "chat" -> "chat"
            else -> intent.getStringExtra(APP) ?: intent.component?.className?.substringAfter(LAUNCHER, "")?.ifEmpty { null }
        } ?: return
        val target = when {
            app == "chat" -> uri?.takeIf { it.host == "chat" && it.path == "/with" }?.getQueryParameter("friend")
            // A project shortcut, mochi:/<projectId>: the projects router opens the last viewed project.
            app == "projects" && uri?.scheme == SCHEME && uri.host == null -> uri.path?.trim('/')?.ifEmpty { null }
            else -> null
        }
        if (app == "projects" && target != null) LastViewedStore.set(this, "projects", target)
        showNotifications = false
        destination = Destination(app, target)
    }

    /** A notification's link: a full URL or deep link is viewed; a path opens the app it starts with. */
    private fun openLink(link: String) {
        showNotifications = false
        val uri = Uri.parse(link)
        if (uri.scheme != null) {
            startActivity(Intent(Intent.ACTION_VIEW, uri).setPackage(packageName.takeIf { uri.scheme == SCHEME }))
        } else {
            uri.pathSegments.firstOrNull()?.let { destination = Destination(it) }
        }
    }

    private companion object {
        const val DEFAULT_APP = "chat"
        const val SCHEME = "mochi"
        const val APP = "app"
        const val LAUNCHER = "org.telvara.mochi.launcher."
        const val RECREATED_FOR = "recreated_for"
    }
}

/** Which app, and for a deep link the entity; a new one starts the app's navigation afresh. */
private data class Destination(val app: String, private val target: String? = null) {
    private var taken = false

    /** A deep link to an entity is a new destination each time it's opened, even to the same one. */
    override fun equals(other: Any?): Boolean =
        this === other || (other is Destination && target == null && other.target == null && app == other.app)

    /** The entity, the first time only: an app started again (another account) doesn't open it again. */
    fun take(): String? = target.takeUnless { taken }.also { taken = true }
}

/**
 * Each app's navigation composable, one branch per app (chess, crm, feeds, forums, go, market,
 * projects, settings, staff, wikis); an unknown app opens chat.
 */
@Composable
private fun AppContent(
    destination: Destination,
    onOpenNotifications: () -> Unit,
    onLogout: () -> Unit,
    onOpenLink: (String) -> Unit,
) {
    val target = remember { destination.take() }
    when (destination.app) {
        "chess" -> ChessApp(onOpenNotifications)
        "go" -> GoApp(onOpenNotifications)
        "words" -> WordsApp(onOpenNotifications, onLogout)
        "crm" -> CrmApp(onOpenNotifications, onLogout)
        "projects" -> ProjectsApp(onOpenNotifications, onLogout)
        "feeds" -> FeedsApp(onOpenNotifications, onLogout)
        "forums" -> ForumsApp(onLogout)
        "people" -> PeopleApp(onOpenNotifications, onLogout)
        "market" -> MarketNavHost()
        "staff" -> StaffApp()
        "settings" -> SettingsApp(onOpenLink, onLogout)
        "wikis" -> WikisApp()
        else -> ChatApp(onOpenNotifications, onLogout, friend = target)
    }
}
