/*
 * Bundles many small, unrelated interface implementations into one class, and most of them are
 * stateless no-ops, fixed answers or plain delegations to the platform. The only per-object state
 * is `type`, which the constructors set and which only `toString` reads. The methods that do real
 * work are independent of one another: creating, configuring and starting a `MediaCodec` by name;
 * reading an HTTP body into a string; building per-priority job scheduling settings; turning an ad
 * label asset into `LabelData` with a decoded bitmap; and logging profile install results. No
 * method depends on another having been called first.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Trace;
import android.util.Base64;
import android.util.Log;
import android.view.Surface;

import com.appodeal.ads.RewardedVideoCallbacks;
import com.explorestack.protobuf.adcom.Ad;
import com.explorestack.protobuf.adcom.NativeAssetPosition;

import io.bidmachine.LabelData;
import io.bidmachine.PositionData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.KClass;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.StateFlow;

public final class MediaHelper implements ElementCollector, ScopeFactory, CodecFilter, CodecAdapterFactory, RewardedVideoCallbacks, ContextEntry, StreamSeeker, SessionLookup, ConfigProvider, InstallDiagnostics, ChunkIterator, SharingStrategy, ExtractorSink, CodecList, ExtrasKey, ArgsValidator {
    public static MediaHelper instance;
    /**
     * Set once by the constructor and read only by `toString`: 19 gives the extras-key text, 23
     * gives the fixed sharing text, and any other value gives the default `Object` text.
     */
    public final int type;

    /**
     * Fixes `type` at 9, which falls to the default branch of `toString`.
     */
    public MediaHelper() {
        this.type = 9;
        Object obj = GlobalState.CURRENT;
    }

    public MediaHelper(int i) {
        this.type = i;
    }

    /**
     * The argument's `type` is not copied; the new object always gets 4.
     */
    public MediaHelper(MediaHelper other) {
        this.type = 4;
    }

    @Override
    public String toString() {
        switch (this.type) {
            case 19:
                // Example: a hash code of 255 formats in base 16 as "ff", giving
                // "CreationExtras.Key@ff<" plus the simple name of `ExtrasValue` plus ">".
                int hashCode = hashCode();
                RadixChecks.check(16);
                String num = Integer.toString(hashCode, 16);
                return StringJoins.join("CreationExtras.Key@", num, "<", ReflectionHolder.factory.getOrCreateKotlinClass(ExtrasValue.class).getSimpleName(), ">");
            case 23:
                return "SharingStarted.Eagerly";
            default:
                return super.toString();
        }
    }

    @Override
    public void onRewardedVideoClosed(boolean z) {
    }

    @Override
    public void onRewardedVideoClicked() {
    }

    /**
     * Only the playing flag changes here; `amount` and `currency` are ignored, and the counter is
     * read but not modified.
     */
    @Override
    public void onRewardedVideoFinished(double amount, String currency) {
        AtomicLong counter = RewardedState.counter;
        RewardedState.isPlaying.set(false);
    }

    @Override
    public void onRewardedVideoLoaded(boolean z) {
    }

    @Override
    public void onRewardedVideoShown() {
    }

    @Override
    public void onRewardedVideoShowFailed() {
    }

    @Override
    public void onRewardedVideoExpired() {
    }

    @Override
    public void onRewardedVideoFailedToLoad() {
    }

    /**
     * Reads the connection's body in 1024-byte chunks until `read` returns 0 or -1, then decodes
     * all the bytes as UTF-8 at once. Example: a 2500-byte body takes reads of 1024, 1024 and 452
     * bytes, then ends on -1.
     */
    public String readResponse(HttpURLConnection httpURLConnection) throws IOException {
        InputStream inputStream = httpURLConnection.getInputStream();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            while(true) {
                int readBytes = inputStream.read(buffer);
                if (readBytes > 0) {
                    byteArrayOutputStream.write(buffer, 0, readBytes);
                } else {
                    // Decoding only after the last read keeps a multibyte UTF-8 character intact
                    // when it is split across two chunks.
                    return new String(byteArrayOutputStream.toByteArray(), StandardCharsets.UTF_8);
                }
            }
        } finally {
            // Each cleanup step has its own try, so a failing flush or close neither skips the
            // later closes nor replaces the returned value or the exception already in flight.
            try {
                byteArrayOutputStream.flush();
            } catch (Throwable ignored) {
            }
            try {
                byteArrayOutputStream.close();
            } catch (Throwable ignored) {
            }
            try {
                inputStream.close();
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public boolean isFeatureSupported(String s, String s2, MediaCodecInfo.CodecCapabilities codecCapabilities) {
        // True only for the exact pair "secure-playback" and "video/avc"; the capabilities
        // argument is not consulted.
        return "secure-playback".equals(s) && "video/avc".equals(s2);
    }

    @Override
    public boolean isCodecSupported(String s, MediaCodecInfo.CodecCapabilities codecCapabilities) {
        return false;
    }

    @Override
    public CodecAdapter createDecoder(CodecConfig codecConfig) throws IOException {
        // Declared outside the try so that the catch can release a codec that was created but then
        // failed to configure or start.
        MediaCodec mediaCodec = null;
        try {
            mediaCodec = createCodec(codecConfig);
            Trace.beginSection("configureCodec");
            Surface surface = (Surface) codecConfig.surface;
            // Flag 8 is only passed when no surface is given on API 35 and later.
            int flags = surface == null && ((CodecInfo) codecConfig.codecInfo).detachedSurfaceSupported && SdkInfo.SDK_INT >= 35 ? 8 : 0;
            // The casts on the config's fields can throw `ClassCastException`, which the catch
            // treats as a `RuntimeException` and answers by releasing the codec.
            mediaCodec.configure((MediaFormat) codecConfig.format, surface, (MediaCrypto) codecConfig.crypto, flags);
            Trace.endSection();
            Trace.beginSection("startCodec");
            mediaCodec.start();
            Trace.endSection();
            // On success the started codec is handed to the wrapper together with the config's
            // controller and is not released here.
            return new MediaCodecWrapper(mediaCodec, (CodecController) codecConfig.controller);
        } catch (IOException | RuntimeException e) {
            if (mediaCodec != null) {
                mediaCodec.release();
            }
            // After the release, the same exception is rethrown, so callers see the original
            // `IOException` or `RuntimeException`.
            throw e;
        }
    }

    /**
     * Looks the codec up by its exact name from the config's codec info, and wraps the creation in
     * a trace section named after that codec.
     */
    public static MediaCodec createCodec(CodecConfig codecConfig) throws IOException {
        String str = ((CodecInfo) codecConfig.codecInfo).name;
        Trace.beginSection("createCodec:" + str);
        MediaCodec createByCodecName = MediaCodec.createByCodecName(str);
        Trace.endSection();
        return createByCodecName;
    }

    @Override
    public boolean secureDecodersExplicit() {
        return false;
    }

    @Override
    public SeekIndex createSeekMap_2() {
        return new FixedDurationSeekIndex(-9223372036854775807L);
    }

    @Override
    public long getDurationUs(InputSource input) {
        // Reports -1 for every input.
        return -1L;
    }

    @Override
    public int getCodecCount() {
        return MediaCodecList.getCodecCount();
    }

    @Override
    public MediaCodecInfo getCodecInfoAt(int i) {
        // Delegates to the platform list, so `i` must lie in [0, `getCodecCount()`).
        return MediaCodecList.getCodecInfoAt(i);
    }

    @Override
    public Flow createStartedFlow(StateFlow stateFlow) {
        // The given state flow is ignored; each call returns a new flow built from `START`.
        return new ValueFlow(ShareCommand.START, 3);
    }

    @Override
    public void logProfileCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    /**
     * Builds one config per priority. DEFAULT gets 30000 and 86400000, HIGHEST gets 1000 and
     * 86400000, and both use an empty flag set. VERY_LOW gets 86400000 for both values and
     * requires `DEVICE_IDLE`.
     */
    @Override
    public Object get() {
        TimeSource timeSource = new TimeSource(2);
        HashMap hashMap = new HashMap<>();
        Set noFlags = Collections.EMPTY_SET;
        if (noFlags != null) {
            PriorityConfig defaultConfig = new PriorityConfig(30000L, 86400000L, noFlags);
            hashMap.put(JobPriority.DEFAULT, defaultConfig);
            if (noFlags != null) {
                PriorityConfig highestConfig = new PriorityConfig(1000L, 86400000L, noFlags);
                hashMap.put(JobPriority.HIGHEST, highestConfig);
                if (noFlags != null) {
                    Set idleFlags = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(new JobFlag[]{JobFlag.DEVICE_IDLE})));
                    if (idleFlags != null) {
                        PriorityConfig veryLowConfig = new PriorityConfig(86400000L, 86400000L, idleFlags);
                        hashMap.put(JobPriority.VERY_LOW, veryLowConfig);
                        // Every `JobPriority` constant needs an entry. Only three are added, so
                        // this raises whenever the enum has more than three constants.
                        if (hashMap.keySet().size() < JobPriority.values().length) {
                            IllegalStates.raise("Not all priorities have been configured");
                            return null;
                        }
                        new HashMap<>();
                        // The settings combine the time source built at the start with the filled
                        // priority map.
                        return new SchedulingSettings(timeSource, hashMap);
                    }
                    NullPointers.raise("Null flags");
                } else {
                    NullPointers.raise("Null flags");
                }
            } else {
                NullPointers.raise("Null flags");
            }
        } else {
            NullPointers.raise("Null flags");
        }
        return null;
    }

    /**
     * Any failure gives null instead of an exception: a null position, content or bitmap fails
     * `requireNonNull`, and the outer catch turns that into null.
     */
    public LabelData toLabelData(Ad.Display.Native.Asset.LabelAsset labelAsset) {
        try {
            NativeAssetPosition pos = labelAsset.getPos();
            Objects.requireNonNull(pos, "position is null");
            PositionData positionData;
            try {
                // Only the four corner positions map to a `PositionData`; any other value reaches
                // the default branch and makes the method return null.
                switch (pos) {
                    case ASSET_POSITION_TOP_LEFT:
                        positionData = PositionData.TopLeft;
                        break;
                    case ASSET_POSITION_TOP_RIGHT:
                        positionData = PositionData.TopRight;
                        break;
                    case ASSET_POSITION_BOTTOM_LEFT:
                        positionData = PositionData.BottomLeft;
                        break;
                    case ASSET_POSITION_BOTTOM_RIGHT:
                        positionData = PositionData.BottomRight;
                        break;
                    default:
                        positionData = null;
                        break;
                }
            } catch (Throwable ignored) {
                positionData = null;
            }
            if (positionData == null) {
                return null;
            }
            String iconContent = labelAsset.getContent();
            Objects.requireNonNull(iconContent, "iconContent is null");
            byte[] bytes = iconContent.getBytes(Encodings.DEFAULT);
            byte[] decoded;
            try {
                // Content that is not valid Base64 throws here and is turned into a null result.
                decoded = Base64.decode(bytes, 2);
            } catch (Throwable ignored) {
                decoded = null;
            }
            if (decoded == null) {
                return null;
            }
            // `decodeByteArray` returns null when the bytes are not a decodable image, and the
            // following check then leads to a null result.
            Bitmap decodeByteArray = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
            Objects.requireNonNull(decodeByteArray, "iconBitmap is null");
            // Width and height are taken from the asset unchanged; no scaling is done against the
            // bitmap's own size.
            return new LabelData(labelAsset.getW(), labelAsset.getH(), decodeByteArray, positionData);
        } catch (Throwable ignored) {
            return null;
        }
    }

    @Override
    public void startSeek(long j) {
    }

    /**
     * The cast throws if `obj` is not a `ContextElement`, and `getClass` throws on null. The task
     * is then launched on the collector's scope, and this method returns without waiting for it.
     */
    @Override
    public void collectInto(Object obj, Collector collector) {
        ContextElement element = (ContextElement) obj;
        element.getClass();
        collector.scope.launch(StartMode.DEFAULT, new CollectTask(element, collector, null, 1));
    }

    @Override
    public TrackSink track_2(int i, int i2) {
        return new NoOpTrackSink();
    }

    @Override
    public void endTracks() {
    }

    @Override
    public Session getSessionFor(String str) {
        // Every id, including null, maps to the same shared empty session.
        return EmptySession.INSTANCE;
    }

    @Override
    public void onTrackAdded(TrackDescriptor trackDescriptor) {
    }

    /**
     * The `getClass` calls serve only as null checks and throw `NullPointerException` for a null
     * argument; no other validation is done.
     */
    public void requireValidArgs(KClass kClass, List list) {
        kClass.getClass();
        list.getClass();
    }

    @Override
    public ContextKey getKey() {
        return ContextElement.KEY;
    }

    @Override
    public long getChunkStartTimeUs() {
        // `next()` always returns false, so the iterator never yields a chunk and both time
        // getters throw.
        throw new NoSuchElementException();
    }

    @Override
    public long getChunkEndTimeUs() {
        throw new NoSuchElementException();
    }

    @Override
    public Object runAndCreate(Function1 initializer) {
        // The initializer runs against a new `InitializerScope`, and its result is discarded; the
        // returned element is built without that scope.
        initializer.invoke(new InitializerScope(1));
        return new ContextElement();
    }

    /**
     * Maps each result code to its name. Codes outside the listed ones, including 9, give no name.
     */
    @Override
    public void logInstallResult(int i, Object exception) {
        String str;
        switch (i) {
            case 1:
                str = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                str = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                str = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                str = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                str = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                str = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                str = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                str = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                str = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                str = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            default:
                str = "";
                break;
        }
        // Codes 6, 7 and 8 log at error level along with `exception`, which must then be a
        // `Throwable` or null, or the cast throws. Every other code logs at debug level and
        // ignores `exception`.
        if (i == 6 || i == 7 || i == 8) {
            Log.e("ProfileInstaller", str, (Throwable) exception);
        } else {
            Log.d("ProfileInstaller", str);
        }
    }

    @Override
    public boolean next() {
        return false;
    }

    /**
     * Throws on a null string through `getClass`, then copies the whole string into a text buffer
     * and parses that buffer as a path.
     */
    public static FilePath fromString(String str) {
        str.getClass();
        ByteSequence delimiter = PathCodec.DELIMITER;
        TextBuffer textBuffer = new TextBuffer();
        textBuffer.writeString(str);
        return PathCodec.toPath(textBuffer, false);
    }

    public static FilePath fromFile(File file) {
        String separator = FilePath.SEPARATOR;
        // Uses `File.toString()`, so the path is kept exactly as the `File` holds it, relative or
        // absolute, without resolving it.
        return fromString(file.toString());
    }
}
