/*
 * A single class that packs many small coroutine bodies and picks one by the integer label. create
 * builds a fresh copy bound to the captured values. invoke runs that copy at once through
 * invokeSuspend with Unit. invokeSuspend switches on label, rethrows a failed result, casts first
 * and second to the types that case expects, and calls into them. Label 26 starts a new label-24
 * instance, so those two cases work together. A label paired with the wrong arguments fails only
 * when its case runs, with a ClassCastException.
 */
package unnamed

import android.content.Context
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.net.Uri
import android.preference.PreferenceManager
import android.provider.Settings
import android.util.Log
import com.appodeal.ads.VideoData
import com.appodeal.ads.ext.asSuccess
import com.appodeal.ads.ext.logInternal
import com.appodeal.ads.modules.common.internal.adtype.AdType
import com.appodeal.ads.modules.common.internal.context.ActivityProvider
import com.appodeal.ads.revenue.RevenueInfo
import com.appodeal.ads.unified.UnifiedAdCallbackClickTrackListener
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * The casts on first, second and completion are unchecked, so a wrong label and argument pair only
 * shows up as a ClassCastException inside the case body.
 */
@Suppress("UNCHECKED_CAST")
class MultiCaseSuspendLambda(
    @JvmField var first: Any?,
    @JvmField val second: Any?,
    completion: Continuation<Any?>?,
    @JvmField val label: Int,
) : SuspendLambdaBase(2, completion), Function2<Any?, Any?, Any?> {

    /**
     * Leaves first null, which suits labels whose create replaces first with the incoming value
     * (1, 5 to 8, 10 and 22); other labels keep null and then fail on their first cast or call.
     */
    constructor(second: Any?, completion: Continuation<Any?>?, label: Int) : this(null, second, completion, label)

    /**
     * Each call returns a new instance, so one lambda object can be started many times without
     * shared state; for labels 1, 5 to 8, 10 and 22 the passed value becomes first, for example
     * the CoroutineScope used by labels 5 and 7.
     */
    override fun create(value: Any?, completion: Continuation<*>?): Continuation<Unit> =
        when (label) {
            0 -> MultiCaseSuspendLambda(first, second, completion as Continuation<Any?>?, 0)
            1 -> MultiCaseSuspendLambda(value, second, completion as Continuation<Any?>?, 1)
            5, 6, 7, 8, 10, 22 -> MultiCaseSuspendLambda(value, second, completion as Continuation<Any?>?, label)
            else -> MultiCaseSuspendLambda(first, second, completion as Continuation<Any?>?, label)
        }

    /**
     * invokeSuspend is called directly with Unit, so the chosen body runs to its end on the
     * calling thread before invoke returns.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val outcome = (create(p1, p2 as Continuation<*>?) as MultiCaseSuspendLambda).invokeSuspend(Unit)
        // Only some cases hand their result back to the caller
        return when (label) {
            // These labels produce a value: a Boolean, the block result, a merged list, a bitmap,
            // video data or a path; every other label reports Unit, even when its body returned
            // null as label 25 can.
            1, 5, 9, 10, 16, 21, 28 -> outcome
            else -> Unit
        }
    }

    /**
     * Each case first rethrows any failure carried in result, so a failed resume never reaches the
     * casts below.
     */
    override fun invokeSuspend(result: Any): Any? =
        when (label) {
            0 -> {
                ResultChecks.throwIfFailure(result)
                (first as CollectorJob).callback.onCollected(second as CollectedResult)
                Unit
            }
            1 -> {
                ResultChecks.throwIfFailure(result)
                val current = first as StateSnapshot
                // Worked example: a terminal snapshot with sequence 4 against another with 7 gives
                // true, and against 3 gives false; a non-terminal current snapshot always gives
                // false.
                current is TerminalSnapshot && current.sequence <= (second as StateSnapshot).sequence
            }
            // Copies a global settings string into outputFile when it exists; any failure, such as
            // a denied lookup or an I/O error, is only logged, so the coroutine still finishes
            // with Unit.
            2 -> {
                val outputFile = second as File
                ResultChecks.throwIfFailure(result)
                try {
                    val debugData = Settings.Global.getString((first as Context).contentResolver, "bmsdk_dfp")
                    if (debugData != null) {
                        Log.d("Debugger", "Debug config found, restart the app to apply")
                        // The parent directories must exist before writing; the return value is
                        // ignored because mkdirs also returns false when they already exist.
                        outputFile.parentFile?.mkdirs()
                        FileUtils.writeText(outputFile, debugData)
                    }
                } catch (t: Throwable) {
                    Log.w("Debugger", t)
                }
                Unit
            }
            // The callback runs while the request is still registered, so if it throws, the
            // request is never removed from the registry.
            3 -> {
                ResultChecks.throwIfFailure(result)
                val requestContext = first as UriRequest
                val handler = requestContext.handler as UriResultHandler
                (handler.onResult as Function1<Uri, Any?>).invoke(second as Uri)
                (handler.registry as RequestRegistry).remove(requestContext)
                Unit
            }
            4 -> {
                ResultChecks.throwIfFailure(result)
                val requestContext = first as UriRequest
                (requestContext.handler as UriRequestProcessor).process(requestContext, second as Uri)
                Unit
            }
            5 -> {
                ResultChecks.throwIfFailure(result)
                val context = (first as CoroutineScope).coroutineContext
                val block = second as InterruptibleBlock
                try {
                    // Runs the block on this thread; cancellation of the job interrupts it
                    val threadState = InterruptibleThreadState()
                    // The handler is registered before the block starts, so a cancellation that
                    // happens during the block can reach this thread.
                    threadState.cancelHandle = JobUtils.invokeOnCompletion(JobUtils.requireJob(context), true, threadState)
                    // The loop re-reads the state until a read of 0 is confirmed by a successful
                    // compare-and-swap, or until it sees 2 or 3; any other value goes to
                    // invalidState and then throws.
                    while (true) {
                        val state = UnsafeHolder.UNSAFE.getIntVolatile(threadState, InterruptibleThreadState.STATE_OFFSET)
                        when (state) {
                            0 -> {
                                if (!UnsafeHolder.UNSAFE.compareAndSwapInt(threadState, InterruptibleThreadState.STATE_OFFSET, state, 0)) continue
                                break
                            }
                            2, 3 -> break
                            else -> {
                                InterruptibleThreadState.invalidState(state)
                                throw NullPointerException()
                            }
                        }
                    }
                    try {
                        block.invoke()
                    } finally {
                        // Runs even when the block throws, so the thread's interrupt state is
                        // settled before control leaves this case.
                        threadState.clearInterrupt()
                    }
                } catch (e: InterruptedException) {
                    // The cause is kept, and callers see a cancellation instead of a raw
                    // interrupt.
                    throw CancellationException("Blocking call was interrupted due to parent cancellation").initCause(e)
                }
            }
            6 -> {
                ResultChecks.throwIfFailure(result)
                val context = first as PreferenceStore
                val block = second as Function1<PreferenceStore, Any?>
                block.invoke(context)
                Unit
            }
            7 -> {
                ResultChecks.throwIfFailure(result)
                val context = first as CoroutineScope
                val observer = second as LifecycleBoundScope
                val lifecycle = observer.lifecycle
                // Enum compareTo follows declaration order, so any LifecycleState declared before
                // INITIALIZED cancels the scope's context with a null cause instead of adding the
                // observer.
                if (lifecycle.currentState().compareTo(LifecycleState.INITIALIZED) >= 0) {
                    lifecycle.addObserver(observer)
                } else {
                    JobUtils.cancelContext(context.coroutineContext, null)
                }
                Unit
            }
            8 -> {
                ResultChecks.throwIfFailure(result)
                throw NullPointerException()
            }
            9 -> {
                ResultChecks.throwIfFailure(result)
                val adResponse1 = (first as ItemSource).items as List<*>
                val adResponse2 = second as List<*>
                // The merge result is returned to the caller; the list from first and second are
                // passed to ListMergeTask with the constant 1 between them.
                Computations.evaluate(ListMergeTask(adResponse1, 1, adResponse2))
            }
            10 -> {
                ResultChecks.throwIfFailure(result)
                // Stored keys are mapped to names in a List, so each contains check is linear and
                // the loop costs about present times checked.
                val presentKeys = (first as PreferenceStore).asMap().keys.map { it.name }
                val keysToCheck = second as Set<String>
                // The shared "all keys" set always counts as missing
                var someMissing = keysToCheck === MigrationKeys.ALL
                if (!someMissing) {
                    val iterator = keysToCheck.iterator()
                    while (iterator.hasNext()) {
                        if (!presentKeys.contains(iterator.next())) {
                            someMissing = true
                            break
                        }
                    }
                }
                // Example: stored names {a, b} and keys to check {a, c} give true, {a} gives
                // false, and an empty set gives false.
                someMissing
            }
            11 -> {
                ResultChecks.throwIfFailure(result)
                ((first as DeferredReceiver).receiver.value as ValueReceiver?)?.receive(second)
                Unit
            }
            12 -> {
                ResultChecks.throwIfFailure(result)
                val responseCallback = (first as CallbackDispatcher).callback as ResponseCallback
                val errorResult = second as RequestError
                (responseCallback.delegate as ErrorSink).onError(errorResult)
                Unit
            }
            13 -> {
                ResultChecks.throwIfFailure(result)
                ((first as CallbackDispatcher).callback as ResponseCallback).onSuccess(second)
                Unit
            }
            14 -> {
                ResultChecks.throwIfFailure(result)
                (first as ResultListener).onFailure(second as RequestError)
                Unit
            }
            15 -> {
                ResultChecks.throwIfFailure(result)
                (first as ResultListener).onSuccess(second)
                Unit
            }
            16 -> {
                ResultChecks.throwIfFailure(result)
                val file = first as File?
                val options = second as BitmapFactory.Options
                // Returns null for a null, unreadable or empty file, or when decoding throws;
                // decodeFile can also return null itself, while options gets the output fields it
                // fills in.
                if (file != null && FileChecks.isReadableFile(file) && file.length() > 0) runCatching {
                    BitmapFactory.decodeFile(file.getPath(), options)
                }.getOrNull() else null
            }
            17 -> {
                ResultChecks.throwIfFailure(result)
                (first as UnifiedAdCallbackClickTrackListener?)?.onTrackSuccess(second as JSONObject)
                Unit
            }
            18 -> {
                ResultChecks.throwIfFailure(result)
                com.appodeal.ads.adapters.iab.utils.e.e(
                    first as Context,
                    com.appodeal.ads.adapters.iab.utils.e.d(second as String),
                )
                Unit
            }
            19 -> {
                ResultChecks.throwIfFailure(result)
                val revenueInfo = (second as RevenueInfo)
                // An unknown code gives an empty name; revenue is multiplied by 1000, so 0.002 is
                // reported as 2.0, and the call is skipped when the property is null.
                AdType.values().firstOrNull { it.code == revenueInfo.adType }?.displayName.orEmpty().also {
                    (first as com.appodeal.ads.j4).b?.onImpression(
                        it,
                        revenueInfo.demandSource,
                        revenueInfo.adUnitName,
                        revenueInfo.revenue * 1000.0,
                    )
                }
                Unit
            }
            20 -> {
                ResultChecks.throwIfFailure(result)
                (first as com.appodeal.ads.j4).b?.onWaterfallStart((second as AdType).displayName)
                Unit
            }
            21 -> {
                ResultChecks.throwIfFailure(result)
                val data = first as VideoData?
                if (data is VideoData.Remote) {
                    val downloader = (second as com.appodeal.ads.nativead.downloader.d).c.value as com.appodeal.ads.nativead.downloader.k
                    val remoteUrl = data.remoteUrl
                    runCatching {
                        val context = downloader.a
                        val file = try {
                            File(
                                com.moloco.sdk.internal.publisher.d0.m(context),
                                com.moloco.sdk.internal.publisher.d0.Q(remoteUrl),
                            )
                        } catch (e: Exception) {
                            com.appodeal.ads.utils.Log.log(e)
                            null
                        }
                        // A path that could not be built has already been logged; here it becomes
                        // an IllegalArgumentException that runCatching catches.
                        requireNotNull(file)
                        // An existing non-empty file is reused; only a missing or empty file is
                        // written from remoteUrl through a new FileOutputStream.
                        if (!file.exists() || file.length() == 0L) {
                            try {
                                com.moloco.sdk.internal.publisher.d0.H(FileOutputStream(file), remoteUrl)
                            } catch (e: Throwable) {
                                // A cut-off download must not pass for a cached video next time.
                                file.delete()
                                throw e
                            }
                            // The thumbnail result is discarded.
                            ThumbnailUtils.createVideoThumbnail(file.path, 1)
                        }
                        Uri.fromFile(file)
                    }.map { uri -> VideoData.LocalUri(uri) }
                } else {
                    data?.asSuccess()
                }
            }
            22 -> {
                ResultChecks.throwIfFailure(result)
                val consentChainState = first as com.appodeal.ads.regulator.l
                logInternal(
                    "ConsentSdk",
                    "Consent state updated: $consentChainState",
                )
                ((second as com.appodeal.ads.regulator.m).e as ObservableValue).value = consentChainState
                Unit
            }
            23 -> {
                ResultChecks.throwIfFailure(result)
                with((first as com.appodeal.ads.storage.k).b(com.appodeal.ads.storage.d.CampaignFrequency).edit()) {
                    // An editor's clear is applied before its puts, so keys missing from the JSON
                    // are removed and the store ends up holding exactly the JSON entries.
                    clear()
                    val json = (second as JSONObject)
                    val iterator = json.keys()
                    while (iterator.hasNext()) {
                        val key = iterator.next()
                        // JSONObject.getString turns non-string values into text, so numbers are
                        // stored as strings.
                        putString(key, json.getString(key))
                    }
                    apply()
                }
                Unit
            }
            // Persists the session fields with apply, which writes asynchronously; label 26
            // schedules this case.
            24 -> {
                ResultChecks.throwIfFailure(result)
                val sessionInfo = (second as com.appodeal.ads.utils.session.b)
                (first as com.appodeal.ads.storage.k).b(com.appodeal.ads.storage.d.Default).edit()
                    .putString("session_uuid", sessionInfo.b)
                    .putLong("session_uptime", sessionInfo.e)
                    .putLong("session_uptime_m", sessionInfo.f)
                    .putLong("session_start_ts", sessionInfo.c)
                    .putLong("session_start_ts_m", sessionInfo.d)
                    .apply()
                Unit
            }
            25 -> {
                ResultChecks.throwIfFailure(result)
                val callbacks = ((first as com.appodeal.ads.adapters.applovin_max.mediation.amazon.e).b as ObservableValue)
                    .value as Set<ActivityProvider.LifecycleCallback>
                val state = second as ActivityProvider.State
                // The activity comes from a reference whose get can return null, and callbacks
                // receive it unchanged.
                if (state is ActivityProvider.State.Destroyed) {
                    callbacks.forEach { callback -> callback.onActivityDestroyed(state.activity.get()) }
                    Unit
                } else if (state is ActivityProvider.State.Paused) {
                    callbacks.forEach { callback -> callback.onActivityPaused(state.activity.get()) }
                    Unit
                } else if (state is ActivityProvider.State.Resumed) {
                    callbacks.forEach { callback -> callback.onActivityResumed(state.activity.get()) }
                    Unit
                } else if (state is ActivityProvider.State.ConfigurationChanged) {
                    val newConfig = state.newConfig
                    callbacks.forEach { callback -> callback.onAppConfigurationChanged(newConfig) }
                    Unit
                } else {
                    // Reached only for a State subtype not listed above; the case then yields
                    // null.
                    WhenChecks.noBranchMatched()
                    null
                }
            }
            26 -> {
                ResultChecks.throwIfFailure(result)
                val target = (first as com.appodeal.ads.adapters.applovin_max.mediation.amazon.e).b as com.appodeal.ads.adapters.applovin_max.mediation.amazon.e
                val update = second as com.appodeal.ads.utils.session.c
                (target.b as com.appodeal.ads.storage.a).a.g(update.a)
                target.y(update.c)
                val session = update.b
                val storage = (target.b as com.appodeal.ads.storage.a).a
                // Starts a new label-24 instance with storage and the session on the scope held by
                // storage, so the preference write happens in that scope, not in this call.
                CoroutineLaunch.launchWithDefaults(
                    storage.b.value as CoroutineScope,
                    null,
                    null,
                    MultiCaseSuspendLambda(storage, session, null, 24),
                    3,
                )
                Unit
            }
            27 -> {
                ResultChecks.throwIfFailure(result)
                ((first as com.appodeal.ads.adapters.applovin_max.mediation.amazon.e).b as com.appodeal.ads.adapters.applovin_max.mediation.amazon.e)
                    .y(second as List<*>)
                Unit
            }
            28 -> {
                ResultChecks.throwIfFailure(result)
                val context = second as Context
                // Only the directory is created, and its mkdirs result is ignored; the returned
                // path names a file that may not exist yet.
                FileUtils.resolveChild(context.cacheDir, "stack_consent_dir").mkdirs()
                File(
                    FileUtils.resolveChild(context.cacheDir, "stack_consent_dir"),
                    (first as com.appodeal.ads.i3).a,
                ).absolutePath
            }
            else -> {
                ResultChecks.throwIfFailure(result)
                with(first as com.appodeal.consent.cache.d) {
                    // getAndSet(true) lets only the first caller load both preference stores;
                    // every later call on the same object does nothing.
                    if (!c.getAndSet(true)) {
                        com.moloco.sdk.internal.publisher.d0.I("[PrivacyPreferences] - init", null)
                        a = (second as Context).getSharedPreferences("stack_consent_file", Context.MODE_PRIVATE)
                        b = PreferenceManager.getDefaultSharedPreferences(second as Context)
                    }
                }
                Unit
            }
        }
}
