/*
 * Keeps a single-line label inside its width by calling refitText whenever the text, the width or
 * the requested size changes. refitText measures the text with a copy of the view's paint and
 * steps the size down until it fits.
 */
package com.sellalia.common.view.autotv;

import android.content.Context;
import android.text.TextPaint;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Single-line TextView that lowers its text size, down to 8sp, until the text fits the width.
 * The size set by setTextSize is the upper bound.
 */
public class AutofitTextView extends AppCompatTextView {

    private static final float MIN_TEXT_SIZE_SP = 8;

    /**
     * Used only for measuring, so trial sizes never reach the drawn text.
     */
    private final TextPaint testPaint = new TextPaint();
    private final float minTextSize;
    private float maxTextSize;

    public AutofitTextView(Context context) {
        super(context);
        setSingleLine(true);
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        // Starts at the size TextView already has; no fit runs until the text, width or size
        // changes.
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        maxTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        refitText(getWidth());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refitText(w);
        }
    }

    private void refitText(int viewWidth) {
        // onTextChanged runs inside the super constructor, before maxTextSize is set.
        if (maxTextSize <= 0) {
            return;
        }
        int available = viewWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // With no width yet, such as before layout, the text gets the full maximum.
        float size = maxTextSize;
        if (available > 0) {
            String text = getText().toString();
            testPaint.set(getPaint());
            testPaint.setTextSize(size);
            // Steps of 1px, never below minTextSize: a 42px maximum with a 24px minimum tries at
            // most 18 sizes.
            while (size > minTextSize && testPaint.measureText(text) > available) {
                size = Math.max(minTextSize, size - 1);
                testPaint.setTextSize(size);
            }
        }
        // Calls TextView directly so the override does not overwrite maxTextSize with the fitted
        // size.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
