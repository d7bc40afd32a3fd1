/*
 * Fills the whole view with a radial gradient of repeating colour rings centred on the middle of
 * the bottom edge. The two colours are read from styled attributes at construction. The shader
 * depends on the size, so it is built in onSizeChanged, and onDraw paints it over the whole
 * canvas.
 */
package lib.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import org.jetbrains.annotations.Nullable;

import com.dratanix.R;

public final class RippleView extends View {

    /**
     * These defaults apply when the attributes are missing.
     */
    public int startColor = Color.GRAY;
    public int endColor = Color.WHITE;

    public final Paint paint = new Paint();

    public final void initAttributes(@Nullable AttributeSet attrs) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        TypedArray typedArray = getContext()
                .getTheme()
                .obtainStyledAttributes(
                        attrs,
                        R.styleable.RippleView,
                        0,
                        0
                );

        try {
            // Read once; later changes to the fields reach the shader only on the next size
            // change.
            startColor = typedArray.getColor(R.styleable.RippleView_startColor, Color.GRAY);
            endColor = typedArray.getColor(R.styleable.RippleView_endColor, Color.WHITE);
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // REPEAT tiles the gradient past the radius, so the rings keep going out to the corners.
        Shader.TileMode mode = Shader.TileMode.REPEAT;

        float centerX = w / 2f;
        // The centre lies on the bottom edge.
        float centerY = h;

        // On a TV the rings scale with the width, elsewhere with the height
        float radius = ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION)
                ? w * 0.5f
                : h * 0.9f;

        // Each colour pairs with the stop at the same index in stops.
        int[] colors = {
                endColor,
                startColor,
                endColor,
                startColor,
                endColor,
                startColor,
                endColor,
                startColor,
                endColor,
                startColor,
        };

        // Repeated stops make each ring fade from endColor to startColor and then jump sharply
        // back to endColor, giving five rings per radius; with a phone view 500px tall, the radius
        // is 450 and each ring is 90px wide.
        float[] stops = {
                0f, 0.2f, 0.2f, 0.4f, 0.4f, 0.6f, 0.6f, 0.8f, 0.8f, 1f
        };

        RadialGradient gradient = new RadialGradient(
                centerX,
                centerY,
                radius,
                colors,
                stops,
                mode
        );

        paint.setShader(gradient);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // drawPaint covers the whole canvas with the shader, with no bounds of its own.
        canvas.drawPaint(paint);
    }

    public RippleView(Context context) {
        super(context);
        initAttributes(null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }
}
