/*
 * Pill-shaped toggle drawn in onDraw from the single opened flag. A tap either reports the
 * requested transition to the listener or, with no listener, flips the state itself. With a
 * listener attached, the view keeps its look until the listener calls setOpened. The default size
 * is 48×28dp.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.sellalia.hq.R;

/**
 * 开关控件。点击时若设置了监听，只通知监听（由监听决定是否调用setOpened）；否则自行切换
 */
public class SwitchView extends View {

    public interface OnStateChangedListener {
        /** 关闭状态下被点击 */
        void onOpened(View view);

        /** 打开状态下被点击 */
        void onClosed(View view);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF trackRect = new RectF();
    private boolean opened;
    private OnStateChangedListener onStateChangedListener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
        // With a listener, only the requested transition is reported and the state stays as it is.
        setOnClickListener(v -> {
            if (onStateChangedListener != null) {
                if (opened) {
                    onStateChangedListener.onClosed(this);
                } else {
                    onStateChangedListener.onOpened(this);
                }
            } else {
                setOpened(!opened);
            }
        });
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.onStateChangedListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The 48dp and 28dp sizes apply unless the parent imposes an exact or smaller limit.
        int width = resolveSize((int) dp(48), widthMeasureSpec);
        int height = resolveSize((int) dp(28), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        // A radius of half the height gives the track semicircular ends.
        float radius = height / 2f;
        trackRect.set(0, 0, width, height);
        paint.setStyle(Paint.Style.FILL);
        // The colour is resolved on every draw from the current state.
        paint.setColor(ContextCompat.getColor(getContext(), opened ? R.color.ql_switch_on_hqviews : R.color.ql_switch_off_hqviews));
        canvas.drawRoundRect(trackRect, radius, radius, paint);

        // The thumb sits at the right end when open and at the left end when closed.
        float thumbRadius = radius - dp(2);
        float cx = opened ? width - radius : radius;
        paint.setColor(ContextCompat.getColor(getContext(), R.color.ql_switch_thumb_hqviews));
        canvas.drawCircle(cx, radius, thumbRadius, paint);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
