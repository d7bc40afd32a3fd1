package unnamed

import java.util.concurrent.atomic.AtomicInteger

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.g0
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/*
 * Collects all flows into one channel and passes the latest value of each
 * to the transform once every flow has emitted at least once.
 */
internal class MergeFlowCollector(private val flows: Array<Flow<Any?>>,
                                  private val transform: CombineTransform,
                                  private val collector: FlowCollector<Any?>) {
    suspend fun merge(scope: CoroutineScope) {
        val size = flows.size
        // With no flows, this returns without ever calling transform.
        if (size == 0) return
        val values = arrayOfNulls<Any?>(size)
        // The UNINITIALIZED marker lets a flow that emits null still count as having emitted.
        ArrayUtils.fill(0, size, FlowSymbols.UNINITIALIZED, values)
        val channel = ChannelFactory.create(size, 6, null)
        val nonClosed = AtomicInteger(size)
        for (i in 0 until size) {
            CoroutineLauncher.launch(scope, null, null, g0(flows, i, nonClosed, channel, null), 3)
        }
        val lastReceivedEpoch = ByteArray(size)
        // nulls counts the flows that have not emitted yet.
        var nulls = size
        var currentEpoch: Byte = 0
        while (true) {
            currentEpoch = (currentEpoch + 1).toByte()
            var received: Any? = channel.receiveCatching().holder
            if (received is ReceiveFailure) received = null
            var element = received as IndexedItem? ?: break
            // Drain what is already buffered, but take at most one value per flow in each epoch.
            while (true) {
                val index = element.index
                // The value is stored before the epoch check. A second value from the same flow
                // overwrites the first and ends the drain, and the transform sees only the latest.
                val previous = values[index]
                values[index] = element.value
                if (previous === FlowSymbols.UNINITIALIZED) nulls--
                if (lastReceivedEpoch[index] == currentEpoch) break
                lastReceivedEpoch[index] = currentEpoch
                var next: Any? = channel.tryReceive().holder
                if (next is ReceiveFailure) next = null
                element = next as IndexedItem? ?: break
            }
            // transform gets the same array each time, and later rounds overwrite it.
            if (nulls == 0) transform.invoke(collector, values)
        }
    }
}
