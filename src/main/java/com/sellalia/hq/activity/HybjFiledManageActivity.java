/*
 * Lets the user reorder the contract quote field ids by dragging rows. It loads the saved list,
 * reorders it in memory on each drop, and writes it back with the hybj_is_save flag when the
 * screen is destroyed. HybjActivity reads the same list through loadHybjFiledArray to build its
 * columns.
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

public class HybjFiledManageActivity extends BaseActivity {

    private TextView titleView;
    public boolean sortEnabled = true;
    public boolean dragEnabled = true;
    public int removeMode = 0;
    private DragSortListView dragListView;
    private DragSortController dragController;

    private List<Integer> filedIds; //字段集合
    private FiledManageAdapter adapter; //适配器

    /** 拖拽监听 */
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // The item is removed before it is inserted at to. For example, [a,b,c] with from 0
            // and to 2 becomes [b,c] and then [b,c,a].
            if (from != to) {
                int item = filedIds.get(from);
                filedIds.remove(from);
                filedIds.add(to, item);
                adapter.setData(filedIds);
            }
        }
    };

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {
        //初始化数据
        filedIds = app.spUtils.loadHybjFiledArray();
        adapter = new FiledManageAdapter(this);
        adapter.setData(filedIds);
        dragListView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //保存数据
        app.spUtils.saveHybjFiledArray(filedIds);
        app.spUtils.putBoolean("hybj_is_save", true);
    }

    @Override
    protected void initTitleBar() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("合约报价字段管理");
        dragListView = (DragSortListView) findViewById(R.id.dslv);
        dragController = createDragController(dragListView);
        dragListView.setFloatViewManager(dragController);//listView和Controller建立关系
        dragListView.setOnTouchListener(dragController);
        dragListView.setDragEnabled(dragEnabled);//设置是否允许拖拽
        dragListView.setDropListener(dropListener);//设置拖拽监听事件
    }

    @Override
    protected void loadRequestData() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_txbj_filedmanage);
    }

    /**
     * 创建拖动的控制器
     */
    public DragSortController createDragController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        // Dragging starts only from the row's iv_handle view.
        controller.setDragHandleId(R.id.iv_handle);
        controller.setSortEnabled(sortEnabled);    //是否允许拖拽排序
        controller.setRemoveMode(removeMode);
        return controller;
    }

    @Override
    public void handleMessage2(Message msg) {}
}
