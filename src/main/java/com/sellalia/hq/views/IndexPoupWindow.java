/*
 * Drop-down list of index quotes that reports the tapped row's position. setData copies the list
 * and init builds the list view, adapter and click handling, and registers a lifecycle observer.
 * The observer closes the window when the page is destroyed. showAt sets the marked row and width
 * and opens the window below an anchor. A tap records the row, dismisses, then calls the listener.
 * release unregisters the observer and empties the data, so later shows list no rows.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.hq.R;
import com.sellalia.utils.HqFiledToObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 详情页指数栏的下拉列表：各指数的名称、最新价和涨幅，选中一项后关闭并回调其序号。
 * 所在页面销毁时自动关闭
 */
public class IndexPoupWindow extends PopupWindow {

    public interface OnIndexSelectListener {
        void onIndexSelect(int index);
    }

    private final Context context;
    private final Lifecycle lifecycle;
    private final List<StockInfo> indexes = new ArrayList<>();
    /**
     * -1 marks no row; the adapter compares each row position with this value to pick the name
     * colour.
     */
    private int selectedIndex = -1;
    private OnIndexSelectListener onIndexSelectListener;
    /**
     * Closes the window only if it is still showing when the page reaches ON_DESTROY. The observer
     * stays registered until release is called.
     */
    private final LifecycleEventObserver destroyObserver = (source, event) -> {
        if (event == Lifecycle.Event.ON_DESTROY && isShowing()) {
            dismiss();
        }
    };

    public IndexPoupWindow(Context context, Lifecycle lifecycle) {
        super(context);
        this.context = context;
        this.lifecycle = lifecycle;
    }

    /**
     * The list is copied; call before init.
     */
    public void setData(List<StockInfo> list) {
        indexes.clear();
        if (list != null) {
            indexes.addAll(list);
        }
    }

    public void init() {
        ListView listView = (ListView) LayoutInflater.from(context).inflate(R.layout.ql_popup_index_list, null);
        listView.setAdapter(new IndexAdapter());
        // The clicked position indexes the copied list, so it is also the index the listener
        // receives.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            selectedIndex = position;
            // Taken first: the page's dismiss listener may release this window.
            OnIndexSelectListener listener = onIndexSelectListener;
            dismiss();
            if (listener != null) {
                listener.onIndexSelect(position);
            }
        });
        setContentView(listView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A transparent background drawable goes with outside-touchable so that touching outside
        // the window closes it.
        setBackgroundDrawable(new ColorDrawable(0));
        // With a null lifecycle no observer is added, and the window is not closed automatically
        // when the page goes away.
        if (lifecycle != null) {
            lifecycle.addObserver(destroyObserver);
        }
    }

    /**
     * Drops down from the anchor at its width, with the selected index marked.
     */
    public void showAt(View anchor, int selectedIndex) {
        // Stored before showing, so the rows drawn for this show colour the matching index as
        // selected.
        this.selectedIndex = selectedIndex;
        // An anchor not yet laid out reports width 0, so the window falls back to match-parent
        // instead of zero width.
        setWidth(anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.MATCH_PARENT);
        showAsDropDown(anchor);
    }

    public void setOnIndexSelectListener(OnIndexSelectListener listener) {
        this.onIndexSelectListener = listener;
    }

    /**
     * Stops watching the page and drops the data and listener.
     */
    public void release() {
        if (lifecycle != null) {
            lifecycle.removeObserver(destroyObserver);
        }
        // After this the adapter's getCount is 0, and the listener no longer receives picks.
        indexes.clear();
        onIndexSelectListener = null;
    }

    private class IndexAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return indexes.size();
        }

        @Override
        public Object getItem(int position) {
            return indexes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_index_popup, parent, false);
            }
            StockInfo info = indexes.get(position);
            TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
            nameView.setText(info.zqmc);
            nameView.setTextColor(ContextCompat.getColor(context, position == selectedIndex ? R.color.ql_choice_selected : R.color.ql_text_main));
            // The price and change cells take both text and colour from the item HqFiledToObject
            // returns for the quote.
            show((TextView) convertView.findViewById(R.id.tv_now), HqFiledToObject.byKeyGetValue(context, info, 5));
            show((TextView) convertView.findViewById(R.id.tv_zf), HqFiledToObject.byKeyGetValue(context, info, 23));
            return convertView;
        }

        private void show(TextView view, StockItemData data) {
            view.setText(data.stockItem);
            // colorId is passed straight to setTextColor, so it is used as a colour value, not a
            // resource id.
            view.setTextColor(data.colorId);
        }
    }
}
