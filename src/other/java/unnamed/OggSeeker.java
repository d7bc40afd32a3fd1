/*
 * Interface for seeking within Ogg input by time, with reset and init steps.
 */
package unnamed;

public interface OggSeeker {

    void reset(long timeUs);

    boolean seek(ExtractorSource input, long timeUs);

    void init(int dataStart, long payloadStartPosition);
}
