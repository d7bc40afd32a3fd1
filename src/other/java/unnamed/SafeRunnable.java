/*
 * Runnable whose run method calls execute and reports any thrown Throwable instead of passing it
 * on; a failure inside reporting is swallowed as well.
 */
package unnamed;

public interface SafeRunnable extends Runnable {
    void execute();

    @Override
    default void run() {
        try {
            execute();
        } catch (Throwable t) {
            try {
                ErrorReporter.report(t);
            } catch (Throwable throwable2) {
            }
        }
    }
}
