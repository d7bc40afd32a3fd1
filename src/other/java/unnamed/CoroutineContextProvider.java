/*
 * Function0 that builds a coroutine context for an AndroidEngine, chosen by kind.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.CoroutineDispatcher;

public final class CoroutineContextProvider implements Function0 {
    public final int kind;
    public final AndroidEngine owner;

    public CoroutineContextProvider(AndroidEngine owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        AndroidEngine owner = this.owner;
        switch (kind) {
            case 0:
                // getClass only forces a null check, so a null config throws here; after that kind
                // 0 yields the empty context.
                owner.engineConfig().getClass();
                EngineDispatcher defaultDispatcher = DispatcherRegistry.defaultDispatcher;
                return EmptyContext.INSTANCE;
            default:
                // Other kinds join a ParentJob made with null, an exception handler, the owner's
                // dispatcher and the name ktor-android-context.
                return ContextUtil.combine(new ParentJob(null), new ExceptionHandler(ExceptionHandlerKey.KEY, 0)).plus((CoroutineDispatcher) owner.dispatcher.getValue()).plus(new NamedContext("ktor-android-context"));
        }
    }
}
