/*
 * Object encoder whose behavior is chosen by an integer id: id 1 writes a Map.Entry into the given
 * context as two fields, key then value, and every other id rejects the object with an
 * EncodingException naming its class.
 */
package json.encoding;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

import encoders.EncodingException;
import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;
import entries.MapEntryFields;

public final class TypedEncoder implements ObjectEncoder {
    /**
     * Only 1 selects real encoding; with any other value, encode always throws.
     */
    public final int classId;

    public TypedEncoder(int classId) {
        this.classId = classId;
    }

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        int i = this.classId;
        Object obj3 = obj;
        Object obj4 = obj2;
        switch (i) {
            case 0:
                throw new EncodingException("Couldn't find encoder for type " + obj3.getClass().getCanonicalName());
            case 1:
                Map.Entry entry = (Map.Entry) obj3;
                // The second argument must be an ObjectEncoderContext, and each add call follows
                // that context's own null handling and nesting.
                ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) obj4;
                Charset charset = MapEntryFields.charset;
                FieldDescriptor fieldDescriptor = MapEntryFields.key;
                objectEncoderContext.add(fieldDescriptor, entry.getKey());
                objectEncoderContext.add(MapEntryFields.value, entry.getValue());
                return;
            default:
                throw new EncodingException("Couldn't find encoder for type " + obj3.getClass().getCanonicalName());
        }
    }
}
