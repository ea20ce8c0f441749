package com.sellalia.common.view.dslv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Drives drags in a DragSortListView: a touch that starts on a row's drag handle picks that row
 * up, moves follow the finger and release drops it. It also makes the image of the dragged row.
 */
public class DragSortController implements View.OnTouchListener {

    private final DragSortListView listView;
    private int dragHandleId;
    private boolean sortEnabled = true;
    /** How a row would be removed by a gesture; rows are never removed here, the value is only kept. */
    private int removeMode;
    private boolean dragging;

    public DragSortController(DragSortListView listView) {
        this.listView = listView;
    }

    /** Id of the view inside each row that must be touched to drag it; 0 makes the whole row the handle. */
    public void setDragHandleId(int id) {
        this.dragHandleId = id;
    }

    public void setSortEnabled(boolean enabled) {
        this.sortEnabled = enabled;
    }

    public void setRemoveMode(int mode) {
        this.removeMode = mode;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                int position = findDragPosition(ev);
                dragging = sortEnabled && listView.isDragEnabled() && position != AdapterView.INVALID_POSITION
                        && listView.startDrag(position, (int) ev.getY());
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    listView.dragTo((int) ev.getY());
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    listView.stopDrag(ev.getActionMasked() == MotionEvent.ACTION_UP);
                    return true;
                }
                return false;
            default:
                return dragging;
        }
    }

    /** The position of the row whose drag handle is under the touch, or INVALID_POSITION. */
    int findDragPosition(MotionEvent ev) {
        if (!sortEnabled) {
            return AdapterView.INVALID_POSITION;
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        int position = listView.pointToPosition(x, y);
        if (position == AdapterView.INVALID_POSITION) {
            return position;
        }
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        View handle = row == null ? null : dragHandleId == 0 ? row : row.findViewById(dragHandleId);
        if (handle == null || handle.getVisibility() != View.VISIBLE) {
            return AdapterView.INVALID_POSITION;
        }
        Rect bounds = new Rect();
        handle.getDrawingRect(bounds);
        listView.offsetDescendantRectToMyCoords(handle, bounds);
        return bounds.contains(x, y) ? position : AdapterView.INVALID_POSITION;
    }

    /** An image of row as it is drawn now, which follows the finger during the drag. */
    Bitmap createFloatBitmap(View row) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, row.getWidth()), Math.max(1, row.getHeight()), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(bitmap));
        return bitmap;
    }
}
