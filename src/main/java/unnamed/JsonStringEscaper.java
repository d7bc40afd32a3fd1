/*
 * Escapes strings for JSON output using two lookup tables indexed by character code. Each table is
 * 93 long so that backslash (code 92), the highest escaped character, fits, and appendQuotedString
 * reads only the string table.
 */
package unnamed;

public abstract class JsonStringEscaper {
    public static final String[] ESCAPE_STRINGS;
    public static final byte[] ESCAPE_CHARS;

    static {
        // Codes 0 to 31 first get a backslash-u escape with four lowercase hex digits, so 31 ends
        // in 001f; the assignments below then swap in the short forms.
        String[] jsonStringEscapeStrings = new String[93];
        for (int i = 0; i < 32; i++) {
            String hex = "\\u"
                    + hexDigit(i >> 12)
                    + hexDigit(i >> 8)
                    + hexDigit(i >> 4)
                    + hexDigit(i);
            jsonStringEscapeStrings[i] = hex;
        }
        jsonStringEscapeStrings['"'] = "\\\"";
        jsonStringEscapeStrings['\\'] = "\\\\";
        jsonStringEscapeStrings['\t'] = "\\t";
        jsonStringEscapeStrings['\b'] = "\\b";
        jsonStringEscapeStrings['\n'] = "\\n";
        jsonStringEscapeStrings['\r'] = "\\r";
        jsonStringEscapeStrings['\f'] = "\\f";

        // A 1 marks a control character written in long form, other entries hold the character
        // that follows the backslash, and 0 means no escape.
        byte[] jsonStringEscapeChars = new byte[93];
        for (int i = 0; i < 32; i++) {
            jsonStringEscapeChars[i] = 1;
        }
        jsonStringEscapeChars['"'] = (byte) '"';
        jsonStringEscapeChars['\\'] = (byte) '\\';
        jsonStringEscapeChars['\t'] = (byte) 't';
        jsonStringEscapeChars['\b'] = (byte) 'b';
        jsonStringEscapeChars['\n'] = (byte) 'n';
        jsonStringEscapeChars['\r'] = (byte) 'r';
        jsonStringEscapeChars['\f'] = (byte) 'f';

        ESCAPE_STRINGS = jsonStringEscapeStrings;
        ESCAPE_CHARS = jsonStringEscapeChars;
    }

    public static final void appendQuotedString(StringBuilder result, String input) {
        result.append('"');
        int start = 0;
        int inputLength = input.length();
        // Unescaped runs are copied in one append when an escape is met: for x, tab, y the loop
        // appends x and backslash-t and sets start to 2, then the tail append adds y.
        for (int i = 0; i < inputLength; i++) {
            char charCode = input.charAt(i);
            if (charCode < ESCAPE_STRINGS.length) {
                String escape = ESCAPE_STRINGS[charCode];
                if (escape != null) {
                    result.append(input, start, i);
                    result.append(escape);
                    start = i + 1;
                }
            }
        }
        if (start != 0) {
            result.append(input, start, input.length());
        } else {
            result.append(input);
        }
        result.append('"');
    }

    public static final char hexDigit(int nibble) {
        // Only the low four bits count; 'W' is 87, so 10 to 15 map to a to f.
        nibble &= 0xf;
        return (char) (nibble < 10 ? '0' + nibble : 'W' + nibble);
    }
}
