/*
 * Lists the account's automatic exercise settings and hands the tapped one to a host page.
 * loadColumns reads the configured columns, building the header and remembering which field keys
 * hold the name and the values later copied into each OrderQueryInfo. Whenever the tab resumes
 * while visible, or becomes visible, refreshData sends the query, and handleResponse passes the
 * matching reply to loadSettings, which rebuilds settingList and redraws the adapter.
 * selectSetting marks one row and calls onSettingSelected, which subclasses override to pick
 * another host.
 */
package com.brisavex.common.fragment;

import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.AutoRightQueryBean;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.options.R;
import com.sellalia.utils.L;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

/**
 * 协议行权的"修改"标签：查询已有的自动行权设置 [16,21]，点选一条交给协议行权页修改。
 * 列取自 opt_协议行权设置（c1 为合约名称列），设置方式、策略类型、策略值、行权数量、标的代码按列名取值
 */
public class AutoExerciseModifyFragment extends BaseFragment {
    private static final String TAG = AutoExerciseModifyFragment.class.getSimpleName();
    private static final String SECTION = "opt_协议行权设置";

    private static AutoExerciseFragment hostFragment;

    private ListView listView;
    private TextView nameHeaderView;
    private LinearLayout headerLayout;
    private TextView resultView;

    private final List<Integer> columnKeys = new ArrayList<>();
    /**
     * Field keys found by column title; 0 means the column is not configured, and loadSettings
     * then leaves that field at its default.
     */
    private int nameKey;
    private int setWayKey;
    private int clTypeKey;
    private int clValueKey;
    private int numKey;
    private int zqdmKey;
    protected final List<OrderQueryInfo> settingList = new ArrayList<>();
    /**
     * -1 when no row is marked; subclasses reset it together with the rows' isSelected flags.
     */
    protected int selectedIndex = -1;
    protected final SettingAdapter adapter = new SettingAdapter();

    /**
     * The host is kept in a static field, like the position tab, so the latest call decides.
     */
    public static AutoExerciseModifyFragment newInstance(AutoExerciseFragment fragment) {
        hostFragment = fragment;
        return new AutoExerciseModifyFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_auto_exercise_modify;
    }

    @Override
    public void initData() {
        listView = rootView.findViewById(R.id.lv_query);
        nameHeaderView = rootView.findViewById(R.id.tv_name);
        headerLayout = rootView.findViewById(R.id.ll_title_group);
        resultView = rootView.findViewById(R.id.tv_result);
    }

    @Override
    public void initView() {
        loadColumns();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> selectSetting(position));
    }

    private void loadColumns() {
        // Stores the config in the base class's iniFile field before reading it.
        iniFile = app.getTradeCfg();
        columnKeys.clear();
        int count = iniFile.ReadInt(SECTION, "cn", 0);
        for (int i = 0; i < count; i++) {
            String value = iniFile.ReadString(SECTION, "c" + (i + 1), "");
            String title = STD.getValue(value, 1, ',');
            int filedKey = STD.getValueInt(STD.getValue(value, 3, ','), 1, ':');
            // The first entry only sets the name header and nameKey. It gets no header cell and is
            // not added to columnKeys, because rows show the name in their own view.
            if (i == 0) {
                nameKey = filedKey;
                nameHeaderView.setText(title);
                continue;
            }
            // Titles are matched by substring in this order, so a title containing several phrases
            // sets only the first matching key; for example, any title with "数量" that matched
            // nothing earlier sets numKey. A title matching none is still shown as a column.
            if (title.contains("设置方式")) {
                setWayKey = filedKey;
            } else if (title.contains("策略类型")) {
                clTypeKey = filedKey;
            } else if (title.contains("策略值")) {
                clValueKey = filedKey;
            } else if (title.contains("数量")) {
                numKey = filedKey;
            } else if (title.contains("标的代码")) {
                zqdmKey = filedKey;
            }
            TextView titleView = new TextView(context);
            // Each header cell takes a quarter of the screen width, the same as the row cells
            // built by SettingAdapter.
            titleView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, LinearLayout.LayoutParams.MATCH_PARENT));
            titleView.setGravity(Gravity.CENTER);
            titleView.setText(title);
            titleView.setTextColor(getResources().getColor(R.color.text_gray));
            headerLayout.addView(titleView);
            columnKeys.add(filedKey);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a visible tab queries on resume; a hidden one waits for onHiddenChanged.
        if (!isHidden()) {
            refreshData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshData();
        }
    }

    /**
     * Queries the automatic exercise settings of the account.
     */
    public void refreshData() {
        // Nothing is sent unless there is a trade login and a connection.
        if (app == null || !app.isTradeLogin || app.mTradeqqNet == null) {
            return;
        }
        // The handler is created on demand so the reply has a target.
        if (mainHandler == null) {
            initMainHandler();
        }
        AutoRightQueryBean bean = new AutoRightQueryBean();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        bean.gdzh = "";
        bean.hydm = "";
        app.mTradeqqNet.setHandler(mainHandler);
        app.mTradeqqNet.queryAutoRight(bean);
    }

    @Override
    public void handleResponse(Message msg) {
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1 + " arg2:" + msg.arg2);
        // Only a reply with what 100, arg2 16, arg1 21 and a record set is used; all other
        // messages are ignored.
        if (msg.what == 100 && msg.arg2 == 16 && msg.arg1 == 21 && msg.obj instanceof MDBFNew) {
            loadSettings((MDBFNew) msg.obj);
        }
    }

    private void loadSettings(MDBFNew reader) {
        // A reply that arrives after the fragment has left its activity is dropped.
        if (getActivity() == null) {
            return;
        }
        settingList.clear();
        // The rows are rebuilt, so any earlier selection is cleared.
        selectedIndex = -1;
        for (int i = 0; i < reader.getRecordCount(); i++) {
            reader.moveToRow(i);
            OrderQueryInfo info = new OrderQueryInfo();
            // Without a configured name column, the name is empty.
            info.hyName = nameKey == 0 ? "" : reader.getString(nameKey).trim();
            // These fields are read by fixed keys, whatever the configuration says.
            info.hydm = reader.getString(736);
            info.market = reader.getInt(22);
            info.gdzh = reader.getString(190);
            info.hyType = reader.getString(1704);
            info.hyTypeName = reader.getString(1705);
            if (setWayKey != 0) {
                info.setWay = reader.getInt(setWayKey);
            }
            if (clTypeKey != 0) {
                info.clType = reader.getInt(clTypeKey);
            }
            if (clValueKey != 0) {
                info.clValue = reader.getString(clValueKey).trim();
            }
            if (numKey != 0) {
                info.wtNum = reader.getString(numKey).trim();
            }
            if (zqdmKey != 0) {
                info.zqdm = reader.getString(zqdmKey).trim();
            }
            // Only the displayed columns are copied into FiledList, which SettingAdapter reads.
            for (Integer key : columnKeys) {
                info.FiledList.put(key, reader.getString(key).trim());
            }
            settingList.add(info);
        }
        // The empty-result text shows only when the reply has no rows.
        resultView.setVisibility(settingList.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private void selectSetting(int position) {
        // Tapping the marked row again does nothing, and the row is not handed over again.
        if (selectedIndex == position) {
            return;
        }
        // Checks the previous index is in range before unmarking it.
        if (selectedIndex >= 0 && selectedIndex < settingList.size()) {
            settingList.get(selectedIndex).isSelected = false;
        }
        OrderQueryInfo info = settingList.get(position);
        info.isSelected = true;
        selectedIndex = position;
        adapter.notifyDataSetChanged();
        onSettingSelected(info);
    }

    /**
     * Hands the chosen setting to the host page.
     */
    protected void onSettingSelected(OrderQueryInfo info) {
        // Nothing is handed over when no host was given to newInstance.
        if (hostFragment != null) {
            hostFragment.setOrderInfo(info);
        }
    }

    protected class SettingAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return settingList.size();
        }

        @Override
        public Object getItem(int position) {
            return settingList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Cells are created only for a new row; a recycled row reuses them.
                convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_listview_positions, parent, false);
                LinearLayout group = convertView.findViewById(R.id.ll_group);
                for (int i = 0; i < columnKeys.size(); i++) {
                    TextView textView = new TextView(context);
                    textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, LinearLayout.LayoutParams.MATCH_PARENT));
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextColor(getResources().getColor(R.color.ql_text_main));
                    group.addView(textView);
                }
            }
            OrderQueryInfo info = settingList.get(position);
            // The background is set on every bind so a recycled row loses an old highlight.
            convertView.setBackgroundColor(getResources().getColor(info.isSelected ? R.color.bg_gray : R.color.ql_page_bg));
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(info.hyName);
            LinearLayout group = convertView.findViewById(R.id.ll_group);
            for (int i = 0; i < columnKeys.size() && i < group.getChildCount(); i++) {
                // Each cell reads FiledList by its column key, and empty values show as "--".
                String value = info.FiledList.get(columnKeys.get(i));
                ((TextView) group.getChildAt(i)).setText(TextUtils.isEmpty(value) ? "--" : value);
            }
            return convertView;
        }
    }
}
