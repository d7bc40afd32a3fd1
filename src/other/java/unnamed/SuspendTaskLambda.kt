/*
 * Packs twenty-three unrelated suspend blocks into one class that picks its body by caseId, each
 * keeping up to three captured values in receiver, firstArg and secondArg. A caller builds an
 * instance through one of the secondary constructors. The coroutine machinery then calls create to
 * copy it for a fresh run, and for some cases create stores the block's first argument (a
 * CoroutineScope or an event) in receiver. invoke chains create and invokeSuspend, which casts the
 * captured values back to the types its case expects and does the work. That work covers file
 * metadata caching, base64 image decoding, downloads, ad event dispatch, consent data for the
 * Unity, Appodeal and Firebase SDKs, Moloco ad callbacks, VAST intents, XML text reading,
 * main-thread bridge calls and bitmap calculation. The field order set by each constructor must
 * match the casts in create and invokeSuspend, or a ClassCastException follows.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.net.Uri
import android.text.TextUtils
import android.util.Base64
import com.appodeal.ads.Appodeal
import com.appodeal.ads.AppodealRequestCallbacks
import com.appodeal.ads.RestrictedData
import com.appodeal.ads.ext.asSuccess
import com.appodeal.ads.ext.logInternal
import com.appodeal.ads.modules.common.internal.adtype.AdType
import com.appodeal.ads.modules.common.internal.service.InitializationMode
import com.appodeal.ads.modules.common.internal.service.ServiceOptions
import com.appodeal.ads.services.firebase.FirebaseService
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.analytics.FirebaseAnalytics
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.createAdInfo
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastActivity
import com.unity3d.ads.metadata.MediationMetaData
import com.unity3d.ads.metadata.MetaData
import java.io.File
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.Arrays
import java.util.Date
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser

/**
 * Stores caseId, the three captured values and the completion. SuspendLambdaBase is given arity 2,
 * which matches the two parameters of Function2. receiver is a var because create reassigns it
 * after construction for the cases that keep the block's argument.
 */
class SuspendTaskLambda private constructor(
    val caseId: Int,
    var receiver: Any?,
    val firstArg: Any?,
    val secondArg: Any?,
    completion: Continuation<Any?>?,
) :
    SuspendLambdaBase(2, completion), Function2<Any?, Any?, Any?> {

    /**
     * Used by cases 19 to 21: bridge goes to receiver, objectId to firstArg and the call argument
     * to secondArg, while index moves to the front as caseId.
     */
    constructor(bridge: ObjectBridge, objectId: String, c: Continuation<*>?, argument: Any?, index: Int) : this(index, bridge, objectId, argument, c as Continuation<Any?>?)
    /**
     * Two-value form used by cases 1, 2, 9, 10, 12 and 18. receiver starts as null and is filled
     * by create from the block's argument.
     */
    constructor(p1: Any?, p2: Any?, c: Continuation<*>?, index: Int) : this(index, null, p1, p2, c as Continuation<Any?>?)
    /**
     * Fixed to case 17: the parser becomes firstArg and the Ref holder secondArg, so the text that
     * is read lands in a reference the caller still holds.
     */
    constructor(parser: XmlPullParser, continuation: Continuation<*>?, tag: Ref.ObjectRef<*>) : this(17, null, parser, tag, continuation as Continuation<Any?>?)
    /**
     * Three-value form in which p1 becomes receiver, p2 firstArg and p3 secondArg. It is used by
     * cases 0, 3 to 8, 11, 13 to 16 and 22.
     */
    constructor(p1: Any?, p2: Any?, p3: Any?, c: Continuation<*>?, index: Int) : this(index, p1, p2, p3, c as Continuation<Any?>?)

    // Create a new Continuation for each SuspendTaskLambda instance
    override fun create(value: Any?, completion: Continuation<*>?): Continuation<*> {
        // Each branch casts the stored values back to its case's types and returns a new instance
        // for the same case, so one instance can start any number of independent runs.
        val first = this.firstArg
        val second = this.secondArg
        // value is kept only in cases 1, 2, 9, 10, 12, 17 and 18, where it replaces receiver on
        // the copy. The other cases ignore value and carry this instance's receiver over
        // unchanged.
        return when (caseId) {
            0 -> {
                val host = this.receiver as UriTaskHost
                val uri = first as Uri
                val params = second as UriTaskParams
                SuspendTaskLambda(host, uri, params, completion, 0)
            }
            1 -> {
                val file = first as File
                val cache = second as FileMetadataCache
                // The copy shares the same File and FileMetadataCache objects. Case 1 returns
                // metadata, so invoke hands that result back to the caller.
                SuspendTaskLambda(file, cache, completion, 1).also { it.receiver = value }
            }
            2 -> {
                val cache = first as FileMetadataCache
                val metadata = second as FileMetadata
                SuspendTaskLambda(cache, metadata, completion, 2).also { it.receiver = value }
            }
            3 -> {
                val loader = this.receiver as MediaLoader
                val asset = first as ImageAsset
                val options = second as BitmapFactory.Options
                SuspendTaskLambda(loader, asset, options, completion, 3)
            }
            4 -> {
                val request = this.receiver as MediaRequest
                val loader = first as MediaLoader
                val listener = second as DownloadListener
                SuspendTaskLambda(request, loader, listener, completion, 4)
            }
            5 -> {
                val dispatcher = this.receiver as EventDispatcher
                val args = first as Array<Any?>
                val eventType = second as AdEventType
                SuspendTaskLambda(dispatcher, args, eventType, completion, 5)
            }
            6 -> {
                val context = first as Context
                // mediationName may be null, and case 6 then skips the mediation metadata.
                val mediationName = second as String?
                SuspendTaskLambda(this.receiver as RestrictedData, context, mediationName, completion, 6)
            }
            7 -> {
                val adType = first as AdType
                val state = second as com.appodeal.ads.n6
                SuspendTaskLambda(this.receiver as com.appodeal.ads.j4, adType, state, completion, 7)
            }
            8 -> {
                val regulator = first as com.appodeal.ads.regulator.shared.b
                val preferences = second as SharedPreferences
                // receiver here is the preference key that changed, and it may be null. Case 8
                // dispatches on it.
                SuspendTaskLambda(this.receiver as String?, regulator, preferences, completion, 8)
            }
            9 -> {
                val options = first as ServiceOptions.Firebase
                val service = second as FirebaseService
                // value becomes the CoroutineScope that case 9 later uses for its follow-up
                // launch.
                SuspendTaskLambda(options, service, completion, 9).also { it.receiver = value }
            }
            10 -> {
                val json = first as JSONObject
                val targeting = second as com.appodeal.ads.targeting.b
                SuspendTaskLambda(json, targeting, completion, 10).also { it.receiver = value }
            }
            11 -> {
                val session = first as com.appodeal.ads.utils.session.a
                val sessionInfo = second as com.appodeal.ads.utils.session.b
                SuspendTaskLambda(this.receiver as com.appodeal.ads.adapters.applovin_max.mediation.amazon.e, session, sessionInfo, completion, 11)
            }
            12 -> {
                val key = first as com.appodeal.consent.cache.e
                val cache = second as com.appodeal.consent.cache.d
                SuspendTaskLambda(key, cache, completion, 12).also { it.receiver = value }
            }
            13 -> {
                val listener = first as com.moloco.sdk.internal.publisher.y
                val bid = second as com.moloco.sdk.internal.ortb.model.q
                SuspendTaskLambda(this.receiver as com.moloco.sdk.internal.publisher.x, listener, bid, completion, 13)
            }
            14 -> {
                val error = first as com.moloco.sdk.internal.r
                val creativeType = second as com.moloco.sdk.internal.ortb.model.c1
                SuspendTaskLambda(this.receiver as com.moloco.sdk.internal.publisher.a1, error, creativeType, completion, 14)
            }
            15 -> {
                // receiver is the value to store and stays untyped, because case 15 picks the
                // SharedPreferences setter from its runtime type.
                SuspendTaskLambda(this.receiver, first as com.moloco.sdk.internal.services.e, second as String?, completion, 15)
            }
            16 -> {
                SuspendTaskLambda(this.receiver as Context, first as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.r, second as String?, completion, 16)
            }
            17 -> {
                val parser = first as XmlPullParser
                // value becomes receiver, which case 17 checks for cancellation as a
                // CoroutineScope before it reads.
                SuspendTaskLambda(parser, completion, second as Ref.ObjectRef<*>).also { it.receiver = value }
            }
            18 -> {
                // value is the companion event, already cast to its event type by invoke before
                // create is reached.
                SuspendTaskLambda(
                    first as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.m,
                    second as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.t,
                    completion,
                    18
                ).also { it.receiver = value }
            }
            // Cases 19 to 21 share the bridge and object id and differ only in the type of the
            // argument passed on to the bridged call.
            19 -> SuspendTaskLambda(this.receiver as ObjectBridge, firstArg as String, completion, secondArg as ClickResolution?, 19)
            20 -> SuspendTaskLambda(this.receiver as ObjectBridge, firstArg as String, completion, secondArg as ClickOptions?, 20)
            21 -> SuspendTaskLambda(this.receiver as ObjectBridge, firstArg as String, completion, secondArg as String?, 21)
            else -> {
                // Any caseId above 21 lands here and is rebuilt as case 22, the bitmap
                // calculation.
                SuspendTaskLambda(this.receiver as BitmapProcessor, first as Bitmap, second as Rect, completion, 22)
            }
        }
    }

    /**
     * Runs one pass of the block: create copies this instance with p1 as its argument and p2 as
     * its continuation, and invokeSuspend runs the body with Unit as the resumed result. p2 must
     * be a Continuation or the cast throws. Cases 1, 3, 9, 12 and 22 return whatever the body
     * produced. All the listed cases return Unit and discard the body's result.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val unit = Unit
        return when (caseId) {
            0, 2, 4, 5, 6, 7, 8, 10, 11, 13, 14, 15, 16, 17, 19, 20, 21 -> {
                (create(p1, p2 as Continuation<*>) as SuspendTaskLambda).invokeSuspend(unit)
                unit
            }
            // Works the same as the shared branch, except that p1 is cast to the companion event
            // type before it reaches create.
            18 -> {
                (create(p1 as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion.e,
                    p2 as Continuation<*>) as SuspendTaskLambda).invokeSuspend(unit)
                unit
            }
            else -> (create(p1, p2 as Continuation<*>) as SuspendTaskLambda).invokeSuspend(unit)
        }
    }

    /**
     * Runs the body for caseId on the values held in the three fields. Every case calls
     * throwOnFailure on the resumed result, so a failure passed in is rethrown before any side
     * effect that follows that call. No branch has a suspension point; each returns its value
     * directly.
     */
    override fun invokeSuspend(`$result`: Any?): Any? {
        when (caseId) {
            0 -> {
                CoroutineUtilsKt.throwOnFailure(`$result`)
                val host = this.receiver as UriTaskHost
                val uri = this.firstArg as Uri
                val params = this.secondArg as UriTaskParams
                // The host passes itself to its own processor along with the uri and params.
                host.processor.process(host, uri, params)
                return Unit
            }

            1 -> {
                CoroutineUtilsKt.throwOnFailure(`$result`)
                val file = this.firstArg as File
                // A file that no longer exists yields null before the cache or its lock is
                // touched.
                if (!file.exists()) {
                    return null
                }
                val cache = this.secondArg as FileMetadataCache
                // Cached entry first, then the stored metadata file, then a fresh entry for the file.
                return synchronized(cache.lock) {
                    // Entries are keyed by the file's name only. The lookup, the disk read and the
                    // insert all run under cache.lock, so concurrent calls cannot interleave
                    // between the check and the put.
                    var metadata = cache.entries[file.name] as FileMetadata?
                    if (metadata == null) {
                        metadata = try {
                            val metadataFile = FileMetadataCache.metadataFileFor(file)
                            // An absent or zero-length metadata file counts as no record. A read
                            // or JSON parse error from a damaged file is caught and also gives
                            // null.
                            if (metadataFile.exists() && metadataFile.length() != 0L) {
                                FileMetadataCache.fromJson(JSONObject(FileUtils.readText(metadataFile)))
                            } else {
                                null
                            }
                        } catch (e: Throwable) {
                            null
                        }
                        if (metadata == null) {
                            // Fallback record built from the file itself: an empty string, the
                            // file's length, zero for the next long value and for both durations,
                            // and the last-modified time for both dates. For example, a 2048-byte
                            // file modified at time t gets length 2048 and two Dates of t. If
                            // building it throws, created stays null and null is returned.
                            var created: FileMetadata? = null
                            try {
                                val length = file.length()
                                val unit = DurationUnit.MILLISECONDS
                                created = FileMetadata(
                                    file,
                                    "",
                                    length,
                                    0L,
                                    DurationUtils.toDuration(0, unit),
                                    DurationUtils.toDuration(0, unit),
                                    Date(file.lastModified()),
                                    Date(file.lastModified())
                                )
                            } catch (e: Throwable) {
                            }
                            if (created != null) {
                                // The new record is passed to cache.store and returned at once, so
                                // this path skips the entries insert below.
                                cache.store(created)
                            }
                            return created
                        }
                        // Only a record read back from disk is put into entries here, so the next
                        // call for the same name is served from memory.
                        cache.entries[file.name] = metadata
                    }
                    metadata
                }
            }

            2 -> {
                CoroutineUtilsKt.throwOnFailure(`$result`)
                val metadata = this.secondArg as FileMetadata
                try {
                    val metadataFile = FileMetadataCache.metadataFileFor(metadata.file)
                    // Serializes the record as JSON with two-space indentation. Any failure in
                    // building the path, serializing or writing is swallowed, and Unit is returned
                    // either way.
                    val json = FileMetadataCache.toJson(metadata).toString(2)
                    FileUtils.writeText(metadataFile, json)
                } catch (th: Throwable) {
                }
                return Unit
            }

            3 -> {
                CoroutineUtilsKt.throwOnFailure(`$result`)
                // Decodes the asset's base64 data to bytes, then decodes those bytes to a bitmap
                // with the given options.
                val base64Data = (this.firstArg as ImageAsset).base64Data
                val options = this.secondArg as BitmapFactory.Options
                val bytes = Base64Utils.decode(2, base64Data)
                var decoded: Any? = null
                if (bytes != null) {
                    try {
                        decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
                    } catch (e: Throwable) {
                    }
                }
                // A null byte array, an exception from BitmapFactory and a null bitmap all end in
                // the same failure message. That failure is wrapped in ResultWrapper just like a
                // decoded bitmap, so callers must inspect the wrapped value.
                if (decoded == null) {
                    val exception = Exception("Can't decode image from base64")
                    decoded = ResultFailure(exception)
                }
                return ResultWrapper(decoded)
            }

            4 -> {
                val loader = this.firstArg as MediaLoader
                val listener = this.secondArg as DownloadListener
                CoroutineUtilsKt.throwOnFailure(`$result`)
                // Only the first url of the request is downloaded.
                val url = CollectionUtils.first((this.receiver as MediaRequest).urls) as String
                val handler = DownloadHandler(11)
                val uriError = DownloadError("Uri is null", 1)
                val headers = HashMap<String, String>()
                val params = HashMap<String, String>()
                val scope = loader.scope
                val dispatchers = loader.dispatchers
                // The listener is bundled with a preset "Uri is null" error, the loader's scope
                // and its dispatchers. The failure path below reads the scope and dispatchers back
                // as third and fourth.
                val callbacks = ValueBundle(listener, uriError, scope, dispatchers)
                val downloadTask = DownloadTask(url, headers, params, handler, callbacks)
                val defaultExecutor = DownloadTask.defaultExecutor
                val previousExecutor = downloadTask.executor
                val previousRunnable = downloadTask.runnable
                // Cancel a previously scheduled run before rescheduling on the default executor.
                if (previousExecutor != null && previousRunnable != null) {
                    (previousExecutor as CancellableExecutor).cancel(true, previousRunnable)
                }
                // The runnable is cleared before the executor is swapped. A fresh DownloadRunnable
                // is then bound to the task, so a later reschedule can find and cancel it through
                // the same two fields.
                downloadTask.runnable = null
                downloadTask.executor = defaultExecutor
                val runnable = DownloadRunnable(downloadTask)
                downloadTask.runnable = runnable
                try {
                    // If the executor throws while accepting the task, the exception is not
                    // rethrown. Its message, or "Unknown error" when it has none, goes to the
                    // callbacks in a coroutine on the dispatchers' callback context.
                    defaultExecutor.execute(runnable)
                } catch (e: Throwable) {
                    val error = DownloadError(e.message ?: "Unknown error", 1)
                    val taskCallbacks = downloadTask.callbacks
                    if (taskCallbacks != null) {
                        CoroutineLauncher.launch(
                            taskCallbacks.third as CoroutineScope,
                            (taskCallbacks.fourth as DispatcherProvider).callbackContext(),
                            null,
                            SuspendCallbackLambda(taskCallbacks, error, null, 12),
                            2
                        )
                    }
                }
                return Unit
            }

            5 -> {
                CoroutineUtilsKt.throwOnFailure(`$result`)
                val dispatcher = this.receiver as EventDispatcher
                val interceptor = dispatcher.interceptor as AdAnimationEventInterceptor
                val args = this.firstArg as Array<Any?>
                // The event type is put in front of a copy of the args, so the check reads it at
                // index 0 and the view id at index 1. For example, args [7, "x"] with type E
                // become [E, 7, "x"], and the view id is 7.
                val list = ArrayUtils.toMutableList(args)
                val arguments = ArrayList<Any?>(list)
                val eventType = this.secondArg as AdEventType
                arguments.add(0, eventType)
                val animations = interceptor.animationRegistry.animations as ConcurrentHashMap<Int, AnimationState>
                var intercepted = false
                // Events are held back while an animation runs on the current view or on the target view.
                val type = CollectionUtils.getOrNull(0, arguments)
                if (type is AdEventType) {
                    val viewId = CollectionUtils.getOrNull(1, arguments)
                    // Only events whose first argument is an Int view id and whose type is in
                    // interceptedEventTypes are checked. Every other event passes straight
                    // through.
                    if (viewId is Int && AdAnimationEventInterceptor.interceptedEventTypes.contains(type)) {
                        val currentViewId = interceptor.currentViewIdProvider.invoke() as Int?
                        val currentAnimating = currentViewId != null && currentViewId != -1 &&
                            animations[currentViewId]?.isRunning?.get() == true
                        val targetAnimating = animations[viewId]?.isRunning?.get() == true
                        val result = currentAnimating || targetAnimating
                        DebugLog.log(
                            "AdAnimationEventInterceptor",
                            "Intercept result=$result; eventType=$type; viewId=$viewId",
                            false
                        )
                        intercepted = result
                    }
                }
                if (!intercepted) {
                    // Listeners receive a copy of the original args without the prepended event
                    // type. An intercepted event is not passed on or stored by this case.
                    val listeners = (dispatcher.listeners as Map<*, *>)[eventType] as List<*>?
                    if (listeners != null) {
                        dispatcher.notifyListeners(listeners, eventType, Arrays.copyOf(args, args.size))
                    }
                }
                return Unit
            }

            6 -> {
                val mediationName = this.secondArg as String?
                val context = this.firstArg as Context
                CoroutineUtilsKt.throwOnFailure(`$result`)
                val restrictedData = this.receiver as RestrictedData
                // GDPR and CCPA consent are written only when the user is in that scope, each
                // through its own Unity MetaData commit.
                if (restrictedData.isUserInGdprScope()) {
                    val metaData = MetaData(context.applicationContext)
                    metaData.set("gdpr.consent", restrictedData.isUserHasConsent())
                    metaData.commit()
                }
                if (restrictedData.isUserInCcpaScope()) {
                    val metaData2 = MetaData(context.applicationContext)
                    metaData2.set("privacy.consent", restrictedData.isUserHasConsent())
                    metaData2.commit()
                }
                val metaData3 = MetaData(context.applicationContext)
                // Written on every run, as the negation of isUserAgeRestricted.
                metaData3.set("privacy.useroveragelimit", !restrictedData.isUserAgeRestricted())
                metaData3.commit()
                // TextUtils.isEmpty treats null as empty, so the mediation name and the Appodeal
                // SDK version are sent only for a non-empty name.
                if (!TextUtils.isEmpty(mediationName)) {
                    val mediationMetaData = MediationMetaData(context)
                    mediationMetaData.setName(mediationName)
                    mediationMetaData.setVersion(Appodeal.getVersion())
                    mediationMetaData.commit()
                }
                return Unit
            }

            7 -> {
                CoroutineUtilsKt.throwOnFailure(`$result`)
                // Nothing is reported when no request callbacks are set. Otherwise the ad type's
                // display name, state.s and whether either state.w or state.x is true are passed
                // to onWaterfallFinish.
                val callbacks: AppodealRequestCallbacks? = (this.receiver as com.appodeal.ads.j4).b
                if (callbacks != null) {
                    val displayName = (this.firstArg as AdType).displayName
                    val state = this.secondArg as com.appodeal.ads.n6
                    callbacks.onWaterfallFinish(displayName, state.s, state.w || state.x)
                }
                return Unit
            }

            8 -> {
                val preferences = this.secondArg as SharedPreferences
                val regulator = this.firstArg as com.appodeal.ads.regulator.shared.b
                CoroutineUtilsKt.throwOnFailure(`$result`)
                val key = this.receiver as String?
                if (key != null) {
                    // Each known IAB key calls regulator.d first and then one key-specific reader
                    // on the same preferences. Unknown keys and a null key do nothing.
                    when (key) {
                        "IABTCF_PurposeConsents" -> {
                            regulator.d(preferences)
                            regulator.e(preferences)
                        }

                        "IABTCF_ApdPrivacyConsent" -> {
                            regulator.d(preferences)
                            regulator.f(preferences)
                        }

                        "IABTCF_gdprApplies" -> {
                            regulator.d(preferences)
                            regulator.c(preferences)
                        }

                        "IABUSPrivacy_String" -> {
                            regulator.d(preferences)
                            regulator.h(preferences)
                        }

                        "IABConsent_ConsentString" -> {
                            regulator.d(preferences)
                            regulator.b(preferences)
                        }

                        "IABTCF_TCString" -> {
                            regulator.d(preferences)
                            regulator.g(preferences)
                        }

                        else -> {}
                    }
                }
                return Unit
            }

            9 -> {
                CoroutineUtilsKt.throwOnFailure(`$result`)
                val scope = this.receiver as CoroutineScope
                val options = this.firstArg as ServiceOptions.Firebase
                logInternal("FirebaseService", "Initialization mode: " + options.mode)
                // Only in Active mode is the consent flag passed to Firebase Analytics and the
                // Remote Config fetch interval set. The steps from the shared analytics instance
                // onward run in every mode.
                if (options.mode == InitializationMode.Active) {
                    val instance = FirebaseAnalytics.getInstance(options.context)
                    val userHasConsent = options.userPersonalData.isUserHasConsent()
                    instance.a.zzq(userHasConsent)
                    val app = FirebaseAppInstance.getInstance()
                    app.checkNotDeleted()
                    val remoteConfig = (app.components.get(RemoteConfigComponent::class.java) as RemoteConfigComponent).getDefault()
                    val settingsBuilder = RemoteConfigSettings(0)
                    // The default minimum fetch interval is 43200 seconds, which is 12 hours. A
                    // non-null expirationDuration replaces it, so 3600 gives a one-hour minimum.
                    var interval = 43200L
                    settingsBuilder.minimumFetchIntervalInSeconds = 43200L
                    val expirationDuration = options.expirationDuration
                    if (expirationDuration != null) {
                        interval = expirationDuration
                    }
                    // A negative interval goes to ArgumentChecks.fail and the case returns null,
                    // so none of the analytics or service steps below run.
                    if (interval < 0L) {
                        ArgumentChecks.fail(
                            StringConcat.join(
                                interval,
                                "Minimum interval between fetches has to be a non-negative number. ",
                                " is an invalid argument"
                            )
                        )
                        return null
                    }
                    settingsBuilder.minimumFetchIntervalInSeconds = interval
                    // The final interval is copied into a second settings object, which is applied
                    // on the Remote Config executor through Tasks.call.
                    val settings = RemoteConfigSettings(0)
                    settings.minimumFetchIntervalInSeconds = settingsBuilder.minimumFetchIntervalInSeconds
                    Tasks.call(remoteConfig.executor, IndexedCallable(2, remoteConfig, settings))
                }
                if (AnalyticsHolder.instance == null) {
                    synchronized(AnalyticsHolder.lock) {
                        // The null check is repeated inside the lock, so a run that waited on the
                        // lock does not replace an instance another run has just set.
                        if (AnalyticsHolder.instance == null) {
                            val app = FirebaseAppInstance.getInstance()
                            app.checkNotDeleted()
                            AnalyticsHolder.instance = FirebaseAnalytics.getInstance(app.applicationContext)
                        }
                    }
                }
                val analytics = AnalyticsHolder.instance!!
                val task: Task<*> = analytics.a()
                val firebaseService = this.secondArg as FirebaseService
                val onSuccess = com.appodeal.ads.r0(firebaseService, 16)
                task.addOnSuccessListener(com.appodeal.ads.adapters.applovin.a(onSuccess, 4))
                // Starts the service's wait with the configured initialization timeout. The
                // success listener on the analytics task and the launched follow-up are both wired
                // before this case returns.
                firebaseService.launchAwaitingAsync(options.initializationTimeout)
                CoroutineLauncher.launch(
                    scope,
                    null,
                    null,
                    com.appodeal.ads.m1(options, firebaseService, null, 14, false),
                    3
                )
                // Returns a wrapped success, so invoke hands a success value to the caller instead
                // of Unit.
                return ResultWrapper(Unit.asSuccess())
            }

            10 -> {
                CoroutineUtilsKt.throwOnFailure(`$result`)
                val scope = this.receiver as CoroutineScope
                val json = this.firstArg as JSONObject
                val keys = json.keys()
                val targeting = this.secondArg as com.appodeal.ads.targeting.b
                // Launches one coroutine per key whose value is a JSON object, and skips the rest.
                // For example, {"a":{...},"b":5} launches only for "a". Keys are visited in the
                // order the JSONObject iterator gives.
                while (keys.hasNext()) {
                    val key = keys.next()
                    val optJSONObject = json.optJSONObject(key)
                    if (optJSONObject != null) {
                        CoroutineLauncher.launch(
                            scope,
                            null,
                            null,
                            com.appodeal.ads.targeting.a(targeting, key, optJSONObject, null),
                            3
                        )
                    }
                }
                return Unit
            }

            11 -> {
                CoroutineUtilsKt.throwOnFailure(`$result`)
                // The owner is taken from the receiver's b field and cast to the same type. Its
                // storage handles the session first, and then sessionInfo in a coroutine launched
                // on the storage's own scope.
                val owner = (this.receiver as com.appodeal.ads.adapters.applovin_max.mediation.amazon.e).b
                    as com.appodeal.ads.adapters.applovin_max.mediation.amazon.e
                val session = this.firstArg as com.appodeal.ads.utils.session.a
                (owner.b as com.appodeal.ads.storage.a).a.g(session)
                val sessionInfo = this.secondArg as com.appodeal.ads.utils.session.b
                val storage = (owner.b as com.appodeal.ads.storage.a).a
                CoroutineLauncher.launch(
                    storage.b.value as CoroutineScope,
                    null,
                    null,
                    SuspendCallbackLambda(storage, sessionInfo, null, 24),
                    3
                )
                return Unit
            }

            12 -> {
                CoroutineUtilsKt.throwOnFailure(`$result`)
                val key = this.firstArg as com.appodeal.consent.cache.e
                com.moloco.sdk.internal.publisher.d0.I("[PrivacyPreferences] - getCmpConsent: " + key.a, null)
                // The stack-data key reads base64 text stored under "stack_consent_data" and
                // decodes it with TextEncoding's charset. Every other key reads the raw string
                // stored under key.a.
                val isStackData = key == com.appodeal.consent.cache.e.c
                val preferences = (this.secondArg as com.appodeal.consent.cache.d).a
                val consentString: String?
                if (isStackData) {
                    val stored = preferences.getString("stack_consent_data", null)
                    consentString = if (stored != null) {
                        val charset: Charset = TextEncoding.charset
                        val bytes = stored.toByteArray(charset)
                        val decoded = Base64.decode(bytes, 0)
                        String(decoded, charset)
                    } else {
                        null
                    }
                } else {
                    consentString = preferences.getString(key.a, null)
                }
                // A missing value gives null. Text that is not valid JSON is caught as a
                // ResultFailure and also gives null, so callers cannot tell the two cases apart.
                if (consentString == null) {
                    return null
                }
                val parsed: Any = try {
                    JSONObject(consentString)
                } catch (e: Throwable) {
                    ResultFailure(e)
                }
                return if (parsed is ResultFailure) null else parsed as JSONObject
            }

            13 -> {
                CoroutineUtilsKt.throwOnFailure(`$result`)
                val owner = this.receiver as com.moloco.sdk.internal.publisher.x
                // The owner's j flag is set before the listener is called.
                owner.j = true
                val listener = this.firstArg as com.moloco.sdk.internal.publisher.y
                val adUnitId = owner.b
                val bid = this.secondArg as com.moloco.sdk.internal.ortb.model.q
                val price = bid.b
                // The ad info is built from the owner's b value and the bid's price and e values.
                // The creative type comes from the current bid's ext and is null when that bid or
                // its ext is missing.
                val ad: MolocoAd = createAdInfo(adUnitId, price, bid.e)
                var creativeType: com.moloco.sdk.internal.ortb.model.c1? = null
                val currentBid = com.moloco.sdk.internal.publisher.x.a(owner.l)
                if (currentBid != null) {
                    val ext = currentBid.d
                    if (ext != null) {
                        creativeType = ext.d
                    }
                }
                listener.c(ad, creativeType)
                return Unit
            }

            14 -> {
                CoroutineUtilsKt.throwOnFailure(`$result`)
                val owner = this.receiver as com.moloco.sdk.internal.publisher.a1
                val error = this.firstArg as com.moloco.sdk.internal.r
                val creativeType = this.secondArg as com.moloco.sdk.internal.ortb.model.c1
                (owner as com.moloco.sdk.internal.publisher.y).a(error, creativeType)
                return Unit
            }

            15 -> {
                val sharedPreferences = (this.firstArg as com.moloco.sdk.internal.services.e).a
                val key = this.secondArg as String?
                CoroutineUtilsKt.throwOnFailure(`$result`)
                // Int, String, Float and Boolean use their own setters. Double and Long are stored
                // as strings, so 2.5 becomes "2.5" and 10L becomes "10", and readers must parse
                // them back. Any other type, including null, is only logged. Every write uses
                // apply, so it is not on disk yet when this case returns.
                when (val value = this.receiver) {
                    is Int ->
                        sharedPreferences.edit().putInt(key, value).apply()

                    is String ->
                        sharedPreferences.edit().putString(key, value).apply()

                    is Float ->
                        sharedPreferences.edit().putFloat(key, value).apply()

                    is Boolean ->
                        sharedPreferences.edit().putBoolean(key, value).apply()

                    is Double ->
                        sharedPreferences.edit().putString(key, value.toString()).apply()

                    is Long ->
                        sharedPreferences.edit().putString(key, value.toString()).apply()

                    else -> MolocoLogger.warn(
                        "ContentValues",
                        "Unexpected value type: $value for key: $key"
                    )
                }
                return Unit
            }

            16 -> {
                CoroutineUtilsKt.throwOnFailure(`$result`)
                val context = this.receiver as Context
                val intent = Intent(context, VastActivity::class.java)
                val adConfig = this.firstArg as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.r
                val bundleId = this.secondArg as String?
                val startMuted = adConfig.a
                val inlineConfig = adConfig.i
                val autoInlineConfig = adConfig.j
                intent.putExtra("START_MUTED", startMuted)
                intent.putExtra("CLOSE_DELAY_SECONDS", adConfig.d)
                intent.putExtra("DEC_DELAY_SECONDS", adConfig.e)
                val skipEnabled = adConfig.b
                if (skipEnabled != null) {
                    intent.putExtra("SKIP_ENABLED", skipEnabled)
                }
                intent.putExtra("SKIP_DELAY_SECONDS", adConfig.c)
                intent.putExtra("AUTO_STORE_ON_SKIP", adConfig.f)
                intent.putExtra("AUTO_STORE_ON_COMPLETE", adConfig.g)
                if (inlineConfig != null) {
                    intent.putExtra("ANDROID_INLINE_ENABLED", inlineConfig.a)
                }
                if (inlineConfig != null) {
                    intent.putExtra("ANDROID_INLINE_URL", inlineConfig.b)
                }
                if (autoInlineConfig != null) {
                    // The auto-inline enabled flag is true whenever an auto-inline config exists.
                    // The clickthrough extra also requires a non-null value within that config.
                    intent.putExtra("ANDROID_AUTOINLINE_ENABLED", true)
                }
                if (autoInlineConfig != null) {
                    intent.putExtra("ANDROID_AUTOINLINE_SKIP", autoInlineConfig.a)
                }
                if (autoInlineConfig != null) {
                    intent.putExtra("ANDROID_AUTOINLINE_EVENTLINK", autoInlineConfig.b)
                }
                if (autoInlineConfig != null) {
                    val clickThrough = autoInlineConfig.c
                    if (clickThrough != null) {
                        intent.putExtra("ANDROID_AUTOINLINE_CLICKTHROUGH", clickThrough)
                    }
                }
                if (bundleId != null) {
                    intent.putExtra("BUNDLE_ID", bundleId)
                }
                intent.flags = 268435456
                // The activity starts from whatever Context is held in receiver, with the flags
                // set just above.
                context.startActivity(intent)
                return Unit
            }

            17 -> {
                CoroutineUtilsKt.throwOnFailure(`$result`)
                // Checks that the scope is still active before the parser is touched. When k1.B
                // returns true for the parser, nextTag is called before the event is checked.
                CoroutineChecks.ensureActive(this.receiver as CoroutineScope)
                val parser = this.firstArg as XmlPullParser
                if (com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.k1.B(parser)) {
                    parser.nextTag()
                }
                // At end of document (event 1) nothing is read and the Ref keeps its old value.
                // Any event other than a start tag (2) is passed to StateChecks.fail.
                if (parser.eventType != 1) {
                    if (parser.eventType != 2) {
                        StateChecks.fail("iterateCurrentTagEvents call is allowed only for START_TAG event")
                        return null
                    }
                    val startDepth = parser.depth
                    // Collect the trimmed text of the current tag; nested tags one level down are skipped.
                    while (parser.depth >= startDepth) {
                        // A relative depth of 0 is the tag itself, where text is taken and its end
                        // tag stops the loop. Depth 1 is a child tag's start and is handed to
                        // k1.C. Deeper levels are only stepped over.
                        val relativeDepth = parser.depth - startDepth
                        if (relativeDepth != 0) {
                            if (relativeDepth == 1) {
                                com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.k1.C(parser)
                            }
                        } else if (parser.eventType != 2) {
                            // Whitespace-only text is ignored. Each later non-blank text at the
                            // tag's own depth overwrites the Ref, so the last one wins.
                            if (parser.eventType == 4 && parser.text.let { it != null && !StringUtils.isBlank(it) }) {
                                val trimmed = StringUtils.trim(parser.text).toString()
                                (this.secondArg as Ref.ObjectRef<Any?>).element = trimmed
                            } else if (parser.eventType == 3) {
                                // The end tag at the starting depth ends the loop before next is
                                // called, leaving the parser on that end tag.
                                break
                            }
                        }
                        parser.next()
                    }
                }
                return Unit
            }

            18 -> {
                val adRenderer = this.firstArg as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.m
                val tracker: ValueBundle? = adRenderer.b_3
                CoroutineUtilsKt.throwOnFailure(`$result`)
                val event = this.receiver as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion.e
                // Companion event type d sends the tracker's url list (fourth) through its fifth
                // entry with the e0 event type, if the tracker and urls are present. It then
                // passes an ad.c built from event.a to adRenderer.c.
                if (event is com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion.d) {
                    if (tracker != null) {
                        val eventType = com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.model.e0.Companion
                        val urls = tracker.fourth as List<String>?
                        if (urls != null) {
                            (tracker.fifth as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.m1)
                                .a(urls, eventType, null, null)
                        }
                    }
                    adRenderer.c(com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.c(event.a))
                } else if (event is com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion.a) {
                    // Type a passes the fixed ad.a object. Type c first calls dispatch on the
                    // tracker when there is one, then passes ad.b.
                    adRenderer.c(com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.a.a)
                } else if (event is com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion.c) {
                    tracker?.dispatch()
                    adRenderer.c(com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.b.a)
                } else {
                    // Type b calls destroy on the a field of secondArg. Any other event type fails
                    // the match and the case returns null.
                    if (event !is com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion.b) {
                        MatchFailures.noBranchMatched()
                        return null
                    }
                    (this.secondArg as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.t).a
                        .destroy()
                }
                return Unit
            }

            19 -> {
                CoroutineUtilsKt.throwOnFailure(`$result`)
                val bridge = this.receiver as ObjectBridge
                val objectId = this.firstArg as String
                // A missing object and an object of the wrong type are each reported with the
                // method name "onClickResolved". Otherwise the call is queued on the main thread,
                // so this case returns before the target runs.
                val target = bridge.findObject(objectId)
                if (target == null) {
                    bridge.reportMissingObject("onClickResolved", objectId)
                } else if (TargetObject::class.java.isInstance(target)) {
                    if (TargetObject::class.java.isInstance(target)) {
                        // Selector 0 is the onClickResolved call here, and it receives secondArg,
                        // which may be null.
                        MainThread.post(BridgeCallRunnable(0, target, this.secondArg as ClickResolution?))
                    }
                } else {
                    bridge.reportWrongType("onClickResolved", objectId, "TargetObject")
                }
                return Unit
            }

            20 -> {
                CoroutineUtilsKt.throwOnFailure(`$result`)
                val bridge = this.receiver as ObjectBridge
                val objectId = this.firstArg as String
                // Same lookup pattern for "simulateClick": the target must be an AdElement. The
                // click options may be null.
                val target = bridge.findObject(objectId)
                if (target == null) {
                    bridge.reportMissingObject("simulateClick", objectId)
                } else if (AdElement::class.java.isInstance(target)) {
                    if (AdElement::class.java.isInstance(target)) {
                        // Selector 1 is the simulateClick call here. It runs later on the main
                        // thread.
                        MainThread.post(BridgeCallRunnable(1, target, this.secondArg as ClickOptions?))
                    }
                } else {
                    bridge.reportWrongType("simulateClick", objectId, "AdElement")
                }
                return Unit
            }

            21 -> {
                CoroutineUtilsKt.throwOnFailure(`$result`)
                val bridge = this.receiver as ObjectBridge
                val objectId = this.firstArg as String
                // Same lookup pattern for "start": the target must be Startable. The string
                // argument may be null.
                val target = bridge.findObject(objectId)
                if (target == null) {
                    bridge.reportMissingObject("start", objectId)
                } else if (Startable::class.java.isInstance(target)) {
                    if (Startable::class.java.isInstance(target)) {
                        // Selector 2 is the start call here. It runs later on the main thread.
                        MainThread.post(BridgeCallRunnable(2, target, this.secondArg as String?))
                    }
                } else {
                    bridge.reportWrongType("start", objectId, "Startable")
                }
                return Unit
            }

            else -> {
                CoroutineUtilsKt.throwOnFailure(`$result`)
                val processor = this.receiver as BitmapProcessor
                val bitmap = this.firstArg as Bitmap
                val rect = this.secondArg as Rect
                // Case 22 returns the calculator's result for the bitmap and rect, and invoke
                // passes that result back to the caller.
                return processor.calculator.calculate(bitmap, rect)
            }
        }
    }
}
