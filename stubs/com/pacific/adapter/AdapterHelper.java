// Stand-in for com.pacific.adapter.AdapterHelper (the "adapter" library by thepacific, not served by Maven Central).
package com.pacific.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Holds the views of one row of an Adapter, looked up once per id and reused while the row is
 * recycled.
 */
public class AdapterHelper {

    private final SparseArray<View> views = new SparseArray<>();
    private final View itemView;

    AdapterHelper(View itemView) {
        this.itemView = itemView;
    }

    View getItemView() {
        return itemView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }

    public AdapterHelper setText(int viewId, CharSequence value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }
}
