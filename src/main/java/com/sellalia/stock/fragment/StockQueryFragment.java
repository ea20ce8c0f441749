/*
 * Builds a stock query menu from the tra_股票查询菜单 section of the trade configuration and opens the
 * chosen entry's activity. initView reads the entry names and activity names, then fills the list,
 * which needs the list view that initData finds. A tap turns the entry's position into the class
 * to start.
 */
package com.sellalia.stock.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.hstrade.R;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.ArrayList;

public final class StockQueryFragment extends BaseFragment {
    private ArrayList<String> menuNames;
    private ArrayList<String> menuActivities;
    private ListView listView;
    private MIniFile tradeCfg;
    private void initFields() {
        // With no entries it returns before setting an adapter; otherwise each name becomes one
        // row, in configuration order.
        if (menuNames.size() < 1) return;
        ArrayList<ItemInfo> items = new ArrayList<>();
        for (int i = 0; i < menuNames.size(); i++) {
            items.add(new ItemInfo(false, menuNames.get(i)));
        }
        QuickAdapter quickAdapter = new QuickAdapter<ItemInfo>(getContext(), R.layout.ql_item_opquery_content_black,items) {
            @Override
            protected void convert(BaseAdapterHelper helper, ItemInfo item) {
                helper.setText(R.id.tv_label,item.text);
            }

        };
        listView.setAdapter(quickAdapter);
    }

    private void loadMenuConfig() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        menuNames = new ArrayList<>();
        menuActivities = new ArrayList<>();
        // The count defaults to 0, which yields an empty menu. Each key c1, c2, … adds one name
        // and one activity name, so both lists stay index-aligned with the rows.
        int cn = tradeCfg.ReadInt("tra_股票查询菜单", "cn", 0);
        for (int i = 0; i < cn; i++) {
            String menu = tradeCfg.ReadString("tra_股票查询菜单", "c" + (i + 1), "");
            String menuname = STD.getValue(menu, 1, ',');
            String menuid = STD.getValue(menu, 3, ',');
            menuNames.add(menuname);
            menuActivities.add(menuid);
        }


    }


    private void refreshTitle() {
        if (getActivity() instanceof SubMainActivity) {
            ((SubMainActivity) getActivity()).setTitleText("股票查询", false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshTitle();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshTitle();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_options_query;
    }

    @Override
    public void initView() {
        loadMenuConfig();
        initFields();
    }

    @Override
    public void initData() {
        listView = (ListView) rootView.findViewById(R.id.listview);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void handleResponse(Message msg) {
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            // The configured name is appended to package com.sellalia.stock.activity. query_type
            // is tra_股票 followed by the entry name. If no such activity exists, startActivity
            // throws.
            intent.setComponent(new ComponentName(getContext(), "com.sellalia.stock.activity." + menuActivities.get(position)));
            intent.putExtra("query_type", "tra_股票" + menuNames.get(position));
            startActivity(intent);
        }
    };

    /**
     * Row model; only the label text is kept.
     */
    private static class ItemInfo {
        public String text;

        public ItemInfo(boolean number, String text) {
            this.text = text;
        }
    }


}
