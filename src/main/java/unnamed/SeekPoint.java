/*
 * Immutable pair of a time in microseconds and a position, with value equality over both fields;
 * START is a shared (0, 0) point.
 */
package unnamed;

public final class SeekPoint {
    public static final SeekPoint START = new SeekPoint(0L, 0L);
    public final long timeUs;
    public final long position;

    public SeekPoint(long timeUs, long position) {
        this.timeUs = timeUs;
        this.position = position;
    }

    public final boolean equals(Object that) {
        boolean result = true;
        if (this != that) {
            if (that != null && SeekPoint.class == that.getClass()) {
                SeekPoint point = (SeekPoint)that;
                if (timeUs != point.timeUs || position != point.position) {
                    result = false;
                }
            } else {
                result = false;
            }
        }

        return result;
    }

    public final int hashCode() {
        int prime = 31;
        // Both longs are cut to their low 32 bits, so points that differ only in their upper bits
        // collide, while equal points still hash alike. Example: (1, 2) hashes to 31 * 1 + 2 = 33.
        int timeHash = (int) timeUs;
        return prime * timeHash + (int)position;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder();

        // Produces text such as [timeUs=0, position=0] for START.
        sb.append("[timeUs=")
                .append(timeUs)
                .append(", position=");
        return sb.append(position).append("]").toString();
    }
}
