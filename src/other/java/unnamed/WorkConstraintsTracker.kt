/*
 * Holds three untyped public fields, scope, trackers and lock, and each method casts them to the
 * type it needs. One object can therefore serve several roles: constraint checks over a
 * ConstraintController array, HTTP link results, view transitions, and subtitle cues by time. What
 * the fields hold decides which methods work, and a method whose casts do not match fails at the
 * cast.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.View
import kotlinx.coroutines.CoroutineScope
import java.net.URL
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

class WorkConstraintsTracker : ResponseCallback, ConstraintListener, CueTimeline {
    @JvmField
    var scope: Any? = null

    @JvmField
    var trackers: Any? = null

    /**
     * Serves as the monitor for isNotConstrained, replaceListeners and reset; those methods throw
     * through !! when it is null.
     */
    @JvmField
    var lock: Any? = null

    constructor(constraintTrackers: ConstraintTrackers, workTaskExecutor: WorkTaskExecutor) {
        val networkTracker = constraintTrackers.networkTracker as ConstraintTracker
        // The array order is the order isNotConstrained checks in, so the first constrained match
        // is the one logged. The four network-based controllers share one tracker.
        val controllers = arrayOf<ConstraintController>(
            TrackerConstraintController(constraintTrackers.chargingTracker as ConstraintTracker, 0),
            TrackerConstraintController(constraintTrackers.batteryTracker as BatteryLevelTracker, 1),
            TrackerConstraintController(constraintTrackers.storageTracker as ConstraintTracker, 4),
            TrackerConstraintController(networkTracker, 2),
            TrackerConstraintController(networkTracker, 3),
            NetworkMeteredController(networkTracker),
            NetworkRoamingController(networkTracker),
        )
        this.scope = workTaskExecutor
        this.trackers = controllers
        this.lock = Any()
    }

    /**
     * With empty lists in scope and trackers, getCues returns an empty list; lock stays null.
     */
    constructor() {
        this.scope = Collections.EMPTY_LIST
        this.trackers = Collections.EMPTY_LIST
    }

    /**
     * Leaves all three fields null until a caller assigns them.
     */
    constructor(variant: Int)

    companion object {
        // Bits 8 and 0x10 of the mask drop the matching callback.
        @JvmStatic
        fun launchTracked(
            tracker: WorkConstraintsTracker,
            request: TransitionRequest,
            spec: AnimationSpec,
            onStart: AnimationCallback?,
            onEnd: AnimationCallback?,
            mask: Int
        ) {
            // For example, mask 0x18 drops both callbacks and mask 8 drops only onStart; other
            // mask bits are not read here.
            val startCallback = if ((mask and 8) != 0) null else onStart
            val endCallback = if ((mask and 0x10) != 0) null else onEnd
            // Needs a CoroutineScope in scope and a DispatcherProvider in trackers; the request
            // runs on the background dispatcher.
            CoroutineLauncher.launch(
                tracker.scope as CoroutineScope,
                (tracker.trackers as DispatcherProvider).background(),
                null,
                TrackedRequestLambda(tracker, request, spec, startCallback, endCallback, null, 15), 2
            )
        }
    }

    /**
     * Here lock holds the Context, scope the LinkHandler and trackers the callback. A null result,
     * a status other than 200 or 204, or a URL that fails to parse each delivers
     * LinkStatus.FAILED.
     */
    override fun onResult(result: HttpResult?) {
        val context = lock as Context
        val handler = scope as LinkHandler
        val callback = trackers as LinkCallback
        val failed = LinkStatus.FAILED
        if (result == null) {
            LinkResults.deliver(failed, callback)
            return
        }
        val statusCode = result.statusCode
        if (statusCode != 200 && statusCode != 204) {
            LinkResults.deliver(failed, callback)
            return
        }
        val uriString = (result.url as URL).toURI().toString()
        var activity: Activity? = null
        var uri: Uri? = null
        try {
            uri = UriParser.parse(uriString)
        } catch (e: Throwable) {
        }
        if (uri == null) {
            LinkResults.deliver(failed, callback)
            return
        }

        // Accepted URIs open from the tracked current activity when one is still referenced,
        // otherwise from lock's Context. Rejected URIs go to ExternalLinkOpener.
        if (handler.canHandle(uri)) {
            val reference = ActivityTracker.currentActivity
            if (reference != null) {
                activity = reference.get() as Activity?
            }
            handler.open(activity ?: context, uri, callback)
        } else {
            ExternalLinkOpener.open(context, uri, callback)
        }
    }

    suspend fun runRequest(request: TransitionRequest): Any? {
        val dispatcher = (trackers as DispatcherProvider).main()
        return CoroutineLauncher.withContext(RequestLambda(request, null, 25), dispatcher)
    }

    suspend fun runViewTransition(
        view: View,
        spec: AnimationSpec,
        reverse: Boolean,
        awaitView: Boolean,
        onStart: Runnable?,
        onEnd: Runnable?,
    ) {
        // lock maps view ids to animators. A view with no entry runs onStart and then onEnd at
        // once, without animating.
        val viewTransitions = (lock as ConcurrentHashMap<Int, ViewAnimator>)[view.id]

        when (viewTransitions) {
            null -> {
                onStart?.run()
                onEnd?.run()
            }
            else -> {
                if (awaitView) {
                    val dispatcher = (trackers as DispatcherProvider).main()
                    CoroutineLauncher.withContext(ViewAwaitLambda(view, null, 0), dispatcher)
                }
                viewTransitions.animate(view, spec, onStart, onEnd, reverse)
            }
        }
    }

    suspend fun bindViewEntry(
        view: View,
        viewTransition: ViewAnimator,
        spec: AnimationSpec,
        awaitView: Boolean,
    ) {
        val viewTransitions = lock as ConcurrentHashMap<Int, ViewAnimator>
        // The animator is stored before any await, so runViewTransition or finishViewTransition
        // for the same id find it while this call is suspended; an earlier entry for the id is
        // replaced.
        viewTransitions[view.id] = viewTransition
        if (awaitView) {
            val dispatcher = (trackers as DispatcherProvider).main()
            CoroutineLauncher.withContext(ViewAwaitLambda(view, null, 0), dispatcher)
        }
        viewTransition.prepare(view, spec)
    }

    fun scheduleAction(target: AnimationTarget, spec: AnimationSpec, observer: AnimationObserver) {
        CoroutineLauncher.launch(
            scope as CoroutineScope,
            (trackers as DispatcherProvider).main(),
            null,
            ScheduledActionLambda(this, target, spec, observer, null, 25), 2
        )
    }

    /**
     * Returns false at the first controller that has a non-null current value, reports it as
     * constrained and lists workerClassName among its matching ids.
     */
    fun isNotConstrained(workerClassName: String): Boolean {
        synchronized(lock!!) {
            var match: ConstraintController? = null
            for (controller in trackers as Array<ConstraintController>) {
                val value = controller.currentValue
                if (value != null && controller.isConstrained(value) && controller.matchingIds.contains(workerClassName)) {
                    match = controller
                    break
                }
            }
            if (match != null) {
                WorkLogger.get().debug(
                    ConstraintTrackerLog.TAG,
                    "Work $workerClassName constrained by " + match.javaClass.simpleName
                )
            }
            return match == null
        }
    }

    override fun getCues(timeUs: Long): List<SubtitleCue> {
        val cueInfos = scope as List<TimedCue>
        val result = ArrayList<SubtitleCue>()
        val verticalCues = ArrayList<TimedCue>()
        for (i in 0..<cueInfos.size) {
            val times = trackers as LongArray
            val startIndex = i * 2
            // trackers holds start and end times in pairs, so cue i is active when times[2i] <=
            // timeUs < times[2i+1]; with times {0,100,50,150} and timeUs 60, both cues qualify.
            if (times[startIndex] <= timeUs && timeUs < times[startIndex + 1]) {
                val cueInfo = cueInfos[i]
                val cue = cueInfo.cue
                // A line of -Float.MAX_VALUE means the position is unset.
                if (cue.line == -Float.MAX_VALUE) {
                    verticalCues.add(cueInfo)
                } else {
                    result.add(cue)
                }
            }
        }
        // Cues without a set line are sorted, then the first gets line -1, the second -2 and so
        // on, with lineType 1; positioned cues keep their own line.
        Collections.sort(verticalCues, SortComparator(16))
        for (i in 0..<verticalCues.size) {
            val builder = verticalCues[i].cue.buildUpon()

            builder.line = (-1 - i).toFloat()
            builder.lineType = 1
            result.add(builder.build())
        }
        return result
    }

    override fun getEventTime(index: Int): Long {
        val eventTimesUs = lock as LongArray
        // An index outside lock's time array fails the argument check.
        Checks.checkArgument(index >= 0)
        Checks.checkArgument(index < eventTimesUs.size)
        return eventTimesUs[index]
    }

    override fun getEventTimeCount(): Int = (lock as LongArray).size

    override fun getNextEventTimeIndex(timeUs: Long): Int {
        val eventTimesUs = lock as LongArray
        val index = ArraySearch.binarySearchCeil(eventTimesUs, timeUs, false)
        // Any search result at or past the array length is reported as -1.
        return when {
            index < eventTimesUs.size -> index
            else -> -1
        }
    }

    suspend fun finishViewTransition(
        view: View,
        spec: AnimationSpec,
        awaitView: Boolean,
        onStart: Runnable?,
        onEnd: Runnable?,
    ) {
        val viewTransition = (lock as ConcurrentHashMap<Int, ViewAnimator>)[view.id]

        when (viewTransition) {
            null -> {
                onStart?.run()
                onEnd?.run()
            }
            else -> {
                if (awaitView) {
                    val dispatcher = (trackers as DispatcherProvider).main()
                    CoroutineLauncher.withContext(ViewAwaitLambda(view, null, 0), dispatcher)
                }
                // Unlike runViewTransition, this prepares the animator first and always animates
                // with reverse false.
                viewTransition.prepare(view, spec)
                viewTransition.animate(view, spec, onStart, onEnd, false)
            }
        }
    }

    /**
     * Three passes under lock: detach this tracker from each controller that has a listener, pass
     * the new state to every controller, then reattach. replace therefore runs while no controller
     * reports to this tracker.
     */
    fun replaceListeners(constraintsState: Iterable<*>) {
        synchronized(lock!!) {
            for (constraint in trackers as Array<ConstraintController>) {
                if (constraint.listener != null) {
                    constraint.listener = null
                    constraint.updateListener(null, constraint.currentValue)
                }
            }
            for (constraint in trackers as Array<ConstraintController>) {
                constraint.replace(constraintsState)
            }
            for (constraint in trackers as Array<ConstraintController>) {
                if (constraint.listener !== this) {
                    constraint.listener = this
                    constraint.updateListener(this, constraint.currentValue)
                }
            }
        }
    }

    fun reset() {
        synchronized(lock!!) {
            for (constraint in trackers as Array<ConstraintController>) {
                val specs = constraint.matchingSpecs
                // Only controllers with matching specs are cleared and removed from their tracker.
                if (specs.isNotEmpty()) {
                    specs.clear()
                    constraint.tracker.removeListener(constraint)
                }
            }
        }
    }
}
