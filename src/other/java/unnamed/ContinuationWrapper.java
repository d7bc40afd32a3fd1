/*
 * Continuation for a suspend call in DelegatingDensity.resetState: on resume it stores the result,
 * sets the top bit of resultFlags and calls resetState again with this object.
 */
package unnamed;

public final class ContinuationWrapper extends ContinuationBase {
    public Object result;
    public int resultFlags;
    public DelegatingDensity state;
    public final DelegatingDensity owner;

    public ContinuationWrapper(DelegatingDensity owner, ContinuationBase completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.resultFlags |= (int)(-2147483648);
        return this.owner.resetState(this);
    }
}
