/*
 * Writes a value to its file through the serializer and then syncs the file descriptor, so the
 * bytes reach the device before the call returns. After the writer is closed, calls fail without
 * opening the file.
 */
package unnamed

import java.io.File
import java.io.FileOutputStream

import kotlin.Unit

class FileWriteTask(file : File, writer : DataSerializer) : FileWriterBase(file, writer) {

    override suspend fun writeValue(value : Any?): Any? {
        if (closed.get()) {
            ErrorReporter.fail("This scope has already been closed.")
            return null
        }

        // FileOutputStream truncates any existing content, and use closes the stream even when the
        // serializer throws.
        FileOutputStream(file).use {
            writer.writeTo(value, NonClosingOutputStream(it))
            // Without the sync, a write that returned normally could still be lost if the device
            // failed before the OS flushed its buffers.
            it.fd.sync()
        }
        return Unit
    }
}
