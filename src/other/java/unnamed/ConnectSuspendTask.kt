/*
 * Runs one press gesture. It starts a capture job, waits for a press on the main pass and consumes
 * it, then waits for the release and reports the result through a launched job. Each step launches
 * its own coroutine in the given scope, so the launched work runs apart from this suspending
 * sequence.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ConnectSuspendTask(val scope: CoroutineScope, val hookDstPos : PressHandler?, val dispatchRunnable: NodeRef, val argument : DelegatingDensity) {
    suspend operator fun invoke(flowCollector: PointerScope) {
        val uiThread = PointerPass.Main
        scope.launch(block = SingleCaptureLambda(argument, null, 10) as suspend CoroutineScope.() -> Unit)
        val thisIsFinallyVBlankThread =
            flowCollector.awaitPress(true, uiThread)
        // The press is consumed before any handler job is launched, and that job receives this
        // same press object.
        thisIsFinallyVBlankThread.consume()
        // The press handler only runs when one other than the default was given
        if(hookDstPos !== defaultPressHandler) scope.launch(block = PressCallbackLambda(hookDstPos, argument, thisIsFinallyVBlankThread, null, 25) as suspend CoroutineScope.() -> Unit)
        val unceremoniousFunctionNotInAnEra =
            flowCollector.awaitRelease(uiThread)
        // When awaitRelease returns null, the result job gets code 0 and no tap fires. Otherwise
        // the release is consumed, code 1 is sent, and onTap runs only if the node's TapTarget is
        // enabled.
        if(unceremoniousFunctionNotInAnEra==null) {
            scope.launch(block = PressResultLambda(argument, null, 0) as suspend CoroutineScope.() -> Unit)
        } else {
            unceremoniousFunctionNotInAnEra.consume()
            scope.launch(block = PressResultLambda(argument, null, 1) as suspend CoroutineScope.() -> Unit)
           if(((dispatchRunnable.node) as TapTarget).enabled)
                ((dispatchRunnable.node) as TapTarget).onTap.invoke()
        }
    }
}
