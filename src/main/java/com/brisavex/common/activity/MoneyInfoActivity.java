/*
 * Shows an options account's funds as a list of label and value rows, built from trade-config
 * settings and a server reply. loadFuncTypes reads the configured request types and sends the
 * matching funds query with the stored account and password, naming mainHandler as the receiver.
 * handleMessage2 takes the reply, and parseLegacyFunds or parseFunds turn each non-empty
 * configured column into a DescValue row for the QuickAdapter. initListeners uses views that
 * initTitleBar finds, so initTitleBar must run first. mainType and childType, set by the last
 * configured entry, decide how later replies are handled.
 */
package com.brisavex.common.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeQqNet;
import com.sellalia.options.R;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;
import com.sellalia.utils.TradeUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MoneyInfoActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = MoneyInfoActivity.class.getSimpleName();

    /**
     * Loaded on first use from app.getTradeCfg() and then shared by initApp and loadFuncTypes.
     */
    private MIniFile iniFile2 = null;

    private TextView backView;
    private ListView moneyInfoList;
    private TextView titleView;
    private List<DescValue> descValues = new ArrayList<>();
    /**
     * Maps a column id to its display label; insertion order is the order in which rows appear on
     * screen.
     */
    private LinkedHashMap<Integer, String> fieldNames = new LinkedHashMap<>();

    private QuickAdapter<DescValue> adapter;
    private int textColor;

    /**
     * Both fields are overwritten for each configured entry, so after loadFuncTypes they hold the
     * last entry's pair, which handleMessage2 uses to decide whether to parse a reply or send the
     * other query.
     */
    int mainType;
    int childType;

    /**
     * Rebuilds fieldNames from entries c1..cN of the funds section, so each parse uses the current
     * config; a missing "cn" count gives 0 entries and the parsed list ends up empty.
     */
    private void initApp() {
        if (iniFile2 == null) {
            iniFile2 = app.getTradeCfg();
        }
        int count = iniFile2.ReadInt("opt_银衍资金表", "cn", 0);
        fieldNames.clear();
        for (int i = 0; i < count; i++) {
            String key = "c" + (i + 1);
            String str = iniFile2.ReadString("opt_银衍资金表", key, "");
            String name = STD.getValue(str, 1, ',');
            int filed = STD.getValueInt(STD.getValue(str, 3, ','), 1, ':');
            L.i(TAG, "filedName:" + name + " filedKey:" + filed);
            // A repeated id keeps its first position in the LinkedHashMap but takes the later
            // label.
            fieldNames.put(filed, name);
        }
        L.d(TAG, "loadMoneyInfoFiled: " + mapToString(fieldNames));
    }

    private void initScreenSize() {
        // Only the pairs 146/217 and 16/7 send a request; any other configured pair is skipped.
        if (mainType == 146 && childType == 217) {
            queryFundsF();
        } else if (mainType == 16 && childType == 7) {
            queryFundsC();
        }
    }

    private void loadFuncTypes() {
        if (iniFile2 == null) {
            iniFile2 = app.getTradeCfg();
        }
        int count = iniFile2.ReadInt("opt_银衍资金表", "funcnum", 0);
        for (int i = 0; i < count; i++) {
            String key = "func" + (i + 1);
            String str = iniFile2.ReadString("opt_银衍资金表", key, "");
            mainType = STD.getValueInt(str, 1, ',');
            childType = STD.getValueInt(str, 2, ',');
            L.i(TAG, "mainType:" + mainType + " childType:" + childType);
            initScreenSize();
        }
    }

    private void queryFundsF() {
        L.i(TAG, "个股期权资金查询[146,217]");
        TradeBaseBean baseBean = new TradeBaseBean();
        baseBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        baseBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        TradeQqNet mTradeqqNet = app.mTradeqqNet;
        if (mTradeqqNet != null) {
            // The handler is set before the request is sent, so the reply reaches mainHandler; if
            // app.mTradeqqNet is null, nothing is sent and the list stays empty.
            mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendTradeBean(baseBean);
        }
    }

    private void queryFundsC() {
        L.i(TAG, "个股期权资金查询[146,217]");
        TradeBaseBean baseBean = new TradeBaseBean();
        baseBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        baseBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        TradeQqNet mTradeqqNet = app.mTradeqqNet;
        if (mTradeqqNet != null) {
            mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendTradeRequest16_7(baseBean);
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {
        titleView.setText("资金信息详情");
        // Every row uses the skin's main text colour, read in initTitleBar, for both the label and
        // the value.
        adapter = new QuickAdapter<DescValue>(context, R.layout.ql_item_money_info) {
            @Override
            protected void convert(BaseAdapterHelper helper, DescValue item) {
                helper.setText(R.id.tv_des_info, item.desc);
                helper.setTextColor(R.id.tv_des_info, textColor);
                helper.setText(R.id.tv_value, item.value);
                helper.setTextColor(R.id.tv_value, textColor);
            }
        };
        moneyInfoList.setAdapter(adapter);
        // Runs after the adapter is attached, because replies to these queries call
        // adapter.replaceAll.
        loadFuncTypes();
    }

    @Override
    protected void initTitleBar() {
        moneyInfoList = (ListView) findViewById(R.id.lv_money_info);
        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);
        textColor = SkinManager.getInstance().getColor(R.color.ql_text_main);
    }

    @Override
    protected void loadRequestData() {
        backView.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_money_info);
    }

    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            // For what 100, arg2 carries the main request type and arg1 the sub type; 146/217
            // replies arrive as MDBF and 16/7 replies as MDBFNew.
            case 100: {
                if (msg.arg2 == 146 && msg.arg1 == 217) {//个股期权资金查询
                    if (msg.obj instanceof MDBF) {
                        MDBF tdbfreader = (MDBF) msg.obj;
                        // When the configured pair points to 16/7, a 146/217 reply is not shown;
                        // the 16/7 query is sent instead.
                        if (mainType == 16 || childType == 7) {
                            queryFundsC();
                        } else if (mainType == 146 && childType == 217) {
                            parseLegacyFunds(tdbfreader);
                        }
                    }
                } else if (msg.arg2 == 16 && msg.arg1 == 7) {
                    if (msg.obj instanceof MDBFNew) {
                        MDBFNew mdbfNew = (MDBFNew) msg.obj;
                        // The reverse case: a 16/7 reply under a 146/217 configuration sends the
                        // 146/217 query.
                        if (mainType == 16 || childType == 7) {
                            parseFunds(mdbfNew);
                        } else if (mainType == 146 && childType == 217) {
                            queryFundsF();
                        }
                    }
                }
                break;
            }
        }
    }

    private void parseLegacyFunds(MDBF mdbfNew) {
        L.d(TAG, "示例券商资金旧解析");
        initApp();
        // Clearing first means each reply replaces the earlier rows instead of adding to them.
        descValues.clear();
        mdbfNew.moveToRow(0);
        int length = mdbfNew.getRecordCount();
        L.i(TAG, "[146,217]--->num:" + length);
        for (int i = 0; i < length; i++) {
            mdbfNew.moveToRow(i);
            // Each record adds one row per configured column with a non-empty value, so two
            // records and three columns give up to six rows.
            for (int key : fieldNames.keySet()) {
                String value = mdbfNew.getString(key);
                if(!TextUtils.isEmpty(value)){
                    DescValue info = new DescValue();
                    info.value = value;
                    info.desc = fieldNames.get(key);
                    L.i(TAG, "key:" + key + " value:" + info.value + " desc:" + info.desc);
                    descValues.add(info);
                }
            }
        }
        adapter.replaceAll(descValues);
    }

    private void parseFunds(MDBFNew mdbfNew) {
        initApp();
        descValues.clear();
        mdbfNew.moveToRow(0);
        int length = mdbfNew.getRecordCount();
        L.i(TAG, "[16,7]--->num:" + length);
        for (int i = 0; i < length; i++) {
            mdbfNew.moveToRow(i);
            for (int key : fieldNames.keySet()) {
                String value = mdbfNew.getString(key);
                // For column 1748 with brokerType 63, the value comes from TradeUtil.getBzj on the
                // current record instead of that column.
                if (key == 1748) {
                    if(brokerType == 63){
                        value = TradeUtil.getBzj(mdbfNew);
                    }
                }
                if(!TextUtils.isEmpty(value)){
                    DescValue info = new DescValue();
                    info.value = value;
                    info.desc = fieldNames.get(key);
                    L.i(TAG, "key:" + key + " value:" + info.value + " desc:" + info.desc);
                    descValues.add(info);
                }
            }
        }
        adapter.replaceAll(descValues);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_back) {
            // Result code 578 is returned to the calling screen before closing.
            setResult(578);
            finish();
        }
    }

    private class DescValue {
        public String value;
        public String desc;

        public DescValue() {

        }
    }

    /**
     * 将map转换为string
     */
    public static String mapToString(Map<Integer, String> map) {
        StringBuilder stringBuilder = new StringBuilder();
        if(map.size() > 0){
            for (Integer key : map.keySet()) {
                stringBuilder.append(key).append("\t").append(map.get(key)).append("\n");
            }
        }
        return stringBuilder.toString();
    }
}
