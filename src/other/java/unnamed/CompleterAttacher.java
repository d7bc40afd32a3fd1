/*
 * Callback that receives a Completer and returns any object.
 */
package unnamed;

public interface CompleterAttacher {
    Object attachCompleter(Completer completer);
}
