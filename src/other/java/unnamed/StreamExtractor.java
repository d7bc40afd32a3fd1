package unnamed;

import java.io.IOException;
import java.util.List;

/**
 * Contract for extracting media from a {@link ss1} input.
 */
public interface StreamExtractor {

    /**
     * @param input the input to inspect
     * @return {@code true} if this extractor handles the input
     */
    boolean sniff(ss1 input);

    /**
     * @param output the output to use
     */
    void init(us1 output);

    /**
     * Reads from {@code input}.
     *
     * @param input the input to read from
     * @param tag   position holder
     * @return a result code
     * @throws IOException if a read error occurs
     */
    int read(ss1 input, yv1 tag) throws IOException;

    /**
     * @param position byte position
     * @param timeUs   time in microseconds
     */
    void seek(long position, long timeUs);

    /** Releases any resources held by this extractor. */
    void release();

    /** Returns {@code ns4.e} unless overridden. */
    default List getDefaultTypes() {
        // Every call returns the same shared ns4.e; implementations with their own types override
        // this.
        eq2 emptiness = iq2.b;
        return ns4.e;
    }

}
