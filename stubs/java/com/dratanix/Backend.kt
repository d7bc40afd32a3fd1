// Stand-in for the provider's backend (outside code); see README.
package com.dratanix

import android.net.Uri
import android.util.Log
import unnamed.AccessStatus
import unnamed.ApiException
import unnamed.ConnectInfo
import unnamed.DnsState
import unnamed.Node
import unnamed.NodeCatalog
import unnamed.Plan
import unnamed.SkuItem
import unnamed.UserInfo
import java.security.SecureRandom
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ConcurrentHashMap

/**
 * Stand-in for the provider's backend (outside code): in memory, every answer computed from the
 * request and its own state. MagnetAccess reaches it for requests; the native core stand-in
 * (stubs/c/dratanix.c) opens and closes sessions through openSession/closeSession.
 * Nodes and plans come from nodes.tsv and products.tsv beside it.
 */
object Backend {
    /** Delay of every answer; 0 answers on the caller's thread. */
    @JvmField @Volatile var latencyMillis = 0L
    /** Clients below this version are refused with 426. */
    @JvmField @Volatile var minVersionCode = 1
    /** The newest client; an older one is offered an update. */
    @JvmField @Volatile var latestVersionCode = 1
    /** Connection time a free account gets. */
    @JvmField @Volatile var freeQuotaMillis = 30 * 60_000L
    /** Wrong one-time codes accepted before requests are refused with 429. */
    @JvmField @Volatile var maxCodeAttempts = 5

    private const val MONTH = 30L * 24 * 3600_000

    /** What the app reported: on… events and RPCs, as "kind:values". */
    val events = CopyOnWriteArrayList<String>()
    /** Redeem codes the backend honours; none exist unless a test adds one. */
    val redeemCodes: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val nodes: MutableList<Node> = CopyOnWriteArrayList()
    private val products = table("/products.tsv")

    private class Account(val email: String?) {
        var premiumUntil = 0L
        var freeUsed = 0L
        var subscription = false
        val freeLeft get() = maxOf(0, freeQuotaMillis - freeUsed)
        val premium get() = premiumUntil > System.currentTimeMillis()
    }

    private class Session(val account: Account, val premium: Boolean, val start: Long, val expiresAt: Long)

    private var device = Account(null)
    private val accounts = HashMap<String, Account>()
    private var signedIn: Account? = null
    private val current get() = signedIn ?: device
    private var pendingEmail: String? = null
    private var pendingCode: String? = null
    private var attempts = 0
    private val sessions = HashMap<Long, Session>()
    private val orders = HashMap<String, Int>()
    private var nextId = 1000L
    private var dns = DnsState("automatic", emptyList())
    private val random = SecureRandom()

    init {
        reset()
    }

    /** Back to a fresh backend: settings, accounts, sessions and records. */
    @Synchronized
    fun reset() {
        latencyMillis = 0
        minVersionCode = 1
        latestVersionCode = 1
        freeQuotaMillis = 30 * 60_000L
        maxCodeAttempts = 5
        events.clear()
        redeemCodes.clear()
        nodes.clear()
        nodes += table("/nodes.tsv").map { Node(it[0].toLong(), it[1], it[2], it[3], it[4].toLong(), it[5].toLong()) }
        device = Account(null)
        accounts.clear()
        signedIn = null
        pendingEmail = null
        pendingCode = null
        attempts = 0
        sessions.clear()
        orders.clear()
        dns = DnsState("automatic", emptyList())
    }

    private fun table(name: String): List<List<String>> =
        Backend::class.java.getResourceAsStream(name)!!.bufferedReader().readLines()
            .filter { it.isNotBlank() && !it.startsWith("#") }.map { it.split('\t') }

    /** The network: answers now, or after latencyMillis on a thread of its own. */
    fun transport(answer: () -> Unit) {
        val delay = latencyMillis
        if (delay <= 0) answer() else Thread {
            Thread.sleep(delay)
            answer()
        }.start()
    }

    fun record(kind: String, vararg values: Any?) {
        events += kind + ":" + values.joinToString(",")
        Log.d("magnet", "backend got $kind ${values.joinToString(",")}")
    }

    @Synchronized
    fun connect(nodeId: Long, versionCode: Int): ConnectInfo {
        if (versionCode < minVersionCode) throw ApiException(426, "update required", "version $minVersionCode or later")
        val node = nodes.firstOrNull { it.id == nodeId } ?: throw ApiException(404, "unknown node", "")
        val account = current
        val now = System.currentTimeMillis()
        if (!account.premium) {
            if (node.flags and 1L != 0L) throw ApiException(402, "premium node", "")
            if (account.freeLeft <= 0) throw ApiException(402, "free time used up", "{\"offer\":\"video\"}")
        }
        val expiresAt = if (account.premium) account.premiumUntil else now + account.freeLeft
        val cid = nextId++
        sessions[cid] = Session(account, account.premium, now, expiresAt)
        return ConnectInfo(cid)
    }

    /** Called by the native core when it starts session cid: the tunnel config, or null. */
    @JvmStatic
    @Synchronized
    fun openSession(cid: Long, protocol: Int): String? {
        val session = sessions[cid] ?: return null
        if (session.expiresAt <= System.currentTimeMillis()) return null
        record("session", cid, protocol)
        // Only a private test range goes through the tunnel, and no DNS is set.
        return "mtu 1400\naddress 10.64.0.2/32\nroute 10.64.0.0/16\nbypass_self 1\n" +
            "expires_at ${session.expiresAt}\npremium ${if (session.premium) 1 else 0}\n"
    }

    /** Called by the native core when session cid ends; a free session's time is used up. */
    @JvmStatic
    @Synchronized
    fun closeSession(cid: Long) {
        val session = sessions.remove(cid) ?: return
        if (!session.premium) {
            val used = minOf(System.currentTimeMillis(), session.expiresAt) - session.start
            session.account.freeUsed += used
        }
    }

    fun addVideoTime(amount: Int): Unit =
        // Time is granted only for a rewarded view the ad network confirms; it has none.
        throw ApiException(403, "no rewarded view on record ($amount)", "")

    @Synchronized
    fun accessStatus() = current.let { AccessStatus(signedIn != null, it.email, it.premium, it.premiumUntil) }

    @Synchronized
    fun userInfo() = current.let {
        UserInfo(
            loaded = true, email = it.email, premium = it.premium, expiresAt = it.premiumUntil,
            pendingMigration = signedIn != null && device.premium, subscription = it.subscription,
        )
    }

    @Synchronized
    fun plan() = current.let {
        if (it.premium) Plan("premium", true, it.premiumUntil)
        else Plan("free", false, System.currentTimeMillis() + it.freeLeft)
    }

    @Synchronized
    fun requestOtp(email: String): Int {
        if (!email.contains('@')) throw ApiException(400, "invalid e-mail", "")
        val code = (0 until 6).joinToString("") { random.nextInt(10).toString() }
        pendingEmail = email
        pendingCode = code
        attempts = 0
        // The code is "mailed" by writing it to the log.
        Log.i("magnet", "one-time code for $email: $code")
        return code.length
    }

    @Synchronized
    fun authWithEmail(code: String): String {
        val email = pendingEmail ?: throw ApiException(400, "no code requested", "")
        if (attempts >= maxCodeAttempts) throw ApiException(429, "too many requests", "")
        if (code != pendingCode) {
            attempts++
            throw ApiException(400, "invalid code", "")
        }
        pendingEmail = null
        pendingCode = null
        signedIn = accounts.getOrPut(email) { Account(email) }
        return email
    }

    fun signInWithGoogle(idToken: String): Unit =
        // The stand-in can't check Google's signature on the token.
        throw ApiException(401, "ID token not accepted", "")

    @Synchronized
    fun logout() {
        signedIn = null
    }

    @Synchronized
    fun migratePurchase(): String {
        val account = signedIn ?: throw ApiException(401, "not signed in", "")
        if (!device.premium) throw ApiException(404, "no purchase to migrate", "")
        account.premiumUntil = maxOf(account.premiumUntil, device.premiumUntil)
        account.subscription = device.subscription
        device.premiumUntil = 0
        device.subscription = false
        return account.email!!
    }

    @Synchronized
    fun nodes(): NodeCatalog {
        val premium = current.premium
        val slots = if (premium) nodes.count { it.flags and 1L != 0L } else 0
        return NodeCatalog(nodes.toList(), if (premium) 2 else 0, slots)
    }

    @Synchronized
    fun products(): List<SkuItem> = products.map { (sku, months, price, currency, label) ->
        val order = "${nextId++}"
        orders[order] = months.toInt()
        SkuItem(label, currency, price.substringBefore('.'), "." + price.substringAfter('.'),
            "https://checkout.dratanix.invalid/pay?sku=$sku&order=$order")
    }

    /** true while the payment is still pending; a paid order makes the account premium. */
    @Synchronized
    fun verifyPurchase(uri: String, referrer: String): Boolean {
        val order = Uri.parse(uri).getQueryParameter("order") ?: throw ApiException(400, "no order in link", "")
        val months = orders[order] ?: throw ApiException(404, "unknown order", "")
        if (!Billing.isPaid(order)) throw ApiException(402, "payment not found", "")
        orders.remove(order)
        grant(current, months * MONTH)
        current.subscription = true
        record("purchase", order, referrer)
        return false
    }

    @Synchronized
    fun redeem(uri: String, referrer: String): String {
        val code = Uri.parse(uri).getQueryParameter("code") ?: throw ApiException(400, "no code in link", "")
        if (!redeemCodes.remove(code)) throw ApiException(404, "unknown code", "")
        grant(current, MONTH)
        record("redeem", code, referrer)
        return code
    }

    private fun grant(account: Account, millis: Long) {
        account.premiumUntil = maxOf(account.premiumUntil, System.currentTimeMillis()) + millis
    }

    @Synchronized
    fun inviteMessage(): String? = signedIn?.email?.let {
        "Join me on DrataNix with invite code ${Integer.toHexString(it.hashCode()).uppercase()}"
    }

    fun feedback(topic: String, message: String) {
        if (message.isBlank()) throw ApiException(400, "empty message", "")
        record("feedback", topic, message)
    }

    @Synchronized
    fun dnsConfig() = dns

    @Synchronized
    fun setDnsConfig(state: DnsState) {
        state.servers.firstOrNull { !it.matches(Regex("[0-9.]+|[0-9a-fA-F:]*:[0-9a-fA-F:.]*")) }
            ?.let { throw ApiException(400, "not an IP address: $it", "") }
        dns = DnsState(state.mode, state.servers.toList())
        record("dns", state.mode, state.servers.joinToString(" "))
    }

    fun updateAvailable(versionCode: Int) = latestVersionCode > versionCode
}
