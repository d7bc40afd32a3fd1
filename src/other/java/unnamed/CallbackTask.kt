/*
 * Runs one of many small deferred actions, picked by the integer kind and applied to the receiver
 * and argument stored at construction. Each branch casts those two values to the types it expects,
 * so a kind paired with the wrong payload fails with ClassCastException when invoke runs. The
 * branches include searching a composition slot table for a value and building a source trace,
 * building enum descriptors and alternative JSON name maps, finishing navigation transitions or
 * trimming a back stack, walking a hashed set, cutting the path out of a URL, and forwarding ad
 * SDK callbacks. Any kind outside 0 to 20 falls through to the banner branch.
 */
package unnamed

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.FrameLayout

import androidx.fragment.app.Fragment

import com.appodeal.ads.AdObject
import com.appodeal.ads.analytics.models.SdkInternalEvent
import com.appodeal.ads.inapp.InAppPurchase
import com.appodeal.ads.modules.common.internal.adunit.ImpressionLevelData
import com.appodeal.ads.modules.common.internal.context.ContextProvider
import com.appodeal.ads.modules.common.internal.domain.ParsePriceUseCase
import com.appodeal.ads.unified.UnifiedMrecCallback
import com.appodeal.ads.unified.UnifiedNativeAd
import com.moloco.sdk.publisher.MolocoInitStatus
import com.moloco.sdk.publisher.MolocoInitializationListener
import com.vungle.ads.VungleBannerView

import java.util.WeakHashMap

import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Ref

import kotlinx.serialization.descriptors.SerialDescriptor

import org.bidon.sdk.adapter.AdSource
import org.bidon.sdk.ads.banner.BannerView

class CallbackTask(
    val kind: Int,
    val receiver: Any?,
    val argument: Any?,
) : Function0<Any?> {

    /**
     * Builds a kind 3 task; entry and logging are accepted but not stored, so only state and
     * fragment reach invoke.
     */
    constructor(
        entry: NavigationEntry?,
        state: NavigatorStateHolder?,
        logging: FragmentLogging?,
        fragment: Fragment?
    ) : this(3, state, fragment)

    /**
     * Builds a kind 5 task that trims the back stack at entry; flag is not stored.
     */
    constructor(state: NavigatorStateHolder?, entry: NavigationEntry?, flag: Boolean) : this(5, state, entry)

    override operator fun invoke(): Any? {
        when (this.kind) {
            0 -> {
                val task = this.receiver as CompositionInspector
                val key = this.argument
                val builderHelper = task.composition
                val altBuilder = builderHelper.slotTable
                // The reader is closed in the finally block, so a cast failure during the scan
                // does not leave it open.
                val reader = altBuilder.openReader()
                // Locate the first group whose node, or one of whose slots, holds the key
                var position: SlotPosition? = null
                try {
                    var group = 0
                    // Groups are visited in index order and the first match wins, with a group's
                    // node checked before its slots.
                    search@ while (group < altBuilder.groupsSize) {
                        if (reader.isNode(group)) {
                            val slot = reader.node(group)
                            // Matching uses identity (===), not equals, and also accepts an
                            // ObserverHolder whose observer is the key.
                            if (slot === key || (slot as? ObserverHolder)?.observer === key) {
                                position = SlotPosition(group, null)
                                break
                            }
                        }
                        val groups = reader.groups
                        val start = SlotArrays.dataAnchor(group, groups)
                        val next = group + 1
                        // The slot count is the next group's value at offset 4 of its five-int
                        // record minus this group's data anchor; the last group uses
                        // reader.slotCount instead. For example, an anchor of 10 with a next value
                        // of 13 scans slots 0 to 2.
                        val slotCount = (if (next < reader.groupCount) groups[next * 5 + 4] else reader.slotCount) - start
                        for (j in 0 until slotCount) {
                            val slot2 = reader.slotAt(group, j)
                            if (slot2 === key || (slot2 as? ObserverHolder)?.observer === key) {
                                position = SlotPosition(group, j)
                                // The labelled break leaves both the slot loop and the group loop
                                // at once.
                                break@search
                            }
                        }
                        group = next
                    }
                } finally {
                    reader.close()
                }
                val list = if (position != null) {
                    // A second reader is opened because the first was already closed after the
                    // search.
                    val traceReader = altBuilder.openReader()
                    val trace = try {
                        SerializationUtilsKt.collectTrace(traceReader, position.group, position.slotIndex)
                    } finally {
                        traceReader.close()
                    }
                    // The trace for the matched slot is appended after the composition's parent
                    // trace; when nothing matched, the result is an empty list with the same call
                    // site.
                    CollectionOps.plus(builderHelper.parentTrace() as Iterable<*>, trace)
                } else {
                    EmptyListHolder.instance
                }
                return SourceTrace(list, builderHelper.callSite)
            }
            1 -> {
                val task = this.receiver as Function1<Any?, Any?>
                val ref = this.argument as Ref.ObjectRef<*>
                // The element is read when invoke runs, so later changes to the ref after
                // construction are seen.
                task.invoke(ref.element)
                return Unit
            }
            2 -> {
                val task = this.receiver as EnumValueSerializer
                val name = this.argument as String
                // A descriptor that is already set is returned as is; otherwise one named by the
                // argument is built with one element per enum constant, in declaration order, each
                // added with false.
                val serialDescriptor = task.overriddenDescriptor as EnumTypeDescriptor? ?: run {
                    val members = task.values as Array<Enum<*>>
                    val descriptor = EnumTypeDescriptor(name, members.size)
                    for (member in members) {
                        descriptor.addElement(member.name, false)
                    }
                    descriptor
                }
                return serialDescriptor
            }
            3 -> {
                val task = this.receiver as NavigatorStateHolder
                val fragment = this.argument as Fragment
                // Every transition still in progress is marked complete, not only the ones tied to
                // this fragment.
                for (item in task.transitionsInProgress.state.value as Iterable<*>) {
                    val entry = item as NavigationEntry
                    if (FragmentLogging.isVerboseLoggingEnabled()) {
                        Log.v("FragmentNavigator", "Marking transition complete for entry $entry due to fragment $fragment viewmodel being cleared")
                    }
                    task.markTransitionComplete(entry)
                }
                return Unit
            }
            4 -> {
                val descriptor = this.receiver as SerialDescriptor
                val json = this.argument as JsonFormat
                val indices = LinkedHashMap<String, Int>()
                SerializationUtilsKt.namingStrategy(json, descriptor)
                val elementsCount = descriptor.elementsCount
                for (i in 0 until elementsCount) {
                    val annotations = descriptor.getElementAnnotations(i) as Iterable<*>
                    val collection = ArrayList<AlternativeNames>()
                    for (element in annotations) {
                        if (element is AlternativeNames) {
                            collection.add(element)
                        }
                    }
                    // Elements with no AlternativeNames annotation yield null here and are
                    // skipped, as are annotations whose names are null.
                    val namesAnnotation = CollectionOps.singleOrNull(collection) as AlternativeNames?
                    if (namesAnnotation == null) continue
                    val names = namesAnnotation.names ?: continue
                    for (name in names) {
                        val kindString = if (descriptor.kind == KindConstants.enumKind) "enum value" else "property"
                        // Names are shared across all elements, so a repeat throws. For example,
                        // element 0 named "a" and "b" followed by element 2 named "b" throws at
                        // "b" and cites elements 0 and 2.
                        if (indices.containsKey(name)) {
                            throw JsonFormatException("The suggested name '$name' for $kindString ${descriptor.f(i)} is already one of the names for $kindString ${descriptor.f((CoroutineUtilsKt.valueFor(name, indices) as Number).toInt())} in $descriptor")
                        } else {
                            indices.put(name, i)
                        }
                    }
                }
                // When no element supplied alternative names, the shared empty map is returned
                // instead of the new LinkedHashMap.
                return if (indices.isEmpty()) EmptyMapHolder.instance else indices
            }
            5 -> {
                val task = this.receiver as NavigatorStateHolder
                val fragment = this.argument as NavigationEntry
                // Reading and replacing the back stack both happen under backStackLock, so another
                // holder of the lock cannot change it in between.
                synchronized(task.backStackLock) {
                    val entries = task.backStack
                    val descriptor = entries.value as Iterable<*>
                    val generator = ArrayList<Any?>()
                    for (element in descriptor) {
                        // Entries are kept up to the first one equal to the given entry, which is
                        // dropped along with everything after it. For example, [A, B, C] with B
                        // becomes [A]; if B is absent, all entries are kept.
                        if (element as NavigationEntry == fragment) break
                        generator.add(element)
                    }
                    entries.updateState(null, generator)
                    return Unit
                }
            }
            6 -> {
                val task = this.receiver as HashSlotSet
                val callback = this.argument as ValueSink
                val elements = task.elements
                val metadata = task.metadata
                // Each long packs eight one-byte slot markers; with fewer than two longs, last is
                // negative and nothing is visited.
                val last = metadata.size - 2
                if (last >= 0) {
                    var index = 0
                    while (true) {
                        var current = metadata[index]
                        // A group of eight slots in which at least one slot is full
                        if (((current.inv() shl 7) and current and -9187201950435737472L) != -9187201950435737472L) {
                            // This yields 8 for every group before the last and 7 for the group at
                            // last. For example, with last = 2, indices 0 and 1 scan eight slots
                            // and index 2 scans seven.
                            val sizeIter = 8 - (index - last).inv().ushr(31)
                            for (i in 0 until sizeIter) {
                                // A marker byte below 128, with its high bit clear, marks a full
                                // slot; the element index is index * 8 plus the byte position.
                                if ((current and 255L) < 128L) {
                                    callback.onValue(elements[(index shl 3) + i])
                                }
                                current = current shr 8
                            }
                            // Only the final group scans fewer than eight slots, so this ends the
                            // loop after it.
                            if (sizeIter != 8) break
                        }
                        if (index == last) break
                        index++
                    }
                }
                return Unit
            }
            7 -> {
                val segments = this.receiver as ArrayList<*>
                val url = this.argument as ParsedUrl
                val str = url.urlString
                var ret = ""
                if (!segments.isEmpty()) {
                    val start = TextScan.indexOf(str, '/', url.scheme.name.length + 3, 4)
                    if (start != -1) {
                        val end = TextScan.indexOfAny(
                            str,
                            charArrayOf('?', '#'),
                            start,
                            false
                        )
                        // The path stops before the first '?' or '#', or runs to the end; for the
                        // example above it is "/a/b". The result stays empty when segments is
                        // empty or no '/' is found.
                        val path = if (end == -1) str.substring(start) else str.substring(start, end)
                        ret = path
                    }
                }
                return ret
            }
            8 -> {
                val ad = this.receiver as AdObject
                val impressionLevelData = this.argument as ImpressionLevelData
                return SdkInternalEvent.SdkIldReceived(ad.a_3.l(), impressionLevelData)
            }
            9 -> {
                val context = this.receiver as Context
                val inAppPurchase = this.argument as InAppPurchase
                val refA = com.appodeal.ads.v0.a
                val t = context.applicationContext
                // A price that cannot be parsed is recorded as 0.0 instead of being dropped, and
                // the currency is passed through unchanged.
                val inn = (com.appodeal.ads.v0.l_2.value as ParsePriceUseCase).invoke(inAppPurchase.price, inAppPurchase.currency) ?: 0.0
                com.appodeal.ads.v0.c(t, inn, inAppPurchase.currency)
                return Unit
            }
            10 -> {
                val ad = this.receiver as UnifiedNativeAd
                val callback = this.argument as com.appodeal.ads.s0
                // The click goes through a wrapper built from the callback with 0.
                ad.processClick(com.appodeal.ads.r0(callback, 0))
                return Unit
            }
            11 -> {
                val ad = this.receiver as com.appodeal.ads.n6
                val args = this.argument as com.appodeal.ads.a1
                return com.appodeal.ads.analytics.breadcrumbs.a("Show", ad.l(), args)
            }
            12 -> {
                val callback = this.receiver as UnifiedMrecCallback
                val ad = this.argument as VungleBannerView
                callback.onAdLoaded(ad)
                return Unit
            }
            13 -> {
                val ad = this.receiver as com.appodeal.ads.t5
                val args = this.argument as com.appodeal.ads.u3
                return com.appodeal.ads.analytics.breadcrumbs.a("Show", ad.l(), args)
            }
            14 -> {
                val contextProvider = this.receiver as ContextProvider
                val s = this.argument as String
                // Mode 0 is Context.MODE_PRIVATE, and the file name comes from the argument,
                // opened on the application context.
                return contextProvider.applicationContext.getSharedPreferences(s, 0)
            }
            15 -> {
                val container = this.receiver as FrameLayout
                val mrecCallbacks = this.argument as com.moloco.sdk.internal.b
                val views: WeakHashMap<*, *>? = ViewAttachRegistry.views
                val isAttached = container.isAttachedToWindow
                // When the container is not yet attached, the callback is deferred to an
                // attach-state listener; otherwise it runs at once.
                if (!isAttached) {
                    container.addOnAttachStateChangeListener(com.moloco.sdk.internal.a(container, mrecCallbacks, container))
                } else {
                    mrecCallbacks.a(container)
                }
                return Unit
            }
            16 -> {
                val task = this.receiver as MolocoInitializationListener
                val status = this.argument as MolocoInitStatus
                task.onMolocoInitializationStatus(status)
                return Unit
            }
            17 -> {
                val view = this.receiver as View
                val listener = this.argument as com.appodeal.ads.utils.i
                // Detaches the stored listener from the view, so it no longer receives attach or
                // detach events.
                view.removeOnAttachStateChangeListener(listener)
                return Unit
            }
            18 -> {
                val observable = this.receiver as RenderObservable
                val observer = this.argument as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.q
                observable.accept(observer)
                return Unit
            }
            19 -> {
                val markup = this.receiver as String
                val creative = this.argument as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.ad.a
                return com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.ad.loader.a(markup, creative.a, creative.c)
            }
            20 -> {
                val wrapper = this.receiver as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.v
                val vast = this.argument as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.e?
                val impressionUrls = ArrayList<Any?>()
                val clickThroughList = ArrayList<Any?>()
                val clickTrackerList = ArrayList<Any?>()
                val closeUrls = ArrayList<Any?>()
                val skipUrls = ArrayList<Any?>()

                // A null vast yields a result whose lists are all empty.
                if (vast != null) {
                    for (group in vast.c) {
                        val adEntries = group as List<*>
                        val skipAppearances = ArrayList<Any?>()
                        val extensions = ArrayList<Any?>()
                        val deliverable = ArrayList<com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.model.j>()
                        for (element in adEntries) {
                            val item = element as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.model.j
                            val delivery = item.d
                            // Only items whose d is null or blank are kept; any non-blank value
                            // drops the item from every list below.
                            if (delivery != null && !TextScan.isBlank(delivery)) continue
                            deliverable.add(item)
                        }
                        for (swap in deliverable) {
                            val entry = swap.e
                            // Impression, click-through and click-tracking values are gathered
                            // into single flat lists across all groups, while skip appearances and
                            // extensions are gathered per group.
                            if (entry is com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.model.l) {
                                val item = entry.a
                                CollectionCopy.appendTo(item.d, impressionUrls)
                                val interactions = item.e
                                if (interactions != null) {
                                    CollectionCopy.appendTo(interactions.b, clickThroughList)
                                    CollectionCopy.appendTo(interactions.c, clickTrackerList)
                                }
                                CollectionCopy.appendTo(item.f, skipAppearances)
                                continue
                            }
                            if (entry is com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.model.k) {
                                CollectionCopy.appendTo(entry.a, extensions)
                                continue
                            }
                            // An entry of any other type stops the whole build, and the method
                            // returns null.
                            BranchGuard.fail()
                            return null
                        }
                        // One nested list per group is appended here even when empty, so both
                        // outer lists have one item per group in order.
                        closeUrls.add(skipAppearances)
                        skipUrls.add(extensions)
                    }
                }
                return com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.f(
                    impressionUrls,
                    com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.model.a(null, clickThroughList, clickTrackerList),
                    closeUrls,
                    skipUrls
                )
            }
            else -> {
                val ad = this.receiver as BannerView
                val callback = this.argument as AdSource.Banner
                // Handles every kind not matched above.
                return BannerView.g(ad, callback)
            }
        }
    }
}
