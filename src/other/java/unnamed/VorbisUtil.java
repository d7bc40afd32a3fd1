/*
 * Static helpers of two kinds. Some send nativeStorage calls and an internal-error event to a
 * BridgeWebView's page as JavaScript. The rest parse Vorbis data: checkVorbisHeader checks a
 * packet's type byte and signature, readCommentHeader uses it and then reads the comment strings,
 * and parseVorbisComments turns those strings into metadata entries.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public abstract class VorbisUtil {
    public static void callNativeStorage(BridgeWebView webView, String name, String key, String value) {
        BridgeController controller;
        // With no view or no controller the call is dropped silently.
        if (webView == null || (controller = webView.getController()) == null) {
            return;
        }
        // Key and value are escaped so they stay string literals in the script
        StringBuilder script = new StringBuilder("nativeStorage.").append(name).append('(');
        JsonStringEscaper.appendQuotedString(script, String.valueOf(key));
        script.append(", ");
        JsonStringEscaper.appendQuotedString(script, String.valueOf(value));
        // With name setItem, key a and value b the script is nativeStorage.setItem("a", "b"); and
        // a null key or value becomes the text null.
        controller.evaluate(script.append(");").toString());
    }

    public static void reportInternalError(BridgeWebView webView) {
        BridgeController controller;
        if (webView == null || (controller = webView.getController()) == null) {
            return;
        }
        controller.evaluate("nativeStorage.fireErrorEvent('internal error');");
    }

    /**
     * Returns true, after reporting an internal error, when the view is null, destroyed or without
     * a context, or when any argument is null or empty; otherwise returns false. With a null view
     * the report does nothing.
     */
    public static boolean rejectIfEmptyArgs(BridgeWebView webView, String... strings) {
        boolean hasEmpty = true;
        if (webView == null || webView.destroyed || webView.getContext() == null) {
            reportInternalError(webView);
        } else {
            int length = strings.length;
            int i = 0;
            // Stops at the first empty argument with hasEmpty still true: ("a", "") breaks at
            // index 1, and no arguments at all give false.
            while (true) {
                if (i >= length) {
                    hasEmpty = false;
                    break;
                }
                if (TextUtils.isEmpty(strings[i])) {
                    break;
                }
                i++;
            }
            if (!hasEmpty) {
                return false;
            }
            reportInternalError(webView);
        }
        return true;
    }

    public static MetadataEntries parseVorbisComments(List list) {
        int i;
        ArrayList arrayList = new ArrayList();
        for (i = 0; i < list.size(); i++) {
            String str = (String) list.get(i);
            int sdkInt = PlatformUtil.sdkInt;
            // Splits only at the first =, so TITLE=a=b gives key TITLE and value a=b; an entry
            // with no = is logged and skipped.
            String[] parts = str.split("=", 2);
            if (parts.length != 2) {
                CommonUtil.logWarning("VorbisUtil", "Failed to parse Vorbis comment: ".concat(str));
            } else if (parts[0].equals("METADATA_BLOCK_PICTURE")) {
                try {
                    // Flag 0 is Base64.DEFAULT; a RuntimeException from decoding or parsing is
                    // logged and drops only this entry.
                    byte[] decoded = Base64.decode(parts[1], 0);
                    ByteReader reader = new ByteReader(decoded);
                    arrayList.add(PictureFrame.parse(reader));
                } catch (RuntimeException e) {
                    CommonUtil.logException("VorbisUtil", "Failed to parse vorbis picture", e);
                }
            } else {
                arrayList.add(new VorbisComment(parts[0], parts[1]));
            }
        }
        // An empty list, or one where nothing parsed, gives null rather than an empty container.
        if (arrayList.isEmpty()) {
            return null;
        }
        return new MetadataEntries(arrayList);
    }

    public static TaggedValue readCommentHeader(ByteReader reader, boolean checkHeader, boolean checkFramingBit) throws MalformedDataException {
        if (checkHeader) {
            checkVorbisHeader(3, reader, false);
        }
        // The first length-prefixed string is read and discarded before the comment count.
        int skipLength = (int) reader.readUnsignedInt();
        Charset charset = StandardCharsets.UTF_8;
        reader.readString(skipLength, charset);
        long count = reader.readUnsignedInt();
        // Each comment needs at least a four-byte length, so a count above bytesLeft / 4 is
        // rejected before the array is allocated; with 40 bytes left, at most 10 comments pass.
        if (count > reader.bytesLeft() / 4) {
            throw MalformedDataException.create(null, "invalid comment count: " + count);
        }
        String[] strArr = new String[(int) count];
        for (int i = 0; i < count; i++) {
            strArr[i] = reader.readString((int) reader.readUnsignedInt(), charset);
        }
        // When checkFramingBit is set, the low bit of the byte after the comments must be 1.
        if (checkFramingBit && (reader.readUnsignedByte() & 1) == 0) {
            throw MalformedDataException.create(null, "framing bit expected to be set");
        }
        return new TaggedValue(strArr, 11);
    }

    public static boolean checkVorbisHeader(int headerType, ByteReader reader, boolean quiet) throws MalformedDataException {
        // Seven bytes cover the type byte and the six signature bytes.
        if (reader.bytesLeft() < 7) {
            if (quiet) {
                return false;
            }
            throw MalformedDataException.create(null, "too short header: " + reader.bytesLeft());
        }
        if (reader.readUnsignedByte() != headerType) {
            if (quiet) {
                return false;
            }
            // The type is printed in hex, so 11 appears as b.
            throw MalformedDataException.create(null, "expected header type " + Integer.toHexString(headerType));
        }
        // The six bytes must be the ASCII codes of vorbis; && stops at the first mismatch, so the
        // reader has moved past the bytes read up to that point.
        if (reader.readUnsignedByte() == 118 && reader.readUnsignedByte() == 111 && reader.readUnsignedByte() == 114 && reader.readUnsignedByte() == 98 && reader.readUnsignedByte() == 105 && reader.readUnsignedByte() == 115) {
            return true;
        }
        if (quiet) {
            return false;
        }
        throw MalformedDataException.create(null, "expected characters 'vorbis'");
    }
}
