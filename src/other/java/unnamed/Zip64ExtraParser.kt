/*
 * Handles one extra-field record of a zip entry, acting only on header ID 1, the zip64 extra.
 */
package unnamed

import kotlin.jvm.internal.Ref

class Zip64ExtraParser(
    private val zip64Seen: Ref.BooleanRef, private val minSize: Long, private val uncompressedSize: LongHolder, private val source: LittleEndianSource, private val compressedSize: LongHolder, private val localHeaderOffset: LongHolder
): (Int, Long) -> Unit {
    override fun invoke(headerID: Int, dataSize: Long) {
        when (headerID) {
            1 -> {
                if (zip64Seen.element) {
                    ZipErrors.fail("bad zip: zip64 extra repeated")
                    return
                }
                // The flag is set before the length check, so a short record still counts as seen.
                zip64Seen.element = true
                if (dataSize < minSize) {
                    ZipErrors.fail("bad zip: zip64 extra too short")
                    return
                }
                // 0xFFFFFFFF marks a value that is stored in the zip64 extra field.
                uncompressedSize.value = when (uncompressedSize.value) {
                    4294967295L -> source.readLongLe()
                    else -> uncompressedSize.value
                }
                // Each marked field reads the next little-endian long in this fixed order:
                // uncompressed, compressed, then offset. If only compressedSize is marked, the
                // first read goes to it.
                compressedSize.value = when (compressedSize.value) {
                    4294967295L -> source.readLongLe()
                    else -> compressedSize.value
                }
                localHeaderOffset.value = when (localHeaderOffset.value) {
                    4294967295L -> source.readLongLe()
                    else -> localHeaderOffset.value
                }
            }
        }
    }
}
