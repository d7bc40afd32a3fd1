/*
 * A PIN entry field that draws one underline per digit slot and the entered digits centred above
 * them, taking input from key events, an input connection and clipboard pastes. The entered value
 * lives in text, which setText cuts to the digit count, clamped to 4..8. onKey appends digits,
 * drops the last one on delete, and on enter with a full PIN sets locked and passes the text to
 * commitListener. locked decides whether showSoftKeyboard shows or hides the keyboard.
 * unlockRunnable is posted on focus, click and commit after any pending copy is removed, so at
 * most one is queued.
 */
package lib.ui;

import static android.util.TypedValue.COMPLEX_UNIT_DIP;
import static android.util.TypedValue.COMPLEX_UNIT_SP;
import static android.util.TypedValue.applyDimension;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.dratanix.R;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import unnamed.PinInputConnection;
import unnamed.UnlockRunnable;

public final class PinEditView extends View implements View.OnKeyListener {

    /**
     * The paint holds the text size and stroke width that the getters read back, so measuring and
     * drawing both depend on it.
     */
    public final Paint paint = new Paint();

    public int strokeColor = Color.GRAY;
    public int strokeColorFill = Color.WHITE;
    public int strokeColorCursor = Color.GRAY;

    public int textColor = Color.BLACK;

    /**
     * Kept within 4..8 by setDigits.
     */
    public int digits = 6;
    public boolean showText = true;

    /**
     * Never longer than digits, because setText cuts longer values.
     */
    public CharSequence text = "";

    public float textMargin;

    public float textPaddingInline;
    public float textPaddingUp;
    public float textPaddingDown;

    /**
     * Receives the text when enter commits a full PIN.
     */
    public Function1 commitListener;

    /**
     * Built with this view; every post is preceded by removeCallbacks so only one copy waits in
     * the queue.
     */
    public final Runnable unlockRunnable = new UnlockRunnable(this, 14);

    public final void initAttributes(@Nullable AttributeSet attrs) {
        // Focusable in touch mode lets a tap give this view focus, and key events arrive through
        // this view's own onKey.
        setFocusableInTouchMode(true);
        setOnKeyListener(this);

        // The array is recycled in finally, so an exception while reading still releases it.
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.PinEditView, 0, 0);

        try {
            setShowText(typedArray.getBoolean(R.styleable.PinEditView_showText, true));
            // setDigits also reruns setText, which is harmless here because the text is still
            // empty.
            setDigits(typedArray.getInteger(R.styleable.PinEditView_digits, 6));
            // The defaults are 22sp for text and 2dp for the stroke, both converted to pixels with
            // the resources' display metrics.
            paint.setTextSize(typedArray.getDimension(R.styleable.PinEditView_textSize, applyDimension(COMPLEX_UNIT_SP, 22, typedArray.getResources().getDisplayMetrics())));
            setStrokeWidth(typedArray.getDimension(R.styleable.PinEditView_strokeWidth, applyDimension(COMPLEX_UNIT_DIP, 2f, typedArray.getResources().getDisplayMetrics())));

            setTextMargin(typedArray.getDimension(R.styleable.PinEditView_textMargin, applyDimension(COMPLEX_UNIT_DIP, 0, typedArray.getResources().getDisplayMetrics())));

            setTextPaddingInline(typedArray.getDimension(R.styleable.PinEditView_textPaddingInline, applyDimension(COMPLEX_UNIT_DIP, 0, typedArray.getResources().getDisplayMetrics())));
            setTextPaddingUp(typedArray.getDimension(R.styleable.PinEditView_textPaddingUp, applyDimension(COMPLEX_UNIT_DIP, 0, typedArray.getResources().getDisplayMetrics())));
            setTextPaddingDown(typedArray.getDimension(R.styleable.PinEditView_textPaddingDown, applyDimension(COMPLEX_UNIT_DIP, 0, typedArray.getResources().getDisplayMetrics())));

            setTextColor(typedArray.getColor(R.styleable.PinEditView_textColor, Color.BLACK));
            setStrokeColor(typedArray.getColor(R.styleable.PinEditView_strokeColor, Color.GRAY));
            setStrokeColorFill(typedArray.getColor(R.styleable.PinEditView_strokeColorFill, Color.WHITE));
            setStrokeColorCursor(typedArray.getColor(R.styleable.PinEditView_strokeColorCursor, Color.GRAY));
        } finally {
            typedArray.recycle();
        }
    }

    private boolean getEditable() {
        return !locked;
    }

    public final void showSoftKeyboard() {
        Context context = getContext();

        Object systemService = context != null ? context.getSystemService(Context.INPUT_METHOD_SERVICE) : null;
        InputMethodManager inputMethodManager = systemService instanceof InputMethodManager
                ? (InputMethodManager) systemService
                : null;

        // While locked the keyboard is hidden instead of shown.
        if (getEditable()) {
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(this, 0);
            }
        } else {
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
    }

    /**
     * Returns true only when the first clip item, trimmed, is exactly digits ASCII digits and
     * differs from the current text; with 6 digits, " 123456\n" is accepted, while "12345" and
     * "123-456" are rejected.
     */
    public final boolean pasteFromClipboard() {
        Object systemService = getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipboardManager clipboardManager = systemService instanceof ClipboardManager ? (ClipboardManager) systemService : null;
        ClipData clipData = clipboardManager != null ? clipboardManager.getPrimaryClip() : null;

        int itemCount = clipData != null ? clipData.getItemCount() : 0;

        if (itemCount > 0) {
            // The primary clip is fetched a second time to read its first item.
            ClipData primaryClip = clipboardManager != null ? clipboardManager.getPrimaryClip() : null;
            ClipData.Item firstItem = primaryClip != null ? primaryClip.getItemAt(0) : null;
            CharSequence itemText = firstItem != null ? firstItem.getText() : null;
            String rawText = itemText != null ? itemText.toString() : "";

            @NotNull String clipboardText = StringsKt.trim((CharSequence) rawText).toString();

            if (clipboardText.length() > 0) {
                // The pattern is rebuilt on each call, so it follows the current digit count.
                Pattern pattern = Pattern.compile("^\\d{" + getDigits() + "}$");
                if (pattern.matcher(clipboardText).matches() && !Intrinsics.areEqual(getText(), clipboardText)) {
                    setText(clipboardText);
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public final void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        // Only gaining focus posts the runnable; losing focus does nothing here.
        if (focused) {
            removeCallbacks(unlockRunnable);
            post(unlockRunnable);
        }
    }

    @Override
    public final boolean onCheckIsTextEditor() {
        // Returning true lets an input method attach to this custom view.
        return true;
    }

    @Override
    public final InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        if (outAttrs != null) {
            // A numeric password type asks keyboards for a digit pad.
            outAttrs.inputType = EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_VARIATION_PASSWORD;
        }

        if (outAttrs != null) {
            // Requests a Done action, ASCII input and no full-screen extract UI.
            outAttrs.imeOptions = EditorInfo.IME_FLAG_FORCE_ASCII
                    | EditorInfo.IME_ACTION_DONE
                    | EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        }

        return new PinInputConnection(this, false);
    }

    @Override
    public final boolean performClick() {
        // A tap first tries to paste a matching PIN, then queues unlockRunnable.
        super.performClick();

        pasteFromClipboard();

        removeCallbacks(unlockRunnable);
        post(unlockRunnable);

        return true;
    }

    @Override
    public final boolean performLongClick() {
        // Both calls run, and the non-short-circuit | reports handled if either one handled the
        // event.
        boolean pasteClipboard = pasteFromClipboard();
        boolean longClick = super.performLongClick();

        return longClick | pasteClipboard;
    }

    @Override
    public final boolean onKey(View v, int keyCode, @Nullable KeyEvent event) {
        // Only key release is acted on; key down returns false.
        if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
            if (KeyEvent.KEYCODE_0 <= keyCode && keyCode <= KeyEvent.KEYCODE_9) {
                // The event's Unicode char supplies the digit, so KEYCODE_5 appends '5'; on a full
                // 6-digit field setText cuts the seventh digit off again.
                setText(getText() + String.valueOf((char) event.getUnicodeChar()));
            } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                CharSequence sequence = getText();
                // On empty text endIndex is -1 and is raised to 0, so the text stays empty.
                int endIndex = getText().length() - 1;
                setText(sequence.subSequence(0, endIndex < 0 ? 0 : endIndex));
            } else if (keyCode == KeyEvent.KEYCODE_ENTER
                    || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER
            ) {
                // Only a full PIN commits, and only while unlocked, so repeated enters after a
                // commit are ignored.
                if (getText().length() == getDigits() && !locked) {
                    locked = true;

                    removeCallbacks(unlockRunnable);
                    post(unlockRunnable);

                    if (commitListener != null) {
                        commitListener.invoke(getText());
                    }
                }
            } else {
                // Other keys are left for default handling.
                return false;
            }

            invalidate();
            return true;
        }

        return false;
    }

    /**
     * Set on commit; while true, showSoftKeyboard hides the keyboard and enter does not commit
     * again.
     */
    public boolean locked;

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Natural width is the slots plus the gaps between them; for 60px text, 6 digits, 4px
        // inline padding and 8px margin, it is 360 + 48 + 40 = 448 plus the start and end padding.
        float width = getTextSizePX() * getDigits() + 2f * textPaddingInline * getDigits() + textMargin * (getDigits() - 1) + getPaddingStart() + getPaddingEnd();
        float height = getTextSizePX() + getPaddingTop() + getPaddingBottom() + textPaddingUp + textPaddingDown + getStrokeWidth();

        int w = (int) width;
        int widthMeasureMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthMeasureLimit = MeasureSpec.getSize(widthMeasureSpec);

        // EXACTLY takes the given size, AT_MOST caps the natural size, and UNSPECIFIED keeps it.
        w = widthMeasureMode == MeasureSpec.EXACTLY
                || widthMeasureMode == MeasureSpec.AT_MOST && w > widthMeasureLimit
                ? widthMeasureLimit : w;

        int h = (int) height;
        int heightMeasureMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightMeasureLimit = MeasureSpec.getSize(heightMeasureSpec);

        h = heightMeasureMode == MeasureSpec.EXACTLY
                || heightMeasureMode == MeasureSpec.AT_MOST && h > heightMeasureLimit
                ? heightMeasureLimit : h;

        setMeasuredDimension(w, h);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();

        float startX = getPaddingLeft();
        float startY = getPaddingTop();

        paint.setStrokeCap(Paint.Cap.BUTT);

        List<Float> list = new ArrayList<>();
        // The underline sits under the text area, moved down by half the stroke because a line's
        // stroke is centred on its y.
        float underlineY = startY + getTextSizePX() + textPaddingUp + textPaddingDown + getStrokeWidth() / 2f;

        float slotWidth = getTextSizePX() + 2f * textPaddingInline;

        // Centres the row in the content width; a negative value means the row is wider than the
        // view and overflows both sides.
        float correction = (w - (slotWidth * getDigits() + textMargin * (getDigits() - 1))) / 2f;
        float curX = startX + correction;

        int loopTimes = getDigits();

        for (int pos = 0; pos < loopTimes; pos++) {
            float lineStartX = curX + pos * (slotWidth + textMargin);
            float lineEndX = lineStartX + slotWidth;

            // Each slot adds four floats (x0, y0, x1, y1), so drawLines offsets and counts are
            // slot numbers shifted left by 2.
            list.add(lineStartX);
            list.add(underlineY);
            list.add(lineEndX);
            list.add(underlineY);
        }

        paint.clearShadowLayer();

        float[] lines = CollectionsKt.toFloatArray(list);

        paint.setColor(strokeColorFill);
        // With 2 of 6 digits entered, floats 0..7 take the fill colour and 8..23 the stroke
        // colour, and the cursor then redraws floats 8..11.
        canvas.drawLines(lines, 0, getText().length() << 2, paint);

        paint.setColor(strokeColor);
        canvas.drawLines(lines, getText().length() << 2, (getDigits() - getText().length()) << 2, paint);

        // The cursor marks the next empty slot and is skipped when the PIN is full.
        if (getText().length() < getDigits()) {
            paint.setColor(strokeColorCursor);
            canvas.drawLines(lines, getText().length() << 2, 4, paint);
        }

        // The shadow applies only to the digits; it is cleared before the lines on the next frame
        // because the paint is reused.
        paint.setShadowLayer(3f, 2f, 2f, 0x3F000000);

        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.CENTER);

        float baselineY = startY + textPaddingUp + getTextSizePX();
        float newCurX = curX + textPaddingInline;

        CharSequence digitsText = getText();
        int position = 0;

        for (int index = 0; index < digitsText.length(); index++) {
            char digit = digitsText.charAt(index);
            // The slot start plus textPaddingInline plus half the text size is the slot centre,
            // since a slot is the text size plus twice the inline padding; position always equals
            // index.
            float slotCenterX = newCurX + position * (getTextSizePX() + 2f * textPaddingInline + textMargin) + getTextSizePX() / 2;
            // With showText off only the filled underlines tell how many digits are in.
            if (showText) {
                canvas.drawText(String.valueOf(digit), slotCenterX, baselineY, paint);
            }
            position += 1;
        }
    }

    public final int getDigits() {
        return digits;
    }

    @Nullable
    public final Function1 getOnCommit() {
        return commitListener;
    }

    public final boolean getShowText() {
        return showText;
    }

    public final int getStrokeColor() {
        return strokeColor;
    }

    public final int getStrokeColorCursor() {
        return strokeColorCursor;
    }

    public final int getStrokeColorFill() {
        return strokeColorFill;
    }

    public final float getStrokeWidth() {
        return paint.getStrokeWidth();
    }

    public final @NotNull CharSequence getText() {
        return text;
    }

    public final int getTextColor() {
        return textColor;
    }

    public final float getTextMargin() {
        return textMargin;
    }

    public final float getTextPaddingDown() {
        return textPaddingDown;
    }

    public final float getTextPaddingInline() {
        return textPaddingInline;
    }

    public final float getTextPaddingUp() {
        return textPaddingUp;
    }

    public final float getTextSize() {
        // Below API 34 sp is taken as pixels over scaledDensity; from API 34 deriveDimension
        // converts back, which also handles non-linear font scaling.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return paint.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
        } else {
            return TypedValue.deriveDimension(TypedValue.COMPLEX_UNIT_SP, paint.getTextSize(), getResources().getDisplayMetrics());
        }
    }

    public final int getTextSizePX() {
        // Layout uses the pixel size rounded to an int.
        return MathKt.roundToInt(paint.getTextSize());
    }

    public final void setDigits(int digits) {
        // Values outside 4..8 are clamped, so 3 becomes 4 and 10 becomes 8.
        this.digits = RangesKt.coerceIn(digits, 4, 8);
        // Text past the new count is cut, and the natural size follows the count.
        setText(getText());
        // The natural size depends on the digit count, so layout is requested again.
        requestLayout();
        invalidate();
    }

    public final void setOnCommit(@Nullable Function1 listener) {
        this.commitListener = listener;
    }

    public final void setShowText(boolean showText) {
        this.showText = showText;
    }

    public final void setStrokeColor(int color) {
        this.strokeColor = color;
    }

    public final void setStrokeColorCursor(int color) {
        this.strokeColorCursor = color;
    }

    public final void setStrokeColorFill(int color) {
        this.strokeColorFill = color;
    }

    public final void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
    }

    public final void setText(@NotNull CharSequence value) {
        // Extra characters are cut off, keeping the first digits.
        if (value.length() > getDigits()) {
            this.text = value.subSequence(0, getDigits());
        } else {
            this.text = value;
        }

        invalidate();
    }

    public final void setTextColor(int color) {
        this.textColor = color;
    }

    public final void setTextMargin(float margin) {
        this.textMargin = margin;
    }

    public final void setTextPaddingDown(float padding) {
        this.textPaddingDown = padding;
    }

    public final void setTextPaddingInline(float padding) {
        this.textPaddingInline = padding;
    }

    public final void setTextPaddingUp(float padding) {
        this.textPaddingUp = padding;
    }

    public final void setTextSize(float sp) {
        // Converts sp to pixels with the current display metrics.
        paint.setTextSize(applyDimension(COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
    }

    public PinEditView(Context context) {
        super(context);
        initAttributes(null);
    }

    public PinEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }
}
