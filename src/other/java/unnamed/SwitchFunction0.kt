/*
 * Acts as a single Function0 whose behavior is chosen by the integer kind fixed at construction,
 * with payload carrying that branch's input. Each call to invoke re-dispatches on kind and casts
 * payload to the type that branch expects. The branches are unrelated: rebuilding invalidated
 * consumers, formatting log text, resolving classpath roots (including reading a jar's central
 * directory), building coroutine scopes, compiling SQL statements, and preparing replay executors,
 * matrices, canvases and a video MediaFormat. Kinds 0 to 28 have their own branches, and any other
 * value, negatives included, reaches the final MediaFormat branch. No state is kept between calls
 * other than what the payload objects hold.
 */
package unnamed

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.media.MediaCodec
import android.media.MediaFormat
import android.view.inputmethod.BaseInputConnection
import android.webkit.ConsoleMessage

import androidx.compose.ui.graphics.vector.VectorPainter
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.node.NodeCoordinator

import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.android.replay.ReplayIntegration

import java.io.File
import java.io.IOException
import java.net.URI
import java.util.Collections
import java.util.concurrent.Executors

import kotlin.jvm.internal.Ref

class SwitchFunction0(
    val payload: Any?,
    val kind: Int
) : FunctionBase(0), Function0<Any?> {

    /**
     * The cast happens inside each branch, so a payload of the wrong type for its kind throws
     * ClassCastException only when invoke runs, not at construction; branches that act only by
     * side effect return Unit.
     */
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val context = (payload as HostView).context
                return ContextState.of(ContextUtils.convert(context))
            }
            1 -> {
                val manager = payload as LocalUpdateManager
                val executableGroup1 = manager.insertedKeys
                val executableGroup = manager.insertedNodes
                val executableGroup2 = manager.removedKeys
                // The flag is cleared before draining, and nothing below sets it back, so anything
                // that sets it during this pass leaves it set after invoke returns.
                manager.invalidated = false
                // A set collects the nodes to update, so a node reached through several keys is
                // updated once.
                val mutableList = HashSet<CompatNode>()
                val removedNodes = manager.removedNodes
                val index2 = removedNodes.size
                // removedNodes and removedKeys are parallel lists read at the same index; with a
                // size of zero the do-while is skipped and only the clears below run.
                if (index2 > 0) {
                    val content = removedNodes.content
                    var index1 = 0
                    do {
                        val layoutNode: LayoutNode = content[index1] as LayoutNode
                        val layoutNode1 = executableGroup2.content[index1] as LocalKey
                        val layoutNodeLayoutDelegate: ModifierNodeBase = layoutNode.v.f as ModifierNodeBase
                        // Only attached delegates are invalidated, but detached entries are still
                        // dropped by the clears that follow.
                        if (layoutNodeLayoutDelegate.isAttached) {
                            LocalUpdateManager.invalidateConsumers(layoutNodeLayoutDelegate, layoutNode1, mutableList)
                        }
                        ++index1
                    } while (index1 < index2)
                }
                // Both removed lists are cleared together so their indices stay paired for the
                // next pass.
                removedNodes.clear()
                executableGroup2.clear()
                // insertedNodes and insertedKeys are paired by index in the same way as the
                // removed lists.
                val index5 = executableGroup.size
                if (index5 > 0) {
                    val content = executableGroup.content
                    var index3 = 0
                    do {
                        val layoutNode2: CompatNode = content[index3] as CompatNode
                        val layoutNode3 = executableGroup1.content[index3] as LocalKey
                        if (layoutNode2.isAttached) {
                            LocalUpdateManager.invalidateConsumers(layoutNode2, layoutNode3, mutableList)
                        }
                        ++index3
                    } while (index3 < index5)
                }
                executableGroup.clear()
                executableGroup1.clear()
                // updateConsumer runs only after all four lists are drained, once per collected
                // node, in HashSet iteration order, which is unspecified.
                val iterator = mutableList.iterator()
                while (iterator.hasNext()) {
                    val scheduler: CompatNode = iterator.next()
                    scheduler.updateConsumer()
                }
                return Unit
            }
            2 -> {
                // Deletes every occurrence of a fixed prefix from the message text, matching case
                // exactly because ignoreCase is false.
                return (payload as ConsoleMessage).message().replace("AppodealAlert:", "", false)
            }
            3 -> {
                val orientation = (payload as Configuration).orientation
                // Orientation codes 0, 1 and 2 get names, and any other code gives UNKNOWN, e.g. 3
                // produces "onConfigurationChanged: UNKNOWN".
                return "onConfigurationChanged: ${if (orientation == 0) "UNDEFINED" else if (orientation == 1) "PORTRAIT" else if (orientation == 2) "LANDSCAPE" else "UNKNOWN"}"
            }
            4 -> {
                return (payload as TimeoutController).value
            }
            5 -> {
                return (payload as StateHolder).currentState()
            }
            6 -> {
                @Suppress("UNCHECKED_CAST")
                val function = payload as Function1<Any?, Any?>
                val scope = NodeCoordinator.D
                // The block runs on the object from NodeCoordinator.D before the outline is
                // rebuilt from its shape, size, direction and density, so the outline reflects
                // whatever the block changed.
                function.invoke(scope)
                scope.outline = scope.shape.createOutline(scope.size, scope.direction, scope.density)
                return Unit
            }
            7 -> {
                val file = (payload as FileProvider).invoke() as File
                // The extension must be exactly "preferences_pb", e.g. "settings.preferences_pb"
                // yields its absolute file, while "settings.pb" goes to Checks.fail with the
                // message parts, and null is returned only if that call returns.
                return if (file.extension == "preferences_pb") {
                    file.absoluteFile
                } else {
                    Checks.fail(
                        file,
                        " does not match required extension for Preferences file: preferences_pb",
                        "File extension for file: "
                    )
                    null
                }
            }
            8 -> {
                (payload as DialogHandle).dismiss()
                return Unit
            }
            9 -> {
                val loader = payload as ClassLoader
                val fileRoots = ArrayList<Pair<Any, ResourcePath>>()
                // getResources("") gives one URL per directory root, and only file-protocol URLs
                // are kept, each paired with the system file access and its path.
                for (url in Collections.list(loader.getResources(""))) {
                    val pair = if (url.protocol != "file") {
                        null
                    } else {
                        Pair<Any, ResourcePath>(SystemFiles.instance, PathFactory.fromFile(File(url.toURI())))
                    }
                    if (pair != null) {
                        fileRoots.add(pair)
                    }
                }

                val jarRoots = ArrayList<Pair<Any, ResourcePath>>()
                // Archive roots are found through each jar's manifest, so a jar without
                // META-INF/MANIFEST.MF is not listed.
                for (url in Collections.list(loader.getResources("META-INF/MANIFEST.MF"))) {
                    val text = url.toString()
                    var pair: Pair<Any, ResourcePath>? = null
                    // Only jar:file: URLs that contain a "!" are opened; any other URL leaves pair
                    // null and is skipped.
                    if (text.startsWith("jar:file:")) {
                        val separator = text.lastIndexOf("!")
                        if (separator != -1) {
                            // Drops "jar:" and everything from the last "!", e.g.
                            // "jar:file:/a/b.jar!/META-INF/MANIFEST.MF" becomes "file:/a/b.jar".
                            val zipPath = PathFactory.fromFile(File(URI.create(text.substring(4, separator))))
                            val fileAccess = SystemFiles.instance
                            // The handle is closed by use once the index is built, and the
                            // ArchiveFiles result is built from the path, the file access and the
                            // entry index rather than from the handle.
                            val archive = fileAccess.openReadOnly(zipPath).use { handle ->
                                val size = handle.size()
                                // 22 equals the bytes read from a matching record: 4 for the
                                // signature, 8 for four shorts, 4 skipped, 4 for the offset and 2
                                // for the comment length, so any smaller file is rejected before
                                // reading.
                                var scanOffset = size - 22L
                                if (scanOffset < 0L) {
                                    throw IOException("not a zip: size=" + handle.size())
                                }
                                // Scan backwards for the end of central directory record
                                val stopOffset = Math.max(size - 65558L, 0L)
                                var found: CentralDirectoryRecord? = null
                                var commentLength = 0
                                do {
                                    BufferedInput(handle.sourceAt(scanOffset)).use { input ->
                                        if (input.readIntLe() == 101010256) {
                                            // The masks with 0xffff read each short as unsigned,
                                            // so a stored 0xFFFF gives 65535 rather than -1.
                                            val diskNumber = input.readShortLe().toInt() and 0xffff
                                            val directoryDisk = input.readShortLe().toInt() and 0xffff
                                            val diskEntries = (input.readShortLe().toInt() and 0xffff).toLong()
                                            val totalEntries = (input.readShortLe().toInt() and 0xffff).toLong()
                                            // Multi-disk archives are rejected: both disk numbers
                                            // must be 0, and the entry count on this disk must
                                            // equal the total.
                                            if (diskEntries != totalEntries || diskNumber != 0 || directoryDisk != 0) {
                                                throw IOException("unsupported zip: spanned")
                                            }
                                            input.skip(4L)
                                            val directoryOffset = input.readIntLe().toLong() and 0xffffffffL
                                            commentLength = input.readShortLe().toInt() and 0xffff
                                            found = CentralDirectoryRecord(diskEntries, directoryOffset, commentLength)
                                            // The comment bytes are consumed, but their text is
                                            // not kept.
                                            input.readUtf8(commentLength.toLong())
                                        }
                                    }
                                    // found is assigned inside the use lambda, so the loop test
                                    // sits outside it, and the first match scanning back from the
                                    // end wins.
                                    if (found != null) {
                                        break
                                    }
                                    scanOffset -= 1L
                                } while (scanOffset >= stopOffset)
                                var record = found
                                    ?: throw IOException("not a zip: end of central directory signature not found")

                                // ZIP64 end of central directory locator, if present
                                val locatorOffset = scanOffset - 20L
                                if (locatorOffset > 0L) {
                                    BufferedInput(handle.sourceAt(locatorOffset)).use { locator ->
                                        if (locator.readIntLe() == 117853008) {
                                            val diskWithDirectory = locator.readIntLe()
                                            val zip64Offset = locator.readLongLe()
                                            // The locator must report a total disk count of 1 and
                                            // the directory on disk 0, or the archive is rejected
                                            // as spanned.
                                            if (locator.readIntLe() != 1 || diskWithDirectory != 0) {
                                                throw IOException("unsupported zip: spanned")
                                            }
                                            BufferedInput(handle.sourceAt(zip64Offset)).use { zip64 ->
                                                val signature = zip64.readIntLe()
                                                // A wrong signature at the offset given by the
                                                // locator throws with both the expected and the
                                                // actual value in hex.
                                                if (signature != 101075792) {
                                                    throw IOException(
                                                        "bad zip: expected " + ZipReading.hex(101075792) +
                                                            " but was " + ZipReading.hex(signature)
                                                    )
                                                }
                                                zip64.skip(12L)
                                                val diskNumber = zip64.readIntLe()
                                                val directoryDisk = zip64.readIntLe()
                                                val entryCount = zip64.readLongLe()
                                                if (entryCount != zip64.readLongLe() || diskNumber != 0 || directoryDisk != 0) {
                                                    throw IOException("unsupported zip: spanned")
                                                }
                                                zip64.skip(8L)
                                                val directoryOffset = zip64.readLongLe()
                                                // The record is replaced with the 64-bit entry count
                                                // and directory offset, keeping the comment length
                                                // from the first record.
                                                record = CentralDirectoryRecord(entryCount, directoryOffset, commentLength)
                                            }
                                        }
                                    }
                                }

                                val directoryOffset = record.directoryOffset
                                val entries = ArrayList<ArchiveEntry>()
                                BufferedInput(handle.sourceAt(directoryOffset)).use { directory ->
                                    val entryCount = record.entryCount
                                    var index = 0L
                                    // Entries are read one after another from a single stream that
                                    // starts at the directory offset, with a Long counter so
                                    // 64-bit counts are covered.
                                    while (index < entryCount) {
                                        val entry = ZipReading.readEntry(directory)
                                        // Any entry whose local header offset is at or past the
                                        // directory offset aborts the whole archive, e.g. a header
                                        // at 500 with the directory at 500 throws.
                                        if (entry.headerOffset >= directoryOffset) {
                                            throw IOException("bad zip: local file header offset >= central directory offset")
                                        }
                                        // Entries rejected by ArchiveFilter.keep are still read
                                        // from the stream but left out of the index.
                                        if (ArchiveFilter.keep(entry.path)) {
                                            entries.add(entry)
                                        }
                                        index += 1L
                                    }
                                }
                                ArchiveFiles(zipPath, fileAccess, ZipReading.buildIndex(entries))
                            }
                            pair = Pair(archive, ClasspathResources.rootPath)
                        }
                    }
                    if (pair != null) {
                        jarRoots.add(pair)
                    }
                }

                // Jar roots come before directory roots in the result; an IOException from any one
                // jar escapes invoke, so no partial list is returned.
                return jarRoots + fileRoots
            }
            10 -> {
                val cache = payload as ShaderCache
                val sizeState = cache.sizeState
                // A shader is built only when the packed size is neither the one excluded value
                // nor empty; in every other case the result is null.
                return if ((sizeState.value as PackedSize).packed != 9205357640488583168L &&
                    !PackedSize.isEmpty((sizeState.value as PackedSize).packed)
                ) {
                    cache.brush.createShader((sizeState.value as PackedSize).packed)
                } else {
                    null
                }
            }
            11 -> {
                val factory = payload as StatementFactory
                val query = factory.query()
                val database = factory.database
                // Both checks run before writableDatabase is requested, so a failing check stops
                // the call before any statement is compiled.
                database.checkThread()
                database.checkTransaction()
                return database.helper().writableDatabase.compileStatement(query)
            }
            12 -> {
                // The scope's context combines BaseContext.get() with the payload's job, and kind
                // 20 does the same with a JobHolder.
                return ScopeFactory.create(ContextMath.combine(BaseContext.get(), (payload as JobOwner).job()))
            }
            13 -> {
                val item = payload as NamedItem
                val name = item.name as String
                // The result is the name, " @" and the hash code in lowercase hex, e.g. name
                // "list" with hash code 255 gives "list @ff".
                val builder = StringBuilder(name).append(" @")
                return builder.append(Integer.toHexString(item.hashCode())).toString()
            }
            14 -> {
                val node = payload as PlainTextNode

                // The replacement is cleared before semantics, measure and draw are invalidated,
                // and kind 16 repeats these steps on an AnnotatedTextNode; both return true.
                node.replacement = null
                SemanticsInvalidation.invalidate(node)
                MeasureInvalidation.invalidate(node)
                DrawInvalidation.invalidate(node)

                return true
            }
            15 -> {
                // Passing false sets the fullEditor argument of the connection to false.
                return BaseInputConnection((payload as InputHost).view, false)
            }
            16 -> {
                val node = payload as AnnotatedTextNode
                node.replacement = null
                SemanticsInvalidation.invalidate(node)
                MeasureInvalidation.invalidate(node)
                DrawInvalidation.invalidate(node)

                return true
            }
            17 -> {
                val vectorPainter = payload as VectorPainter
                val expected = vectorPainter.l
                val counter = vectorPainter.i

                // The counter is raised by one only while its value equals l; otherwise the call
                // changes nothing.
                if (expected == counter.read()) {
                    counter.write(counter.read() + 1)
                }
                return Unit
            }
            18 -> {
                return "Check failed: view is completely clipped - " + (payload as Ref.ObjectRef<*>).element
            }
            19 -> {
                return (payload as LazyFactory).factory.invoke() as CreatedItem
            }
            20 -> {
                return ScopeFactory.create(ContextMath.combine(BaseContext.get(), (payload as JobHolder).job))
            }
            21 -> {
                (payload as CloseableView).onCloseClickListener.invoke()
                return Unit
            }
            22 -> {
                val host = payload as ControlsHost
                return ControlsBinding(host, host.controls)
            }
            23 -> {
                return ItemCollection((payload as ItemSource).items)
            }
            24 -> {
                // Each call creates a new single-thread scheduled executor; kinds 24 and 26 differ
                // only in the argument given to p0 and in where the options come from.
                val service = Executors.newSingleThreadScheduledExecutor(io.sentry.p0(2))
                val options = (payload as ReplayIntegration).options
                return io.sentry.android.replay.util.e(service, options)
            }
            25 -> {
                (payload as io.sentry.android.replay.s).d.set(true)
                return Unit
            }
            26 -> {
                val service = Executors.newSingleThreadScheduledExecutor(io.sentry.p0(3))
                val options = (payload as io.sentry.android.replay.capture.c).a
                return io.sentry.android.replay.util.e(service, options)
            }
            27 -> {
                val matrix = Matrix()
                val scale = (payload as io.sentry.android.replay.screenshot.c).d
                // Scaling is pre-applied to a fresh identity matrix, so the result holds only that
                // scale.
                matrix.preScale(scale.c, scale.d)
                return matrix
            }
            28 -> {
                val bitmap = (payload as io.sentry.android.replay.util.d).a.value as Bitmap
                // The canvas draws straight into the bitmap held by the payload, not into a copy.
                return Canvas(bitmap)
            }
            else -> {
                val state = payload as EncoderState
                val config = state.config as io.sentry.android.replay.video.a
                val options = state.options as SentryOptions

                val mimeType = config.f
                var bitRate = config.e
                // If looking up the codec capabilities throws, the error is logged at DEBUG and
                // the configured bit rate is kept as it is.
                try {
                    val videoCapabilities = (state.codec as MediaCodec).codecInfo
                        .getCapabilitiesForType(mimeType).videoCapabilities
                    if (!videoCapabilities.bitrateRange.contains(bitRate)) {
                        options.logger.i(
                            SentryLevel.DEBUG,
                            "Encoder doesn't support the provided bitRate: " + bitRate +
                                ", the value will be clamped to the closest one"
                        )
                        // A rate outside the supported range is moved to the nearest bound, e.g.
                        // with a range of 1000..5000 a request of 8000 becomes 5000.
                        bitRate = videoCapabilities.bitrateRange.clamp(bitRate)
                    }
                } catch (throwable: Throwable) {
                    options.logger.b(SentryLevel.DEBUG, "Could not retrieve MediaCodec info", throwable)
                }
                val format = MediaFormat.createVideoFormat(mimeType, config.b, config.c)
                // Surface input color format
                format.setInteger("color-format", 2130708361)
                // The bit rate set here is the clamped value when clamping happened, and the
                // configured one otherwise.
                format.setInteger("bitrate", bitRate)
                format.setFloat(
                    "frame-rate",
                    config.d
                )
                // MediaFormat reads this key in seconds, so a key frame is requested every 6
                // seconds.
                format.setInteger("i-frame-interval", 6)
                return format
            }
        }
    }
}
