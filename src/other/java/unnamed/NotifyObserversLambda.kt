/*
 * Emits, one at a time, the owner of each Listener reachable from an Owner into a collector. If
 * owner.first() is itself a Listener, only that one is emitted. If it is Ready, the list from its
 * head is walked until it wraps back to the head. Anything else emits nothing. The walk position
 * is stored in fields before each emit, so a resume carries on from the next node.
 */
package unnamed

import kotlin.coroutines.Continuation

class NotifyObserversLambda(
    @JvmField val owner: Owner,
    completion: Continuation<*>?,
) : RestrictedCoroutineLambda(2, completion), Function2<Any?, Any?, Any?> {
    /**
     * head, current and collector hold the walk's position across a suspension; label picks the
     * resume point: 0 not started, 1 after the single emit, 2 inside the walk.
     */
    @JvmField var head: ListHead? = null
    @JvmField var current: Listener? = null
    @JvmField var label: Int = 0
    @JvmField var collector: Any? = null

    /**
     * Copies only owner; the value passed in becomes the collector that invokeSuspend emits into.
     */
    override fun create(
        value: Any?, completion: Continuation<*>?
    ): Continuation<*> {
        val function = NotifyObserversLambda(owner, completion)
        function.collector = value
        return function
    }

    /**
     * Builds a fresh instance for each call, so separate invocations never share walk state, and
     * starts it at label 0.
     */
    override fun invoke(
        scope: Any?,
        completion: Any?
    ): Any? {
        return (create(scope as FlowCollector2, completion as Continuation<*>) as NotifyObserversLambda).invokeSuspend(
            Unit
        )
    }

    override fun invokeSuspend(result: Any?): Any? {
        val label = this.label
        val previous = SuspendMarkers.COROUTINE_SUSPENDED
        val head: ListHead?
        val collector: FlowCollector2
        var iterator: ListNode
        if (label != 0) {
            // At label 1 the only emission has already happened, so the lambda finishes with Unit.
            if (label == 1) {
                throwOnFailure(result)
                return Unit
            }
            if (label != 2) {
                ErrorReporter.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            // At label 2 the saved node is restored and the walk steps past it, so a node emitted
            // before the suspension is not emitted again.
            val current = this.current
            head = this.head
            collector = this.collector as FlowCollector2
            throwOnFailure(result)
            iterator = current!!.next()
        } else {
            throwOnFailure(result)
            collector = this.collector as FlowCollector2
            val first = owner.first()
            if (first is Listener) {
                val observer = first.owner
                this.label = 1
                collector.emit(observer, this)
                return previous
            }
            if (first !is Ready) {
                return Unit
            }
            // A Ready with no head ends the lambda without emitting.
            head = first.head() ?: return Unit
            iterator = head.first() as ListNode
        }
        // Walk the list until it wraps back to its head, emitting the owner of each listener
        while (!iterator.equals(head)) {
            if (iterator is Listener) {
                val observer = iterator.owner
                // Saved before emit so that a resume at label 2 can rebuild the position.
                this.collector = collector
                this.head = head
                this.current = iterator
                this.label = 2
                collector.emit(observer, this)
                return previous
            }
            iterator = iterator.next()
        }
        return Unit
    }
}
