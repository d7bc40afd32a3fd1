/*
 * Transform step of a chained future. doTransform applies an AsyncFunction to the input and
 * insists on getting a future back. setResult then makes that future the outcome of this one, so
 * the chain completes when the returned future does.
 */
package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

public final class ChainedFuture extends AbstractFutureTransform {
    public ChainedFuture(ListenableFuture inputFuture, Object function) {
        super(inputFuture, function);
    }

    @Override
    public Object doTransform(Object function, Object input) {
        AsyncFunction asyncFunction = (AsyncFunction)function;
        ListenableFuture output = asyncFunction.apply(input);
        NullChecks.checkNotNull(output,
              "AsyncFunction.apply returned null instead of a Future. Did you mean to return immediateFuture(null)? %s",
              asyncFunction);
        return output;
    }

    @Override
    public void setResult(Object result) {
        setFuture((ListenableFuture)result);
    }
}
