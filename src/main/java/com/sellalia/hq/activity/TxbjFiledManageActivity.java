/*
 * Lets the user reorder T-quote columns by dragging. The column list is loaded from app.spUtils
 * into a drag-sort list, and each drop moves an entry in memory. The order is written back, with
 * the "txbj_is_save" flag set, when the screen is destroyed.
 */
package com.sellalia.hq.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.view.dslv.DragSortController;
import com.sellalia.common.view.dslv.DragSortListView;
import com.sellalia.hq.R;
import com.sellalia.hq.adapter.FiledManageAdapter;

import java.util.List;

/**
 * T型报价字段管理
 */

public class TxbjFiledManageActivity extends BaseActivity {
    private TextView titleView;//标题
    private DragSortListView listView;
    private DragSortController dragController;
    /**
     * The order of this list is the column order that gets saved; drops edit it in place.
     */
    private List<Integer> fieldList;//字段
    private FiledManageAdapter adapter;//适配器

    //拖拽控制器相关配置
    public boolean sortEnabled = true;
    public boolean dragEnabled = true;
    public int removeMode = 0;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_txbj_filedmanage);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void loadRequestData() {
        // Needs listView from initTitleBar.
        fieldList = app.spUtils.loadTxbjFiledArray();
        adapter = new FiledManageAdapter(TxbjFiledManageActivity.this);
        adapter.setData(fieldList);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        app.spUtils.saveTxbjFiledArray(fieldList);
        app.spUtils.putBoolean("txbj_is_save", true);
    }

    @Override
    protected void initTitleBar() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("T\u578b\u62a5\u4ef7\u5b57\u6bb5\u7ba1\u7406");
        listView = (DragSortListView) findViewById(R.id.dslv);
        // The same controller acts as float-view manager and touch listener, and drags start from
        // the iv_handle view.
        dragController = createDragController(listView);
        listView.setFloatViewManager(dragController);
        listView.setOnTouchListener(dragController);
        listView.setDragEnabled(dragEnabled);
        listView.setDropListener(dropListener);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // 创建拖拽控制器
    public DragSortController createDragController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.iv_handle);
        controller.setSortEnabled(sortEnabled);
        controller.setRemoveMode(removeMode);
        return controller;
    }

    @Override
    public void handleMessage2(Message msg) {
    }

    // 监听拖拽事件
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // The entry at from is removed and then inserted at to. For example, [a, b, c, d] with
            // from 0 and to 2 becomes [b, c, a, d].
            if (from != to) {
                int item = fieldList.get(from);
                fieldList.remove(from);
                fieldList.add(to, item);
                adapter.setData(fieldList);
            }
        }
    };
}
