package com.sellalia.common.view.dslv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose rows can be dragged to a new place. A DragSortController, set both as float
 * view manager and as touch listener, starts a drag when a row's handle is touched. While the
 * finger moves, an image of the row follows it and a line marks the row it would take; on
 * release the DropListener gets drop(from, to): the adapter should remove the item at from and
 * insert it at to.
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    private final Paint floatPaint = new Paint();
    private final Paint markerPaint = new Paint();
    private DropListener dropListener;
    private DragSortController floatViewManager;
    private boolean dragEnabled = true;
    private int dragFrom = INVALID_POSITION;
    private Bitmap floatBitmap;
    /** Distance from the touch point to the top of the dragged row. */
    private int touchOffset;
    private int touchY;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        floatPaint.setAlpha(180);
        markerPaint.setColor(Color.parseColor("#1E88E5"));
        markerPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setDropListener(DropListener listener) {
        this.dropListener = listener;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setFloatViewManager(DragSortController manager) {
        this.floatViewManager = manager;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A touch on a drag handle goes to this list's touch listener, not to the row.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && dragEnabled && floatViewManager != null
                && floatViewManager.findDragPosition(ev) != INVALID_POSITION) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /** Starts dragging the row at position, touched at y. */
    boolean startDrag(int position, int y) {
        View row = getChildAt(position - getFirstVisiblePosition());
        if (!dragEnabled || row == null || floatViewManager == null) {
            return false;
        }
        dragFrom = position;
        floatBitmap = floatViewManager.createFloatBitmap(row);
        touchOffset = y - row.getTop();
        touchY = y;
        invalidate();
        return true;
    }

    /** Moves the dragged row to y, scrolling when it nears the top or bottom edge. */
    void dragTo(int y) {
        touchY = y;
        int edge = getHeight() / 8;
        int step = Math.max(1, getHeight() / 40);
        if (y < edge) {
            scrollListBy(-step);
        } else if (y > getHeight() - edge) {
            scrollListBy(step);
        }
        invalidate();
    }

    /** Ends the drag; drop tells whether the row is placed (release) or left where it was (cancel). */
    void stopDrag(boolean drop) {
        int from = dragFrom;
        int to = targetPosition();
        dragFrom = INVALID_POSITION;
        if (floatBitmap != null) {
            floatBitmap.recycle();
            floatBitmap = null;
        }
        invalidate();
        if (drop && from != INVALID_POSITION && dropListener != null) {
            dropListener.drop(from, to);
        }
    }

    /** The position of the row under the dragged row's centre, kept within the list. */
    private int targetPosition() {
        int centerY = touchY - touchOffset + (floatBitmap != null ? floatBitmap.getHeight() / 2 : 0);
        int position = pointToPosition(getWidth() / 2, centerY);
        if (position == INVALID_POSITION) {
            View last = getChildAt(getChildCount() - 1);
            position = last != null && centerY >= last.getBottom() ? getCount() - 1 : getFirstVisiblePosition();
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i).getTop() > centerY) {
                    position = getFirstVisiblePosition() + i;
                    break;
                }
            }
        }
        return Math.max(0, Math.min(getCount() - 1, position));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragFrom == INVALID_POSITION || floatBitmap == null) {
            return;
        }
        int to = targetPosition();
        View target = getChildAt(to - getFirstVisiblePosition());
        if (target != null) {
            // The row goes above the target when moving up and below it when moving down.
            float lineY = to > dragFrom ? target.getBottom() : target.getTop();
            canvas.drawLine(0, lineY, getWidth(), lineY, markerPaint);
        }
        canvas.drawBitmap(floatBitmap, 0, touchY - touchOffset, floatPaint);
    }
}
