/*
 * Serializes Java objects to JSON text through an Android JsonWriter, serving both as the field
 * context handed to object encoders and as the value sink handed to value encoders. encodeValue
 * picks a representation by testing the value in a fixed order, and encodeField writes a name
 * before delegating to it, so nested objects recurse through both methods. Registered encoders are
 * looked up by the value's exact runtime class, and anything left unmatched goes to the fallback
 * encoder inside a JSON object.
 */
package json.encoding;

import android.util.Base64;
import android.util.JsonWriter;

import encoders.EncodingException;
import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;
import encoders.ValueEncoder;
import encoders.ValueWriter;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class JsonValueWriter implements ObjectEncoderContext, ValueWriter {
    /**
     * Encoders keyed by exact Class that write a value's fields; encodeValue wraps each one's
     * output in braces.
     */
    public final Map encoders;
    /**
     * Used last, for values that no other branch of encodeValue matches; its output is also
     * wrapped in a JSON object.
     */
    public final ObjectEncoder fallbackEncoder;
    public boolean open = true;
    /**
     * When true, encodeField drops null-valued fields, but nulls inside arrays and collections
     * still go through encodeValue and are written as JSON null.
     */
    public final boolean skipNulls;
    public final Map valueEncoders;
    public final JsonWriter writer;

    public JsonValueWriter(BufferedWriter bufferedWriter, HashMap hashMap, HashMap hashMap2, TypedEncoder typedEncoder, boolean z) {
        this.writer = new JsonWriter(bufferedWriter);
        this.encoders = hashMap;
        this.valueEncoders = hashMap2;
        this.fallbackEncoder = typedEncoder;
        this.skipNulls = z;
    }

    public final void checkOpen() {
        if (!this.open) {
            throw new IllegalStateException("Parent context used since this context was created. Cannot use this context anymore.");
        }
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor fieldDescriptor, Object obj) throws IOException {
        // Delegates to encodeField, so the descriptor's name becomes the JSON key and skipNulls
        // applies.
        return encodeField(fieldDescriptor.name, obj);
    }

    @Override
    public final ValueWriter value(String str) throws IOException {
        checkOpen();
        this.writer.value(str);
        return this;
    }

    /**
     * The dispatch order matters: Number is tested before the registered encoders, so a Number
     * subclass is always written as a plain number. Arrays, collections and maps are also tested
     * first, so an encoder registered for one of those types is never reached.
     */
    public final JsonValueWriter encodeValue(Object obj) throws IOException {
        JsonWriter jsonWriter = this.writer;
        if (obj == null) {
            jsonWriter.nullValue();
            return this;
        }
        if (obj instanceof Number) {
            jsonWriter.value((Number) obj);
            return this;
        }
        if (obj.getClass().isArray()) {
            if (obj instanceof byte[]) {
                byte[] bArr = (byte[]) obj;
                checkOpen();
                // Flag 2 is Base64.NO_WRAP, which gives one unbroken string, so the bytes {1,2,3}
                // become "AQID" rather than a JSON array.
                String encodeToString = Base64.encodeToString(bArr, 2);
                this.writer.value(encodeToString);
                return this;
            }
            jsonWriter.beginArray();
            if (obj instanceof int[]) {
                for (int i : (int[]) obj) {
                    jsonWriter.value(i);
                }
            } else if (obj instanceof long[]) {
                for (long j : (long[]) obj) {
                    checkOpen();
                    this.writer.value(j);
                }
            } else if (obj instanceof double[]) {
                for (double d : (double[]) obj) {
                    jsonWriter.value(d);
                }
            } else if (obj instanceof boolean[]) {
                for (boolean z : (boolean[]) obj) {
                    jsonWriter.value(z);
                }
            } else if (obj instanceof Number[]) {
                // Boxed elements recurse through encodeValue, so a null element becomes JSON null.
                for (Number number : (Number[]) obj) {
                    encodeValue(number);
                }
            } else {
                for (Object obj2 : (Object[]) obj) {
                    encodeValue(obj2);
                }
            }
            jsonWriter.endArray();
            return this;
        }
        if (obj instanceof Collection) {
            jsonWriter.beginArray();
            Iterator it = ((Collection) obj).iterator();
            while (it.hasNext()) {
                encodeValue(it.next());
            }
            jsonWriter.endArray();
            return this;
        }
        if (obj instanceof Map) {
            Map map = (Map) obj;
            jsonWriter.beginObject();
            // Entries become JSON members in the map's own iteration order.
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                Object key = entry.getKey();
                try {
                    // The String cast fails on any other key type, such as an Integer key 5, and
                    // that failure is rethrown as an EncodingException naming the key and its
                    // class.
                    encodeField((String) key, entry.getValue());
                } catch (ClassCastException e) {
                    throw new EncodingException(String.format("Only String keys are currently supported in maps, got %s of type %s instead.", key, key.getClass()), e);
                }
            }
            jsonWriter.endObject();
            return this;
        }
        Map map2 = this.encoders;
        Class<?> cls = obj.getClass();
        // The lookup uses the exact class, so a subclass of a registered type does not match and
        // falls through to the later branches.
        ObjectEncoder objectEncoder = (ObjectEncoder) map2.get(cls);
        if (objectEncoder != null) {
            jsonWriter.beginObject();
            objectEncoder.encode(obj, this);
            jsonWriter.endObject();
            return this;
        }
        Map map3 = this.valueEncoders;
        Class<?> cls2 = obj.getClass();
        ValueEncoder valueEncoder = (ValueEncoder) map3.get(cls2);
        if (valueEncoder != null) {
            // Value encoders write a bare value with no surrounding braces, unlike object
            // encoders.
            valueEncoder.encode(obj, this);
            return this;
        }
        if (obj instanceof Enum) {
            // An enum with no registered encoder is written as its constant name, so a constant
            // RED becomes "RED".
            value(((Enum) obj).name());
            return this;
        }
        jsonWriter.beginObject();
        // The fallback receives this writer as its context, so any fields it adds land inside this
        // object.
        this.fallbackEncoder.encode(obj, this);
        jsonWriter.endObject();
        return this;
    }

    @Override
    public final ValueWriter value(boolean z) throws IOException {
        checkOpen();
        this.writer.value(z);
        return this;
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor fieldDescriptor, long j) throws IOException {
        String name = fieldDescriptor.name;
        checkOpen();
        JsonWriter jsonWriter = this.writer;
        jsonWriter.name(name);
        checkOpen();
        jsonWriter.value(j);
        return this;
    }

    public final JsonValueWriter encodeField(String str, Object obj) throws IOException {
        // Without skipping, the name is always emitted, and a null value becomes an explicit JSON
        // null.
        if (!this.skipNulls) {
            checkOpen();
            this.writer.name(str);
            if (obj == null) {
                this.writer.nullValue();
            } else {
                encodeValue(obj);
            }
            return this;
        }
        // When null values are skipped, the field name is not written either.
        if (obj == null) {
            return this;
        }
        checkOpen();
        this.writer.name(str);
        return encodeValue(obj);
    }
}
