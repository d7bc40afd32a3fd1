/*
 * Singleton kotlinx.serialization serializer for Boolean values. It reports a primitive boolean
 * descriptor named kotlin.Boolean and passes values to the encoder's and decoder's boolean calls.
 */
package unnamed;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

public final class BooleanSerializer implements KSerializer {
    public static final BooleanSerializer INSTANCE = new BooleanSerializer();
    public static final PrimitiveDescriptor DESCRIPTOR = new PrimitiveDescriptor("kotlin.Boolean", PrimitiveKinds.BOOLEAN);

    @Override
    public final SerialDescriptor getDescriptor() {
        return DESCRIPTOR;
    }

    @Override
    public final void serialize(Encoder encoder, Object boolean0) {
        // The value is unboxed, so a non-Boolean argument throws ClassCastException and null
        // throws NullPointerException.
        encoder.encodeBoolean(((Boolean) boolean0).booleanValue());
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        return decoder.decodeBoolean();
    }
}
