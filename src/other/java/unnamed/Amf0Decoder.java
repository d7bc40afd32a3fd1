/*
 * Decodes AMF0-encoded values from a ParsableBuffer. readValue switches on a type marker and
 * recurses for objects, arrays and maps. readUtf8 supplies length-prefixed strings and keys, and
 * readMap handles counted key and value lists. Every reader advances the shared buffer position,
 * so calls must follow the byte order of the stream. A value with an unknown marker decodes to
 * null and is left out of its container.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public final class Amf0Decoder extends AbstractDecoder {
    public long duration;
    public long[] timestamps;
    public long[] offsets;

    public Amf0Decoder(Object data) {
        super(data);
    }

    /**
     * Reads an unsigned 16-bit length and then that many bytes, so a length of 3 yields a string
     * from the next three bytes. This String constructor decodes with the platform default
     * charset.
     */
    public static String readUtf8(ParsableBuffer buffer) {
        int length = buffer.readUnsignedShort();
        // The position is captured before skipping so the string is built from the skipped range.
        int startOff = buffer.position;
        buffer.skipBytes(length);
        return new String(buffer.data, startOff, length);
    }

    // Type markers: 0 number, 1 boolean, 2 string, 3 object, 8 map, 10 array, 11 date
    public static Serializable readValue(int type, ParsableBuffer buffer) {
        switch (type) {
            case 0:
                long amount = buffer.readLong();
                // Numbers are 8-byte IEEE doubles: the long's bits are reinterpreted, not
                // converted.
                return Double.longBitsToDouble(amount);
            case 1: {
                // Only a byte of 1 is true; any other value, including 2, is false.
                boolean on = (buffer.readUnsignedByte() == 1);
                return on;
            }
            case 2:
                return readUtf8(buffer);
            case 3:
                HashMap result0 = new HashMap();
                while (true) {
                    String key = readUtf8(buffer);
                    int innerType = buffer.readUnsignedByte();
                    // The key in front of marker 9 has already been read, so the empty key that
                    // ends an AMF0 object is consumed along with the marker.
                    if (innerType == 9) {
                        break;
                    }
                    Serializable result = readValue(innerType, buffer);
                    if (result != null) {
                        result0.put(key, result);
                    }
                }
                return result0;
            case 8:
                return readMap(buffer);
            case 10: {
                // The element count is an unsigned 32-bit value, and each element carries its own
                // type marker byte.
                int iLen = buffer.readUnsignedIntToInt();
                ArrayList buf = new ArrayList(iLen);
                for (int iTot = 0; iTot < iLen; iTot++) {
                    Serializable result = readValue(buffer.readUnsignedByte(), buffer);
                    if (result != null) {
                        buf.add(result);
                    }
                }
                return buf;
            }
            case 11:
                long value = buffer.readLong();
                double dateSeconds = Double.longBitsToDouble(value);
                // The double is truncated toward zero and passed to Date as milliseconds since the
                // epoch.
                Date date = new Date((long) dateSeconds);
                // The two bytes after the date's double are skipped without being read.
                buffer.skipBytes(2);
                return date;
            default:
                // Unknown markers read nothing further, so any payload bytes after them stay in
                // the buffer.
                return null;
        }
    }

    public static HashMap readMap(ParsableBuffer buffer) {
        long sizeL = buffer.readUnsignedIntToInt();
        // The count is narrowed to int; these entries have no end marker, unlike type 3 objects.
        int size = (int)sizeL;
        HashMap elements = new HashMap(size);
        for (int bytesRead = 0; bytesRead < size; bytesRead++) {
            String key = readUtf8(buffer);
            Serializable value = readValue(buffer.readUnsignedByte(), buffer);
            if (value != null) {
                elements.put(key, value);
            }
        }
        return elements;
    }
}
