/*
 * Packs a deferred call into a Runnable: an action index plus a target and an argument, both
 * untyped. When run() is called, the index picks which call to make, and the target and argument
 * are cast to the types that branch needs. A type mismatch therefore fails with ClassCastException
 * only when the runnable runs, not when it is built. Indexes 0 to 28 each have their own branch,
 * and every other index falls to the last one.
 */
package unnamed

import android.graphics.Rect
import android.media.AudioTrack
import android.net.Uri
import android.os.Process
import android.os.StrictMode
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.credentials.playservices.CredentialProviderPlayServicesImpl
import com.amazon.device.ads.DTBAdMRAIDBannerController
import com.amazon.device.ads.DTBAdMRAIDController
import com.amazon.device.ads.DTBMetricsProcessor
import com.amazon.device.ads.DtbOmSdkSessionManager
import com.google.android.exoplayer2.audio.DefaultAudioSink
import com.google.android.exoplayer2.offline.DownloadHelper
import com.google.android.exoplayer2.util.ConditionVariable
import com.smaato.sdk.core.util.fi.Consumer
import com.smaato.sdk.interstitial.InterstitialRequestError
import com.smaato.sdk.interstitial.viewmodel.EventListenerNotifications
import java.io.IOException
import java.util.concurrent.Callable
import kotlin.jvm.internal.Ref.ObjectRef

class DispatchRunnable(actionIndexes: Int, target: Any?, lastUsedDst: Any?) : Runnable {
    private val hasArgs: Int = actionIndexes
    private val lastUsedDst: Any? = lastUsedDst
    private val target: Any? = target

    /**
     * Builds action 21, which applies the rect to the view through ViewBoundsHelper.applyBounds.
     * The owner argument is not stored.
     */
    constructor(owner: ViewBoundsHelper, view: View, rect: Rect) : this(21, view, rect)

    override fun run() {
        // Pairs that share a target type differ only in their argument. For example, 0 and 1 both
        // reach the RequestController's callback, but 0 passes a ResultPayload to onResult and 1
        // passes a RequestError to onError.
        when(hasArgs) {
            0 -> ((target as RequestController).callback() as CallbackAdapter).onResult(lastUsedDst as ResultPayload);
            1 -> ((target as RequestController).callback() as CallbackAdapter).onError(lastUsedDst as RequestError);
            2 -> ((target as ResultCallback) as CallbackAdapter).onResult(lastUsedDst);
            3 -> ((target as ResponseController).callback() as CallbackAdapter).onResult((lastUsedDst as ObjectRef<*>).element);
            4 -> ((target as ResponseController).callback() as CallbackAdapter).onError(lastUsedDst as RequestError);
            5 -> ((target as ResponseController).callback() as CallbackAdapter).onResult(lastUsedDst as ResponsePayload);
            6 -> ((target as ResponseController).callback() as CallbackAdapter).onResult(lastUsedDst as ResultPayload);
            7 -> CredentialProviderPlayServicesImpl.`$r8$lambda$EfEsA0oxTYc7AqOZZSNy2cLCz_o`(target as ResultCallback, lastUsedDst as ObjectRef<*>);
            8 -> CredentialProviderPlayServicesImpl.`$r8$lambda$AS0yfz0pVQO1Ewzm5zGeHqWtm6I`(target as ResultCallback, lastUsedDst as Exception);
            // The priority and the optional StrictMode policy are applied to the current thread
            // before the wrapped runnable runs, so that runnable executes under them. If the
            // policy is null, the thread's existing policy is left as it is.
            9 -> {
                val configuration: ThreadConfig = target as ThreadConfig;
                val throwable = lastUsedDst as Runnable;

                Process.setThreadPriority(configuration.priority);
                val policy = configuration.threadPolicy
                if(policy != null) StrictMode.setThreadPolicy(policy);
                throwable.run();
            }
            10 -> DTBAdMRAIDBannerController.h(target as DTBAdMRAIDBannerController, lastUsedDst as Map<*, *>);
            11 -> DTBAdMRAIDBannerController.u(target as DTBAdMRAIDBannerController, lastUsedDst as View);
            12 -> DTBAdMRAIDController.b(target as DTBAdMRAIDController, lastUsedDst as String);
            13 -> DTBMetricsProcessor.a(target as DTBMetricsProcessor, lastUsedDst as MutableList<*>);
            14 -> (target as ValueSink).accept(lastUsedDst);
            15 -> DefaultAudioSink.a(target as AudioTrack, lastUsedDst as ConditionVariable);
            16 -> {
                val bridge = target as RendererCallback
                val info = lastUsedDst as AudioTrackInfo
                val dispatcher = (bridge.renderer as AudioCodecRenderer).audioEventDispatcher
                val handler = dispatcher.handler
                // The audio event is posted to the dispatcher's handler rather than run inline,
                // and it is dropped when that handler is null. Action 17 does the same for video
                // events.
                if (handler != null) handler.post(AudioEventTask(dispatcher, info, 9))
            }
            17 -> {
                val holder = target as ValueHolder
                val data = lastUsedDst as VideoEventData
                val dispatcher = (holder.value as VideoCodecRenderer).videoEventDispatcher
                val handler = dispatcher.handler
                if (handler != null) handler.post(VideoEventTask(dispatcher, data, 2))
            }
            18 -> {
                val reference = target as SessionReference
                val format = lastUsedDst as TrackFormat
                val manager = reference.manager
                // Only acquires while the manager is prepared and the reference is still live
                if (manager.prepareCount != 0 && !reference.released) {
                    val looper = manager.playbackLooper!!
                    reference.session = manager.acquireSession(looper, reference.eventDispatcher, format, false)
                    manager.pendingReferences.add(reference)
                }
            }
            19 -> {
                val handler = target as UriRequestHandler
                val uri = lastUsedDst as Uri
                // The pending flag is cleared before handle runs, so a request made while handling
                // is not blocked by the flag. Action 20 follows the same order for the queue.
                handler.pending = false
                handler.handle(uri)
            }
            20 -> {
                val queue = target as UriRequestQueue
                val uri = lastUsedDst as Uri
                queue.pending = false
                queue.handle(uri)
            }
            21 -> ViewBoundsHelper.applyBounds((target as View), (lastUsedDst as Rect));
            22 -> {
                val effect = target as androidx.fragment.app.g
                val container = lastUsedDst as ViewGroup
                // For each entry, the operation's view is looked up, and
                // ViewStateApplier.applyState runs with the container only when that view is
                // non-null.
                for (info in effect.c) {
                    val operation: androidx.fragment.app.e0 = info.operation
                    val view = operation.c.view
                    if (view != null) ViewStateApplier.applyState(operation.a, view, container)
                }
            }
            23 -> ((target as ComponentRef).component as ComponentState).handle!!;
            24 -> ((target as Callable<*>)).let { callable ->
                (((lastUsedDst as ValueHolder).value as SettableResult)).run {
                    try {
                        set(callable.call());
                    } catch (th: Exception) {
                        setException(th)
                    }
                }
            }
            25 -> DownloadHelper.c((target as DownloadHelper), lastUsedDst as IOException);
            26 -> DownloadHelper.f((target as DownloadHelper), lastUsedDst as DownloadHelper.Callback);
            27 -> DtbOmSdkSessionManager.i((target as DtbOmSdkSessionManager), (lastUsedDst as WebView));
            28 -> EventListenerNotifications.f(target as EventListenerNotifications, lastUsedDst as InterstitialRequestError);
            else -> EventListenerNotifications.n(target as EventListenerNotifications, (lastUsedDst as Consumer<*>));
        }
    }
}
