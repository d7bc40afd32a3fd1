/*
 * Creates a new mutable protobuf-lite message of the same type as the given prototype.
 */
package unnamed;

import com.google.protobuf.GeneratedMessageLite;

public final class ProtoMessageFactory implements MessageFactory {
    @Override
    public Object newInstance(Object prototype) {
        Object message = ((GeneratedMessageLite)prototype).newMutableInstance();
        return message;
    }
}
