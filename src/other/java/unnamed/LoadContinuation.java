/*
 * Continuation for the suspend ResourceLoader.load: on resume it saves the result, sets the top
 * bit of resultFlags and calls load again with this object.
 */
package unnamed;

public final class LoadContinuation extends ContinuationBase {
    public ResourceLoader loader;
    public Object result;
    public int resultFlags;
    public ProducerHandle source;
    public final ResourceLoader owner;

    public LoadContinuation(ResourceLoader owner, ContinuationBase completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.resultFlags |= (int)(-2147483648);
        return this.owner.load(this);
    }
}
