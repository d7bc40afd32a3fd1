/*
 * Packs many unrelated no-argument callbacks into one Function0: each instance holds an integer id
 * and two captured values, and invoke() switches on the id, casts target and arg to the types that
 * branch expects and runs its body. Branches fill ad-request device and geo builders, pick
 * ViewModel factories, build log strings, locate preference and datastore files, and run Compose
 * layout, placement and semantics steps. Apart from the Ref holders written by ids 10, 11 and 14,
 * no state outlives a call. The id and the two values must match, or a cast throws
 * ClassCastException.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import android.graphics.PointF
import android.location.Location
import android.view.KeyEvent
import android.webkit.ConsoleMessage
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.platform.AndroidComposeView
import androidx.compose.ui.semantics.SemanticsConfiguration
import com.explorestack.protobuf.adcom.Context
import com.dratanix.ui.home.HomeFragment
import com.dratanix.ui.settings.ConfigureDnsFragment
import com.dratanix.ui.settings.ContactUs
import com.dratanix.ui.settings.InviteFriends
import io.bidmachine.DeviceInfo
import io.bidmachine.TargetingParams
import io.bidmachine.o
import io.bidmachine.protobuf.sdk.Device
import java.io.File
import java.util.ArrayList
import java.util.Objects
import kotlin.Lazy
import kotlin.Unit
import kotlin.jvm.internal.Ref

/** Shared no-argument callback; [id] selects the body, [target] and [arg] are the captured values. */
class DispatchTask(val id: Int, val target: Any?, val arg: Any?) : BaseLambda(0), Function0<Any?> {

    /**
     * Side-effect branches return Unit and the rest return their value (string, factory, file,
     * preferences or task); any id not listed falls into else, which fills a geo builder.
     */
    override fun invoke(): Any? = when (id) {

        22 -> {
            val endPoint = arg as EndPoint
            val callback = target as EndPointHandler
            callback.invoke(endPoint)
            Unit
        }

        9 -> {
            val location = arg as String
            // For error message "timeout" and location "a.zip" the result is "Download failed
            // (timeout): a.zip".
            val error = (target as DownloadFailure).error
            "Download failed (${error.message}): $location"
        }

        21 -> {
            val session = arg as String
            val context = target as android.content.Context
            // The session string is used as the preferences file name, and MODE_PRIVATE keeps that
            // file readable only by this app.
            context.getSharedPreferences(
                session,
                android.content.Context.MODE_PRIVATE
            )
        }

        // Reading value forces the Lazy, so its initializer runs on the first invoke; the owner's
        // own default factory wins when it offers one, otherwise the fragment's factory is used.
        12 -> arg.let {
            val gr = it as Lazy<*>
            ((gr.value as StoreOwner) as? DefaultFactoryOwner)?.defaultViewModelProviderFactory
                ?: (target as HomeFragment).defaultViewModelProviderFactory
        }

        6 -> {
            val ifv = (target as o).m_2.b
            // Nothing is written when the value is null, and a blank string also leaves ifv unset
            // on the builder.
            ifv?.let {
                with(arg as Device.Builder) {
                    if (!StringChecks.isBlank(it)) {
                        setIfv(it)
                    }
                    ArrayList<Any>()
                }
            }
            Unit
        }

        8 -> with(target as DeviceInfo) {
            // Local extension so the carrier calls below read against the builder; MCC/MNC and
            // carrier are each set only when present and not blank.
            fun Context.Device.Builder.applyCarrierInfo() {
                getPhoneMCCMNC()
                    ?.also { mccmnc ->
                        if (!StringChecks.isBlank(mccmnc)) {
                            setMccmnc(mccmnc)
                        }
                        ArrayList<Any>()
                    }
                getPhoneCarrier()
                    ?.also { carrier ->
                        if (!StringChecks.isBlank(carrier)) {
                            setCarrier(carrier)
                        }
                        ArrayList<Any>()
                    }
            }

            (arg as Context.Device.Builder).applyCarrierInfo()
        }

        // Same lookup as id 12, with ContactUs as the fallback factory owner.
        5 ->
            ((arg as Lazy<*>).value as StoreOwner).let {
                ((it as? DefaultFactoryOwner)?.defaultViewModelProviderFactory ?: (target as ContactUs).defaultViewModelProviderFactory)
            }

        10 -> {
            (target as Ref.ObjectRef<Any?>).element = (arg as StateHolder).snapshot()
            Unit
        }

        3 -> {
            (target as EventDispatcher).apply {
                val event = arg as DispatchedEvent
                listener.invoke(event)
            }
            Unit
        }

        11 -> {
            (target as Ref.ObjectRef<Any?>).element = Lookups.resolve(arg as ResolveScope, ResolveKey.DEFAULT)
            Unit
        }

        2 ->
            (target as AndroidComposeView).apply {
                val view = (arg as EmbeddedViewHolder)
                // removeViewInLayout detaches without requesting a new layout pass; the
                // holder-to-node entry is removed first because the node it returns is the key to
                // drop from the other map, so the two maps stay mirrored.
                androidViewsHandler.removeViewInLayout(view)
                val layoutNodeToHolder = androidViewsHandler.layoutNodeToHolder
                val removedNode = androidViewsHandler.holderToLayoutNode.remove(view)
                TypeCasts.asMutableMap(layoutNodeToHolder).remove(removedNode)
                // Zero resets the view to IMPORTANT_FOR_ACCESSIBILITY_AUTO after it leaves the
                // hierarchy.
                view.importantForAccessibility = 0
            }.run { Unit }

        24 -> {
            val location = (target as LocationSource).invoke() as Location?
            location?.run {
                arg.let {
                    it as Context.Geo.Builder

                    with(it) {
                        setLat(latitude.toFloat())

                        setLon(longitude.toFloat())

                        // Accuracy is truncated to whole metres, for example 12.9 becomes 12;
                        // lastfix receives the fix time in milliseconds since the epoch.
                        setAccur(accuracy.toInt())

                        setLastfix(time)
                    }
                }
            }
            Unit
        }

        // Same lookup as id 12, with ConfigureDnsFragment as the fallback factory owner.
        4 ->
            ((arg as Lazy<*>).value as StoreOwner).let {
                ((it as? DefaultFactoryOwner)?.defaultViewModelProviderFactory ?: (target as ConfigureDnsFragment).defaultViewModelProviderFactory)
            }

        16 ->
            (target as LayoutCallbacks).owner.placementCallback()?.run {
                invoke(CoordinatesView(arg as WrappingNode))
            }.run { Unit }

        14 -> {
            val nodes = (target as LayoutNode).v
            val ref = arg as Ref.ObjectRef<Any?>
            // Walk the chain from tail to head and let each semantics node write into the configuration
            if (((nodes.head as ChainNode).aggregateChildKindSet and 8) != 0) {
                var node: ChainNode? = nodes.tail as TailNode
                while (node != null) {
                    if ((node.kindSet and 8) != 0) {
                        var current: ChainNode? = node
                        var stack: NodeVector? = null
                        while (current != null) {
                            if (current is SemanticsSource) {
                                // A merging source starts a fresh configuration in the ref; a
                                // source that does not merge writes into whatever the ref already
                                // holds, so the ref must already carry a SemanticsConfiguration in
                                // that case.
                                if (current.shouldMergeDescendants()) {
                                    val configuration = SemanticsConfiguration()
                                    ref.element = configuration
                                    configuration.c = true
                                }
                                if (current.shouldClearDescendants()) {
                                    (ref.element as SemanticsConfiguration).b = true
                                }
                                current.applySemantics(ref.element as SemanticsConfiguration)
                            } else if ((current.kindSet and 8) != 0 && current is DelegatingChainNode) {
                                // With exactly one matching delegate, current moves straight to
                                // it; with two or more, the held one and each later match go onto
                                // a stack created on demand with room for 16.
                                var delegate: ChainNode? = current.delegate
                                var count = 0
                                while (delegate != null) {
                                    if ((delegate.kindSet and 8) != 0) {
                                        if (++count == 1) {
                                            current = delegate
                                        } else {
                                            if (stack == null) {
                                                stack = NodeVector(arrayOfNulls<ChainNode>(16))
                                            }
                                            if (current != null) {
                                                stack.add(current)
                                                current = null
                                            }
                                            stack.add(delegate)
                                        }
                                    }
                                    delegate = delegate.child
                                }
                                if (count == 1) {
                                    // Skips the pop so the single matching delegate is visited on
                                    // the next pass.
                                    continue
                                }
                            }
                            // Takes the next pending node from the stack; the inner loop ends once
                            // this yields null.
                            current = VectorOps.popOrNull(stack)
                        }
                    }
                    node = node.parent
                }
            }
            Unit
        }

        1 ->
            AndroidComposeView.a(target as AndroidComposeView, arg as KeyEvent)

        15 -> {
            val placement = target as NodePlacement
            val wrapper = placement.outerNode().wrappedBy
            val scope = if (wrapper != null) {
                wrapper.placementScope
            } else {
                OwnerLookup.requireOwner(placement.layoutNode).placementScope
            }
            val params = arg as PlacementParams
            val layerBlock = params.layerBlock
            // Both paths record the placement and place the outer node at the requested position
            // combined with its apparent offset via OffsetMath.plus; only the layer block passed
            // to placeAt differs.
            if (layerBlock == null) {
                val node = placement.outerNode()
                val position = params.position
                val zIndex = params.zIndex
                PlacementScopeBase.notePlacement(node)
                node.placeAt(OffsetMath.plus(position, node.apparentOffset), zIndex, null)
            } else {
                val node = placement.outerNode()
                val position = params.position
                val zIndex = params.zIndex
                PlacementScopeBase.notePlacement(node)
                node.placeAt(OffsetMath.plus(position, node.apparentOffset), zIndex, layerBlock)
            }
            Unit
        }

        19 ->
            with(arg as ConsoleMessage) {
                val e = (target as String?).takeIf {
                    it !== null && it.isNotEmpty()
                }?.let { " at $it" } ?: "";
                {
                    "${message()}$e:${lineNumber()}"
                }()
            }

        0 ->
            with(target as ActionEvent) {
                "${action.actionValue}. Collected cache params: ${ParamsFormatter.format(arg as CacheParams)}"
            }

        23 ->
            with(target as TaskSetup) {
                // requireNonNull throws NullPointerException before any task is built when output
                // is null; the lazy options are forced here.
                SetupTask(
                    source,
                    Objects.requireNonNull(output),
                    lazyOptions.value as TaskOptions,
                    arg as TaskListener
                )
            }

        7 -> with(target as Context.Device.Builder) {
            setIfa(AdvertisingIdHolder.getAdvertisingId(arg as android.content.Context))
            // Limit-ad-tracking falls back to false when advertisingData is null.
            setLmt(AdvertisingIdHolder.advertisingData?.run {
                isLimitAdTrackingEnabled
                } ?: false)
            Unit
        }

        20 -> {
            // Name "settings" gives the file datastore/settings.preferences_pb under the app's
            // files directory.
            val dataStoreName = (arg as DataStoreSpec).dataStoreName + ".preferences_pb"
            val sprintDir = (target as android.content.Context).applicationContext.filesDir
            File(sprintDir, "datastore/$dataStoreName")
        }

        // A null holder is printed as "null" by the string template.
        17 -> "Hold media file ${(target as File).name}, holder: $arg"

        13 ->
            ((arg as Lazy<*>).value as StoreOwner).let {
                ((it as? DefaultFactoryOwner)?.defaultViewModelProviderFactory ?: (target as InviteFriends).defaultViewModelProviderFactory)
            }

        18 -> {
            val builder = StringBuilder("SimulateClick: distribution=").append(target as ClickDistribution)
                .append(", normalized=(")
            val point = arg as PointF
            // The builder already holds the distribution and x; the y value and the closing
            // parenthesis are handed to TextJoin.finish to complete the text.
            TextJoin.finish(builder.append(point.x).append(", "), point.y, ')')
        }

        else -> {
            arg.let { builder ->
                builder as Context.Geo.Builder
                // City and zip are set only when non-null; unlike id 24, only latitude and
                // longitude come from the device location, so accuracy and fix time stay unset.
                with(target as TargetingParams.Data) {
                    city?.let { builder.setCity(it) }

                    zip?.let { builder.setZip(it) }

                    deviceLocation?.run {
                        with(builder) {
                            setLat(latitude.toFloat())
                            setLon(longitude.toFloat())
                        }
                    }
                }
            }
            Unit
        }
    }
}
