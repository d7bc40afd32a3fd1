/*
 * IOException subclass whose constructors pick the message: a given text, the cause's own message,
 * or a fixed out-of-space text for index overruns.
 */
package unnamed;

import java.io.IOException;

public class CodedOutputException extends IOException {
    public CodedOutputException() {
    }

    public CodedOutputException(String message) {
        super(message);
    }

    public CodedOutputException(Throwable cause) {
        super(cause != null ? cause.getMessage() : null, cause);
    }

    public CodedOutputException(String message, Throwable cause) {
        super(message, cause);
    }

    public CodedOutputException(IndexOutOfBoundsException cause) {
        super("CodedOutputStream was writing to a flat byte array and ran out of space.", cause);
    }

    /**
     * The int is ignored, and super(cause) takes the cause's toString as the message rather than
     * its getMessage.
     */
    public CodedOutputException(Throwable cause, int variant) {
        super(cause);
    }
}
