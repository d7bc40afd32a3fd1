/*
 * A single Runnable carries a numeric type code plus a target and an argument, and on run() casts
 * both to the types that code expects and performs one small action with them. The caller picks
 * the branch at construction, but the casts only happen in run(), so a wrong pairing of code and
 * objects fails there with a ClassCastException. Several branches depend on state held by the
 * target, such as a lock object, a state field, an atomic flag or a provider slot, and their
 * correctness rests on the ordering kept inside each branch.
 */
package unnamed

import android.content.Context
import android.media.AudioManager
import android.util.LongSparseArray
import androidx.work.impl.workers.ConstraintTrackingWorker
import com.amazon.aps.ads.util.adview.ApsAdViewImpl
import com.amazon.aps.ads.util.adview.ApsAdViewWebBridge
import com.applovin.adview.AppLovinFullscreenActivity
import com.applovin.impl.sdk.AppLovinAdServiceImpl
import com.applovin.sdk.AppLovinAdLoadListener
import com.google.android.exoplayer2.audio.AudioRendererEventListener
import com.google.common.util.concurrent.ListenableFuture
import com.smaato.sdk.banner.viewmodel.BannerViewModel
import com.smaato.sdk.banner.widget.BannerView
import com.smaato.sdk.core.appbgdetection.AppBackgroundAwareHandler
import com.smaato.sdk.core.util.fi.Consumer
import com.smaato.sdk.core.violationreporter.AdQualityViolationReporter
import com.unity3d.services.ads.gmascar.managers.BiddingBaseManager
import com.unity3d.services.ads.gmascar.models.BiddingSignals
import io.bidmachine.AdRequest
import io.bidmachine.protobuf.RequestExtension
import kotlin.jvm.internal.Ref

/**
 * The three fields are fixed at construction; type selects the branch, and any value outside 0 to
 * 28 falls through to the final else branch.
 */
class DispatchRunnable2(val type: Int, val target: Any?, val argument: Any?) : Runnable {
    /**
     * This constructor always builds a type-5 task, so run() passes the future to
     * target.handleFuture.
     */
    constructor(target: FutureHolder, i: Int, argument: ListenableFuture<*>) : this(5, target, argument)

    override fun run() {
        when (type) {
            0 -> AdQualityViolationReporter.a(target as AdQualityViolationReporter, argument as String)
            1 -> AdRequest.b(target as io.bidmachine.o, argument as RequestExtension.Builder)
            // Types 2 to 4 read the presenter's listener when the task runs, not when it is
            // posted, so a listener set or cleared in between is the one that counts; with no
            // listener the event is dropped.
            2 -> {
                val presenter = target as AdPresenter
                val adEvent = argument as LoadEvent
                val listener = presenter.listener
                listener?.onLoad(presenter, adEvent)
            }
            3 -> {
                val presenter = target as AdPresenter
                val adEvent = argument as ErrorEvent
                val listener = presenter.listener
                listener?.onError(presenter, adEvent)
            }
            4 -> {
                val presenter = target as AdPresenter
                val adEvent = argument as ClickEvent
                val listener = presenter.listener
                listener?.onClick(presenter, adEvent)
            }
            5 -> (target as FutureHolder).handleFuture(argument as ListenableFuture<*>)
            6 -> (target as FutureHolder).handleResult(argument as ResultHolder)
            7 -> CacheUpdater.update(target as CacheHolder, argument as LongSparseArray<*>)
            8 -> AppBackgroundAwareHandler.b(target as AppBackgroundAwareHandler, argument as Runnable)
            9 -> {
                val releasable = target as Releasable
                val runnable = argument as Runnable
                // The finally block releases the target even when the runnable throws, and the
                // exception still propagates after the release.
                try {
                    runnable.run()
                } finally {
                    releasable.release()
                }
            }
            10 -> AppLovinAdServiceImpl.e(target as AppLovinAdLoadListener, argument as com.applovin.impl.sdk.ad.b)
            11 -> AppLovinFullscreenActivity.e(target as AppLovinFullscreenActivity, argument as Long)
            12 -> AppLovinFullscreenActivity.f(target as AppLovinFullscreenActivity, argument as com.applovin.impl.r2)
            13 -> ApsAdViewImpl.f(target as ApsAdViewImpl, argument as String)
            14 -> ApsAdViewWebBridge.a(target as ApsAdViewWebBridge, argument as String)
            15 -> {
                // The AudioManager is stored in the shared static field before the callback fires,
                // so the callback can already read it.
                LifecycleScopes.audioManager = (target as Context).getSystemService("audio") as AudioManager
                (argument as PlaybackCallback).onReady()
            }
            16 -> AudioRendererEventListener.EventDispatcher.c(target as AudioRendererEventListener.EventDispatcher, argument as String)
            17 -> {
                val manager = target as PresenterHost
                // The empty synchronized block waits for any thread holding the lock to leave it,
                // without holding the lock while the event is sent.
                synchronized(argument as Lock) {}
                val eventListener = manager.eventListener
                PlatformInfo.apiLevel
                val collector = eventListener.player.collector
                // The event time is built from the tracker's reading period, so it refers to the
                // period being read at the moment the task runs.
                collector.sendEvent(collector.createEventTime(collector.tracker.readingPeriod as PeriodId), 1013, EventInvocation(11))
            }
            18 -> {
                val manager = target as PresenterHostSecondary
                // This follows the same steps as type 17, using the secondary host and period
                // types and invocation code 12.
                synchronized(argument as Lock) {}
                val eventListener = manager.eventListener
                PlatformInfoSecondary.apiLevel
                val collector = eventListener.player.collector
                collector.sendEvent(collector.createEventTime(collector.tracker.readingPeriod as PeriodIdSecondary), 1013, EventInvocation(12))
            }
            19 -> {
                val stateOwner = target as StateOwner
                val newState = argument
                // The new state is stored even when it is equal to the old one, but only an actual
                // change sends anything. For example, 3 then 3 sends nothing, while 3 then 5 sends
                // session id 5 to renderer targets 1 and 2 and fires event 21.
                val oldState = stateOwner.state
                stateOwner.state = newState
                if (oldState != newState) {
                    val player = (stateOwner.holder as ComponentHolder).player
                    // This cast requires the previous state to be an Int too, so a null previous
                    // state throws here.
                    oldState as Int
                    val sessionId = newState as Int
                    player.checkThread()
                    player.sendRendererMessage(1, 10, sessionId)
                    player.sendRendererMessage(2, 10, sessionId)
                    player.listeners.sendEvent(21, ValueEvent(sessionId, 4))
                }
            }
            20 -> BannerViewModel.n(target as Consumer<*>, argument as BannerView)
            21 -> BiddingBaseManager.a(target as BiddingBaseManager, argument as BiddingSignals)
            22 -> BiddingBaseManager.b(target as BiddingBaseManager, argument as String)
            23 -> (target as OnBackPressed).addObserverForBackInvoker(argument as BackDispatcher)
            24 -> {
                val runOnce = target as RunOnce
                val runnable = argument as Runnable
                // The flag is cleared before the runnable starts, so a request made while it is
                // running can schedule another run instead of being lost.
                runOnce.scheduled.set(false)
                runnable.run()
            }
            25 -> {
                val providerHolder = target as ProviderHolder
                val provider = argument as Provider
                // The identity check against the EMPTY sentinel lets only the first provider be
                // installed.
                if (providerHolder.delegate === ProviderHolder.EMPTY) {
                    // Reading and clearing the handler and installing the delegate happen under
                    // the holder's monitor, while the handler itself is invoked after the lock is
                    // released.
                    val handler = synchronized(providerHolder) {
                        val current = providerHolder.handler
                        providerHolder.handler = null
                        providerHolder.delegate = provider
                        current
                    }
                    // The waiting handler gets the provider; this throws when no handler was stored
                    // before the provider arrived.
                    handler!!.handle(provider)
                } else {
                    // A second provider is reported as a failure and leaves the installed delegate
                    // in place.
                    ErrorReporter.fail("provide() can be called only once.")
                }
            }
            26 -> {
                val queue = target as ProviderQueue
                val provider = argument as Provider
                synchronized(queue) {
                    val p = queue.values
                    // While values is null, providers are queued unresolved in pending; once
                    // values exists, provider.get() runs at once under the queue lock.
                    if (p == null) {
                        queue.pending.add(provider)
                    } else {
                        p.add(provider.get())
                    }
                }
            }
            27 -> {
                val subscribers = target as List<*>
                val value = argument as Source
                for (s in subscribers as List<Subscriber>) {
                    // The current value is read again for each subscriber, so if the source
                    // changes during the loop, later subscribers get the newer value; lastValue is
                    // recorded before delivery.
                    val v = value.current
                    s.lastValue = v
                    s.deliver(s.listener, v)
                }
            }
            28 -> completeWork()
            else -> {
                // Every other type reads ref.element at run time, so the sink receives whatever
                // element was last assigned before the task ran.
                val host = target as Host
                val ref = argument as Ref.ObjectRef<*>
                (host.output() as OutputSink).accept(ref.element)
            }
        }
    }

    private fun completeWork() {
        target as ConstraintTrackingWorker
        argument as ListenableFuture<*>
        // Under the worker's lock b, a set flag c makes d complete with a new RetryResult;
        // otherwise d is made to follow the argument future through setFuture.
        synchronized(target.b) {
            if (target.c) {
                WorkerLog.TAG
                target.d.set(RetryResult())
            } else {
                target.d.setFuture(argument)
            }
        }
    }
}
