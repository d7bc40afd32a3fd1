/*
 * Draws up to two marks over a map-shaped area: a yellow pin dot and a green dot with a growing,
 * fading ring. Positions arrive as integers in 1..65535 and are kept as fractions, so the marks
 * follow the view's size. setTarget turns a country code into such integers with an
 * equirectangular projection and passes them to startRipple, which replaces any running animator
 * with a new one whose update listener is built with this view. onDraw reads the stored fractions
 * and rippleProgress; a position of 0,0 means that mark is hidden.
 */
package lib.ui;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.RippleUpdateListener;

public final class MapSpotView extends View {

    /**
     * One Paint serves both marks, so each circle sets its colour right before it is drawn.
     */
    public final Paint paint = new Paint();

    /**
     * Pin position as fractions of the content end; 0,0 means no pin is drawn.
     */
    public float pinX;
    public float pinY;

    public float rippleX;
    public float rippleY;
    /**
     * Ring progress read by onDraw: 0 draws no ring, and 1 gives the full 20dp radius at zero
     * alpha.
     */
    public float rippleProgress;

    public ValueAnimator rippleAnimator;

    public final float dotRadius;
    public final float rippleRadius;

    {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        // An instance initializer runs after View's constructor returns, so getResources is usable
        // here; 2dp and 20dp become pixels once.
        dotRadius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                2f,
                getResources().getDisplayMetrics()
        );


        rippleRadius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                20f,
                getResources().getDisplayMetrics()
        );
    }

    // Latitude and longitude of the countries the nodes are in.
    public static final Map<String, float[]> COUNTRY_SPOTS = new HashMap<>();

    static {
        // Index 0 is latitude and index 1 is longitude.
        COUNTRY_SPOTS.put("US", new float[]{38f, -97f});
        COUNTRY_SPOTS.put("DE", new float[]{51f, 10f});
        COUNTRY_SPOTS.put("GB", new float[]{54f, -2f});
        COUNTRY_SPOTS.put("JP", new float[]{36f, 138f});
        COUNTRY_SPOTS.put("SG", new float[]{1.35f, 103.8f});
    }

    /**
     * Points the ripple at a country on the equirectangular world map behind this view. An unknown
     * country hides it.
     */
    public final void setTarget(String country) {
        // Upper-casing with Locale.ROOT makes "de" match "DE"; a null or unknown code gives null.
        float[] spot = country == null ? null : COUNTRY_SPOTS.get(country.toUpperCase(Locale.ROOT));
        if (spot == null) {
            // 0,0 fails the range check in startRipple, which clears the ripple position.
            startRipple(0, 0);
            return;
        }
        // Longitude maps to x and latitude to y, with north at the top; for DE, (10+180)/360*65535
        // rounds to 34588 and (90-51)/180*65535 rounds to 14199.
        startRipple(Math.round((spot[1] + 180f) / 360f * 0xFFFF), Math.round((90f - spot[0]) / 180f * 0xFFFF));
    }

    // Coordinates come in the range 1..65535 and are stored as fractions of the view size.
    public final void startRipple(int x, int y) {
        // 0 is outside the accepted range because 0,0 marks a hidden ripple; 65535 maps to exactly
        // 1.0.
        if (x > 0 && x <= 0xFFFF && y > 0 && y <= 0xFFFF) {
            rippleX = x / (float) 0xFFFF;
            rippleY = y / (float) 0xFFFF;

            // Ending the previous animator stops it before the new one replaces it.
            if (rippleAnimator != null) rippleAnimator.end();

            ValueAnimator animator = new ValueAnimator();
            // The value runs from 0 to 1 for each pass.
            animator.setValues(PropertyValuesHolder.ofFloat("RippleAnimation", 0, 1));

            animator.setDuration(1000);
            animator.setInterpolator(new LinearInterpolator());
            // A repeat count of 2 gives three passes of 1000 ms each, about three seconds of
            // rippling.
            animator.setRepeatCount(2);
            animator.addUpdateListener(new RippleUpdateListener(this, 2));
            rippleAnimator = animator;
            animator.start();
        } else {
            // Zero fractions make onDraw skip both the ring and the green dot.
            rippleX = 0f;
            rippleY = 0f;
        }

        // Invalidating in both branches redraws either the new spot or its removal.
        invalidate();
    }

    /**
     * Uses the same 1..65535 range and scaling as startRipple, but with no animation.
     */
    public final void setPinPosition(int x, int y) {
        if (x > 0 && x <= 0xFFFF && y > 0 && y <= 0xFFFF) {
            pinX = x / (float) 0xFFFF;
            pinY = y / (float) 0xFFFF;
        } else {
            pinX = 0f;
            pinY = 0f;
        }

        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        // Fractions multiply the content end, not the content width; with width 1000 and padding
        // 50 on each side, contentEndX is 950 and a fraction of 0.5 lands at x 475.
        float contentEndX = contentWidth + getPaddingLeft();
        float contentEndY = contentHeight + getPaddingTop();

        // A nonzero value on either axis is enough to show the pin.
        if (pinX > 0f || pinY > 0f) {
            paint.setColor(0xFFFFFF00);
            canvas.drawCircle(contentEndX * pinX, contentEndY * pinY, dotRadius, paint);
        }

        if (rippleX > 0f || rippleY > 0f) {
            if (Float.compare(rippleProgress, 0f) > 0) {
                paint.setColor(0xFF00FF00);
                // Alpha falls as the ring grows; at progress 0.25 it is 0.75*128 = 96, which is
                // half-opacity scale reaching 0 at the end.
                paint.setAlpha((int) ((1f - rippleProgress) * 128f));

                canvas.drawCircle(contentEndX * rippleX, contentEndY * rippleY, rippleProgress * rippleRadius, paint);
            }

            // setColor again restores full alpha after the ring's setAlpha, so the centre dot
            // stays opaque.
            paint.setColor(0xFF00FF00);
            canvas.drawCircle(contentEndX * rippleX, contentEndY * rippleY, dotRadius, paint);
        }
    }

    public MapSpotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapSpotView(Context context) {
        super(context);
    }
}
