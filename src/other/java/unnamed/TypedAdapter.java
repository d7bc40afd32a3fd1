/*
 * Turns one object into another, with the int kind chosen at construction deciding which
 * conversion every call performs. apply hands UrlQuerySanitizer pairs, strings or DisplayMetrics
 * to library helpers. fromBundle restores ExoPlayer Bundleable types through their static readers.
 * fromBundle_2 rebuilds local value types from Bundle keys, sometimes calling other creators such
 * as p8.l, ii3.n, zh3.l or hu5.h for nested bundles. The shared instances are stateless, so they
 * can be reused across threads and calls.
 */
package unnamed;

import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.google.android.exoplayer2.Bundleable;
import com.google.android.exoplayer2.ThumbRating;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.smaato.sdk.core.util.TextUtils;
import com.smaato.sdk.core.util.UIUtils;
import com.smaato.sdk.core.util.fi.Function;
import com.smaato.sdk.video.fi.CheckedFunction;
import com.smaato.sdk.video.vast.parser.TrackingParser;

import java.util.ArrayList;

/**
 * Multi-purpose adapter: {@link #kind} selects what each of the implemented
 * interface methods does.
 */
public final class TypedAdapter implements Function, Bundleable.Creator, z60, CheckedFunction, ws1 {

    // ── Shared instances ─────────────────────────────────────────────────────
    public static final TypedAdapter parameterNameReader = new TypedAdapter(20);

    public static final TypedAdapter parameterValueReader = new TypedAdapter(21);

    public static final TypedAdapter widthReader = new TypedAdapter(22);

    public static final TypedAdapter heightReader = new TypedAdapter(23);

    public static final TypedAdapter trackingReader = new TypedAdapter(24);

    // ── Construction ─────────────────────────────────────────────────────────

    /** Dispatch selector used by every method of this class. */
    public final int kind;

    /**
     * Any int is accepted without a check; a kind that no method names falls to that method's
     * default branch.
     */
    public TypedAdapter(int kind) {
        this.kind = kind;
    }

    // ── Function.apply ────────────────────────────────────────────────────────────

    @Override
    public Object apply(Object obj) {
        // Kinds 1, 2, 16 and 28 have their own branch; any other kind casts obj to DisplayMetrics
        // and calls UIUtils.b, so a wrong argument type fails with ClassCastException.
        switch (kind) {
            case 1: return TextUtils.a((UrlQuerySanitizer.ParameterValuePair) obj);
            case 2: return TextUtils.b((UrlQuerySanitizer.ParameterValuePair) obj);
            case 16: return TrackingParser.a((String)obj);
            case 28: return UIUtils.a((DisplayMetrics) obj);
            default: return UIUtils.b((DisplayMetrics) obj);
        }
    }

    /** Throws {@link UnsupportedOperationException} with {@code obj} appended to the message. */
    public static void throwUnsupported(Object obj, String method) {
        // The message is method followed by obj, for example method "get " and obj 5 give "get 5".
        throw new UnsupportedOperationException(new StringBuilder(method).append(obj).toString());
    }

    /** Throws {@link IllegalArgumentException} with the given parts appended to the message. */
    public static void throwIllegalArgument(String method, int a, int b, int c, Object obj) {
        // Parts are appended in the order method, a, obj, b, then c as a char; for example "x", 1,
        // 2, 65 and obj "y" give "x1y2A".
        StringBuilder sb = new StringBuilder(method);
        sb.append(a);
        sb.append(obj);
        sb.append(b);
        sb.append((char) c);
        throw new IllegalArgumentException(sb.toString());
    }

    /** Returns a single {@link kx5} extractor. */
    @Override
    public StreamExtractor[] createExtractors() {
        // kind plays no part here; every call builds a new one-element array holding a fresh kx5.
        ss5 flags = new ss5(0L);
        eq2 priority = iq2.b;
        ns4 types = ns4.e;
        ca1 ref = new ca1(0, 0, types);
        oc2 constructor = hk5.h9;

        StreamExtractor[] arr = new StreamExtractor[] {
                new kx5(1, 1, constructor, flags, ref)
        };

        return arr;
    }

    @Override
    public Bundleable fromBundle(Bundle arg) {
        // Only the listed kinds pick a specific reader; every other kind, including 4 and 13,
        // restores a Tracks.Group.
        switch (kind) {
            case 3:
                return ThumbRating.b(arg);
            case 5:
                return Timeline.a(arg);
            case 6:
                return Timeline.Period.a(arg);
            case 17:
                return Tracks.a(arg);
            case 8:
                return Timeline.Window.a(arg);
            case 10:
                return TrackGroup.a(arg);
            case 12:
                return TrackGroupArray.a(arg);
            case 14:
                return TrackSelectionOverride.a(arg);
            case 15:
                return TrackSelectionParameters.fromBundle(arg);
        }
        return Tracks.Group.a(arg);
    }

    /**
     * Type-specific deserialization driven by {@link #kind}.
     */
    @Override
    public a70 fromBundle_2(Bundle arg){
        // The default label sits before cases 11 and 4, but Java still matches those labels first;
        // default runs only when kind is none of 13, 7, 9, 11 or 4.
        switch(kind) {
            case 13: {
                // A missing list yields an empty ju5; otherwise each stored entry is passed
                // through it3.t with the hu5.h creator and collected into an hu5 array.
                ArrayList arrayList = arg.getParcelableArrayList(ju5.e);
                return arrayList == null ? new ju5() :
                        new ju5((hu5[]) it3.t(hu5.h, arrayList).toArray(new hu5[0]));
            }
            case 7: {
                int intValue = arg.getInt(hs5.h, 0);
                long firstTime = arg.getLong(hs5.i, -9223372036854775807L);
                long secondTime = arg.getLong(hs5.j, 0L);
                boolean flag = arg.getBoolean(hs5.k, false);
                Bundle bundle = arg.getBundle(hs5.l);
                // An absent nested bundle falls back to p8.f instead of null; a present one is
                // restored by p8.l.
                p8 state = bundle == null ? p8.f : (p8) p8.l.fromBundle_2(bundle);
                hs5 result = new hs5();
                // The object is built empty and then filled by i, so every value read above must
                // be ready before this call.
                result.i(null, null, intValue, firstTime, secondTime, state, flag);
                return result;
            }
            case 9: {
                Bundle bundle2 = arg.getBundle(js5.t);
                ii3 item = bundle2 == null ? ii3.g : (ii3) ii3.n.fromBundle_2(bundle2);
                long firstTime = arg.getLong(js5.u, -9223372036854775807L);
                long secondTime = arg.getLong(js5.v, -9223372036854775807L);
                long thirdTime = arg.getLong(js5.w, -9223372036854775807L);
                boolean firstFlag = arg.getBoolean(js5.x, false);
                boolean secondFlag = arg.getBoolean(js5.y, false);
                Bundle bundle3 = arg.getBundle(js5.z);
                // Unlike the item above, a missing extra bundle leaves extra null instead of using
                // a preset.
                zh3 extra = bundle3 == null ? null : (zh3) zh3.l.fromBundle_2(bundle3);
                boolean thirdFlag = arg.getBoolean(js5.A, false);
                long fourthTime = arg.getLong(js5.B, 0L);
                long fifthTime = arg.getLong(js5.C, -9223372036854775807L);
                int firstIndex = arg.getInt(js5.D, 0);
                int secondIndex = arg.getInt(js5.E, 0);
                long sixthTime = arg.getLong(js5.F, 0L);
                js5 result = new js5();
                result.b(js5.r, item, null, firstTime, secondTime, thirdTime, firstFlag, secondFlag, extra, fourthTime, fifthTime, firstIndex, secondIndex, sixthTime);
                // thirdFlag is written after b(...) returns, so k ends up holding the bundle value
                // whatever b does.
                result.k = thirdFlag;
                return result;
            }
            default: {
                TypedAdapter creator = hu5.h;
                Bundle bundle4 = arg.getBundle(iv5.f);
                // getClass() throws NullPointerException here when the group bundle is missing,
                // before the creator is reached.
                bundle4.getClass();
                hu5 group = (hu5) creator.fromBundle_2(bundle4);
                int[] intArray = arg.getIntArray(iv5.g);
                // group.a sizes the fresh int and boolean arrays that sf.B receives alongside the
                // stored arrays.
                int length = group.a;
                return new iv5(group, arg.getBoolean(iv5.i, false), (int[]) sf.B(intArray, new int[length]), (boolean[]) sf.B(arg.getBooleanArray(iv5.h), new boolean[length]));
            }
            case 11: {
                ArrayList parcelableArrayList = arg.getParcelableArrayList(hu5.f);
                aq2 entries;
                // A missing list gives the shared ns4.e entries, and a missing name gives "", so
                // the hu5 is always built.
                if (parcelableArrayList == null) {
                    eq2 priority = iq2.b;
                    entries = ns4.e;
                } else {
                    entries = it3.t(o12.q0, parcelableArrayList);
                }
                return new hu5(arg.getString(hu5.g, ""), (o12[]) entries.toArray(new o12[0]));
            }
            case 4:
                // A present-flag of true with value false gives new FlagBundle(false), whose
                // hasExplicitValue is true; a missing present-flag gives the no-value instance.
                ConfigParser.i(arg.getInt(so4.a, -1) == 3);
                return arg.getBoolean(FlagBundle.firstStateKey, false) ? new FlagBundle(arg.getBoolean(FlagBundle.secondStateKey, false)) : new FlagBundle();
        }

    }
}
