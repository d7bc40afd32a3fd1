/*
 * A single suspend lambda type serves many small tasks, selected by an integer kind. create copies
 * the kind into a fresh instance and stores the incoming value in input, and invoke builds that
 * instance for each call and runs invokeSuspend once. Each branch first passes the resume value to
 * throwOnFailure and then works on input. Most kinds return a Boolean test of input, such as
 * non-null, non-empty set, equality to a state or type check, while kinds 0 and 24 perform a side
 * effect and return null or Unit.
 */
package unnamed

import com.appodeal.ads.ext.logInternal
import com.appodeal.ads.network.NetworkState
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastActivity
import java.lang.ref.WeakReference
import kotlin.Pair
import kotlin.coroutines.Continuation
import kotlin.jvm.functions.Function2

/**
 * The base class receives the arity, and kind stays fixed for this instance and for every instance
 * created from it.
 */
class SuspendDispatcher(arity: Int, completion: Continuation<Any?>?, val kind: Int) : SuspendLambdaBase(arity, completion), Function2<Any?, Continuation<Any?>, Any?> {
    /**
     * input is assigned only by create, so an instance built directly by the constructor has a
     * null input until one is created from it.
     */
    var input: Any? = null

    override fun create(value: Any?, completion: Continuation<Any?>?): Continuation<*> {
        // Arity 2 matches the two parameters of Function2, and the caller's completion is passed
        // on so the new instance resumes it.
        val result = SuspendDispatcher(2, completion, kind)
        result.input = value
        return result
    }

    override fun invoke(p1: Any?, p2: Continuation<Any?>): Any? {
        val result = create(p1, p2) as SuspendDispatcher
        // For kinds 0 and 24 invoke returns null and Unit whatever invokeSuspend gives back; every
        // other kind returns invokeSuspend's result unchanged.
        return when (kind) {
            0 -> {
                result.invokeSuspend(Unit)
                null
            }
            24 -> {
                result.invokeSuspend(Unit)
                Unit
            }
            else -> result.invokeSuspend(Unit)
        }
    }

    override fun invokeSuspend(value: Any?): Any? {
        when (kind) {
            0 -> {
                ResultChecks.throwOnFailure(value)
                val session = input as AdSession
                // The other call is made only when the request's attributes contain MARKER; both
                // paths return null.
                if (session.call().request().attributes.getOrNull(AttributeKey.MARKER) == null) {
                    return null
                }
                com.appodeal.ads.r1.i()
                return null
            }
            24 -> {
                ResultChecks.throwOnFailure(value)
                val layout = input as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.x
                var asset: com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion.h? = null
                // An asset is taken only from layouts of type t or u; any other layout leaves it
                // null, so the reset below is skipped.
                when (layout) {
                    is com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.t -> asset = layout.a
                    is com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.u -> asset = layout.a
                    else -> {}
                }
                asset?.reset()
                return Unit
            }
            1 -> {
                ResultChecks.throwOnFailure(value)
                val result = input
                // This is true for anything that is not a PendingCall, null included.
                return result !is PendingCall
            }
            2 -> {
                ResultChecks.throwOnFailure(value)
                val result = input
                return result == LifecyclePhase.ShutDown
            }
            3 -> {
                ResultChecks.throwOnFailure(value)
                val result = input
                return result != StartupStep.START
            }
            4, 5, 6, 7 -> {
                ResultChecks.throwOnFailure(value)
                // A non-Set input makes this cast throw, while an empty set yields false; kinds 11
                // to 13 apply the same test.
                val set = input as Set<*>
                return set.isNotEmpty()
            }
            8 -> {
                ResultChecks.throwOnFailure(value)
                val ref = input as WeakReference<*>
                // The reference is read twice, so the referent can be cleared between the log line
                // and the result, and the two may disagree.
                logInternal("ContextProvider", Strings.withPrefix(ref.get(), "AwaitResumedActivity: "))
                return ref.get() != null
            }
            9 -> {
                ResultChecks.throwOnFailure(value)
                val result = input
                // Only NetworkState.Enabled yields true; every other state gives false.
                return result == NetworkState.Enabled
            }
            10 -> {
                ResultChecks.throwOnFailure(value)
                val result = input
                return result is com.appodeal.ads.regulator.k
            }
            11, 12, 13 -> {
                ResultChecks.throwOnFailure(value)
                val set = input as Set<*>
                return set.isNotEmpty()
            }
            14 -> {
                ResultChecks.throwOnFailure(value)
                val result = input
                return result is com.appodeal.advertising.d
            }
            15 -> {
                ResultChecks.throwOnFailure(value)
                val result = input
                // Kinds 15 to 18, 21 and every unknown kind only test that input is non-null.
                return result != null
            }
            16, 17 -> {
                ResultChecks.throwOnFailure(value)
                val result = input
                return result != null
            }
            18 -> {
                ResultChecks.throwOnFailure(value)
                val result = input
                return result != null
            }
            19 -> {
                ResultChecks.throwOnFailure(value)
                // The result is true when the flag is set or an error is present. For example,
                // (false, null) gives false, while (false, some error) gives true; a null first
                // element makes the Boolean cast throw.
                val result = input as Pair<*, *>
                val b1 = result.first as Boolean
                val b2 = result.second as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.d?
                return b1 || b2 != null
            }
            20 -> {
                ResultChecks.throwOnFailure(value)
                val result = input as Pair<*, *>
                val b1 = result.first as Boolean
                val b2 = result.second as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.g?
                return b1 || b2 != null
            }
            21 -> {
                ResultChecks.throwOnFailure(value)
                val result = input
                return result != null
            }
            22 -> {
                ResultChecks.throwOnFailure(value)
                val result = input as Pair<*, *>
                val b1 = result.first as Boolean
                val b2 = result.second as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.renderer.errors.f0?
                return b1 || b2 != null
            }
            23 -> {
                ResultChecks.throwOnFailure(value)
                val result = input as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.d
                VastActivity.d
                // The result is true when the state is of type c or equals the constant b.d, and
                // false for any other state.
                val expr = result is com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.c
                val b2 = result == com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.b.d
                return expr || b2
            }
            else -> {
                ResultChecks.throwOnFailure(value)
                val result = input
                return result != null
            }
        }
    }
}
