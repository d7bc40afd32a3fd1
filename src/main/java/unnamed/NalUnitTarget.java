/*
 * Collects byte ranges into a growable buffer while enabled; appendData copies data from offset up
 * to the exclusive limit at writePosition and advances it.
 */
package unnamed;

import java.util.Arrays;

public final class NalUnitTarget {

  public static final byte[] startCodePrefix = new byte[] {0, 0, 1};
  public static final byte[] annexBStartCode = new byte[] {0, 0, 1};
  public byte[] buffer;
  public boolean enabled;
  public int writePosition;
  public int bytesWritten;
  public int scratch;

  public final int mode;

  public final void appendData(byte[] data, int offset, int limit) {
    if (!enabled) {
      return;
    }
    int readLength = limit - offset;
    // Grow to twice the required size
    if (buffer.length < writePosition + readLength) {
      // Example: writePosition 10, 6 new bytes and capacity 12 give a new capacity of 32, so later
      // small appends need no copy.
      buffer = Arrays.copyOf(buffer, (writePosition + readLength) * 2);
    }
    System.arraycopy(data, offset, buffer, writePosition, readLength);
    writePosition += readLength;
  }

  public NalUnitTarget(int mode) {
    this.mode = mode;
  }

}
