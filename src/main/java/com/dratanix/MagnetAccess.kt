package com.dratanix

import android.content.Context
import android.util.Log
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import unnamed.AccessStatus
import unnamed.ApiException
import unnamed.ConnectInfo
import unnamed.DnsState
import unnamed.Node
import unnamed.NodeCatalog
import unnamed.Plan
import unnamed.SkuItem
import unnamed.UserInfo
import kotlin.coroutines.resumeWithException

/**
 * The app's bridge to its native core and, through it, to the provider's backend. Every request
 * takes a deadline handle from the core; cancelling the coroutine cancels that deadline, and a
 * request the core drops (deadline passed or cancelled) ends with code -125.
 */
class MagnetAccess {
    companion object {
        /** The user asked to connect and the backend has not answered yet. */
        @JvmField
        var authorizing: Boolean = false

        /** How long the core keeps a request alive. */
        @JvmField
        var deadlineMillis: Long = 15_000

        /** The node chosen in the selector; Home follows it. */
        val selectedNode = MutableStateFlow<Node?>(null)

        private var nodes: List<Node> = emptyList()
        private var appContext: Context? = null

        private val loaded: Boolean by lazy {
            try {
                System.loadLibrary("dratanix")
                true
            } catch (e: UnsatisfiedLinkError) {
                Log.e("magnet", "core not loaded: $e")
                false
            }
        }

        // Implemented in the native library: the deadline table of pending requests.
        private external fun ntDeadline(millis: Long): Long
        private external fun ntSettle(handle: Long): Boolean
        private external fun ntCancelDeadline(handle: Long)

        /** Keeps the application context and loads the core. */
        fun load(context: Context): Boolean {
            appContext = context.applicationContext
            return isReady()
        }

        fun isReady(): Boolean = loaded

        fun onScreenStateChanged(on: Boolean) = Backend.record("screen", on)

        fun onBatteryChanged(
            present: Boolean, level: Int, scale: Int, plugged: Int, status: Int, health: Int,
            temperature: Int, voltage: Int, technology: String?
        ) = Backend.record(
            "battery", present, level, scale, plugged, status, health, temperature, voltage, technology
        )

        fun onLocaleChanged(languageTags: String) = Backend.record("locale", languageTags)

        fun onLifecycleEvent(event: Lifecycle.Event) = Backend.record("lifecycle", event.name)

        fun sendRpc(json: String) = Backend.record("rpc", json)

        fun cancelDeadline(handle: Long) = ntCancelDeadline(handle)

        private suspend fun <T> request(onCancel: (Long) -> Function1<*, *>, work: () -> T): T =
            suspendCancellableCoroutine { cont ->
                val handle = ntDeadline(deadlineMillis)
                @Suppress("UNCHECKED_CAST")
                cont.invokeOnCancellation(onCancel(handle) as (Throwable?) -> Unit)
                Backend.transport {
                    // A request reaches the backend only while its deadline is alive.
                    if (ntSettle(handle)) cont.resumeWith(runCatching(work))
                    else cont.resumeWithException(ApiException(-125, "request dropped", ""))
                }
            }

        suspend fun fetchConnectInfo(nodeId: Long): ConnectInfo = request(::ConnectCancelCallback) {
            try {
                Backend.connect(nodeId, BuildConfig.VERSION_CODE)
            } catch (e: ApiException) {
                // The backend no longer knows the node, so it is no longer the selection.
                if (e.code == 404) selectedNode.value = null
                throw e
            }
        }

        suspend fun addVideoTime(amount: Int) = request(::ExpiryCancelCallback) { Backend.addVideoTime(amount) }

        suspend fun fetchAccessStatus(): AccessStatus? = request(::StatusCancelCallback) { Backend.accessStatus() }

        suspend fun fetchUserInfo(): UserInfo = request(::UserInfoCancelCallback) { Backend.userInfo() }

        suspend fun fetchPlan(): Plan = request(::RenewCancelCallback) { Backend.plan() }

        /** Asks for a one-time code by e-mail; returns the code's length. */
        suspend fun requestEmailOtp(email: String): Int = request(::SessionCancelCallback) { Backend.requestOtp(email) }

        suspend fun authWithEmail(code: String): Any? = request(::SessionCancelCallback) { Backend.authWithEmail(code) }

        suspend fun signInWithGoogle(idToken: String): Any? =
            request(::SessionCancelCallback) { Backend.signInWithGoogle(idToken) }

        suspend fun logout() = request(::SessionCancelCallback) { Backend.logout() }

        suspend fun migrateIap(): Any? = request(::RestoreCancelCallback) { Backend.migratePurchase() }

        suspend fun fetchNodes(): NodeCatalog = request(::ServerCancelCallback) { Backend.nodes() }.also {
            nodes = it.nodes
        }

        fun selectNode(id: Long) {
            selectedNode.value = nodes.firstOrNull { it.id == id }
        }

        suspend fun fetchSkus(): List<SkuItem> = request(::BillingCancelCallback) { Backend.products() }

        /** Verifies the purchase named in a deep link; true while the payment is still pending. */
        suspend fun verifyIap(uri: String, referrer: String): Boolean =
            request(::BillingCancelCallback) { Backend.verifyPurchase(uri, referrer) }

        suspend fun redeem(uri: String, referrer: String): Any? =
            request(::BillingCancelCallback) { Backend.redeem(uri, referrer) }

        suspend fun fetchInviteMessage(): String? = request(::SyncCancelCallback) { Backend.inviteMessage() }

        suspend fun sendFeedback(topic: String, message: String): Any? =
            request(::SyncCancelCallback) { Backend.feedback(topic, message) }

        suspend fun fetchDnsConfig(): DnsState = request(::ServerCancelCallback) { Backend.dnsConfig() }

        suspend fun submitDnsConfig(state: DnsState): Any? =
            request(::ServerCancelCallback) { Backend.setDnsConfig(state) }

        suspend fun updateAvailable(): Boolean =
            request(::PollCancelCallback) { Backend.updateAvailable(BuildConfig.VERSION_CODE) }

        /** Bytes held in the app's cache folder, or -1 when it can't be read. */
        fun cacheSize(): Long =
            appContext?.cacheDir?.walkBottomUp()?.filter { it.isFile }?.sumOf { it.length() } ?: -1

        fun clearCache() {
            appContext?.cacheDir?.listFiles()?.forEach { it.deleteRecursively() }
        }
    }
}
