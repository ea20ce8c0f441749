/*
 * Shows the app-wide watch list, app.mZxStockInfos, in a drag-sort list. Rows can be reordered by
 * dragging their handle or removed with their delete button. The adapter reads that shared list
 * directly, so every edit changes it in place. saveZxList then writes the whole list to "zx_data"
 * and redraws the rows.
 */
package com.sellalia.hq.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.view.dslv.DragSortController;
import com.sellalia.common.view.dslv.DragSortListView;
import com.sellalia.hq.R;

/**
 * 自选管理：拖动排序、删除自选，每次改动后整张自选表以 JSON 存入 "zx_data"
 */
public class ManageZxActivity extends BaseActivity {

    private TextView titleView;
    private DragSortListView listView;
    private ManageZxAdapter adapter;

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_manage_zx);
    }

    @Override
    protected void initTitleBar() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("自选管理");
        listView = (DragSortListView) findViewById(R.id.dslv);
        // Drags start only from the row's handle, as on the field manage screens.
        DragSortController controller = new DragSortController(listView);
        controller.setDragHandleId(R.id.iv_handle);
        controller.setSortEnabled(true);
        controller.setRemoveMode(0);
        // The controller serves both as the float view manager for the dragged row and as the
        // touch listener that starts drags, so it is set in both roles.
        listView.setFloatViewManager(controller);
        listView.setOnTouchListener(controller);
        listView.setDragEnabled(true);
    }

    @Override
    protected void loadRequestData() {
        adapter = new ManageZxAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        // Removing at from and inserting at to shifts the rows between them by one. Example:
        // A,B,C,D dropped from 1 to 3 becomes A,C,D,B. A drop back onto its own place changes and
        // saves nothing.
        listView.setDropListener((from, to) -> {
            if (from != to) {
                ZxStockInfo item = app.mZxStockInfos.remove(from);
                app.mZxStockInfos.add(to, item);
                saveZxList();
            }
        });
    }

    /**
     * Stores first and then notifies, so after any edit both the preferences and the rows shown
     * follow the shared list.
     */
    private void saveZxList() {
        app.spUtils.putString("zx_data", new Gson().toJson(app.mZxStockInfos));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void handleMessage2(Message msg) {
    }

    private class ManageZxAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return app.mZxStockInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return app.mZxStockInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ManageZxActivity.this).inflate(R.layout.ql_item_manage_zx, parent, false);
            }
            ZxStockInfo info = app.mZxStockInfos.get(position);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(info.name);
            ((TextView) convertView.findViewById(R.id.tv_code)).setText(info.zqdm);
            // The listener is set again on every bind because rows are recycled. It captures this
            // bind's position, and the notify in saveZxList rebinds all rows after each removal so
            // positions stay current.
            convertView.findViewById(R.id.tv_delete).setOnClickListener(v -> {
                app.mZxStockInfos.remove(position);
                saveZxList();
            });
            return convertView;
        }
    }
}
