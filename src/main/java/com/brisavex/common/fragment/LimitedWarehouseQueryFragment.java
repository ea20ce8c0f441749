/*
 * Shows position-limit details for one underlying as description/value rows. initData finds the
 * list and colour and sets a default type (code "510050", market 1). initView then builds the
 * adapter and sends the first query. selectType swaps the type, clears the rows and queries again.
 * The reply with what 100, arg2 18 and arg1 8 is parsed into up to three rows per record.
 */
package com.brisavex.common.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ListView;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.brisavex.common.activity.OptionsQueryManageActivity;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.QulimitPositonBean;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.options.R;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.List;

/**
 * 限仓查询
 */
public class LimitedWarehouseQueryFragment extends BaseFragment {
    private String TAG = LimitedWarehouseQueryFragment.class.getSimpleName();
    private TypeTmenu currentType;
    private QuickAdapter<DescValue> adapter;
    private List<DescValue> descList = new ArrayList<>();
    private ListView listView;
    private int textColor;

    public static LimitedWarehouseQueryFragment newInstance(Bundle bundle) {
        LimitedWarehouseQueryFragment LimitedWarehouseQueryFragment = new LimitedWarehouseQueryFragment();
        LimitedWarehouseQueryFragment.setArguments(bundle);
        return LimitedWarehouseQueryFragment;
    }

    /**
     * mainHandler is created if needed and registered before sending, so the reply reaches
     * handleResponse. The 18 and 8 passed here are the arg2 and arg1 values that handleResponse
     * checks for. LimitInstrCode is set only when the current type has a non-empty code.
     */
    protected void queryLimitInfo() {
        if (mainHandler == null) {
            initMainHandler();
        }
        app.mTradeqqNet.setHandler(mainHandler);
        QulimitPositonBean mLimitedWarehouseQuerytUD = new QulimitPositonBean();
        mLimitedWarehouseQuerytUD.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        mLimitedWarehouseQuerytUD.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if (currentType != null && !StringUtils.isEmpty(currentType.code)) {
            mLimitedWarehouseQuerytUD.LimitInstrCode = currentType.code;
        }
        TradeNetProcess.queryLimitPosition(app.mTradeqqNet, mLimitedWarehouseQuerytUD, 18, 8);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_limitwarehosequery;
    }

    /**
     * Uses listView and textColor assigned in initData, so initData must have run first.
     */
    @Override
    public void initView() {
        if (getActivity() instanceof OptionsQueryManageActivity) {
            ((OptionsQueryManageActivity) getActivity()).titleView.setText("限仓信息查询");
        }
        adapter = new QuickAdapter<DescValue>(context, R.layout.ql_item_money_info) {
            @Override
            protected void convert(BaseAdapterHelper helper, DescValue item) {
                helper.setText(R.id.tv_des_info, item.desc);
                helper.setTextColor(R.id.tv_des_info, textColor);
                helper.setText(R.id.tv_value, item.value);
                helper.setTextColor(R.id.tv_value, textColor);
            }
        };
        listView.setAdapter(adapter);
        //查询
        queryLimitInfo();
    }

    @Override
    public void initData() {
        listView = (ListView) rootView.findViewById(R.id.lv_money_info);
        textColor = SkinManager.getInstance().getColor(R.color.ql_text_main);
        //默认上证50
        currentType = new TypeTmenu();
        currentType.name = "50ETF";
        currentType.code = "510050";
        currentType.market = 1;
    }

    /**
     * Old rows are cleared right away so they do not sit under the new type while the query runs.
     * The adapter null check lets this run before initView, and the query is still sent.
     */
    public void selectType(TypeTmenu item) {
        currentType = item;
        descList.clear();
        if (adapter != null) {
            adapter.replaceAll(descList);
        }
        queryLimitInfo();
    }

    @Override
    public void handleResponse(Message msg) {
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1 + ",arg2:" + msg.arg2);
        if (msg.what == 100) {
            if (msg.obj instanceof MDBFNew) {
                MDBFNew mBfn = (MDBFNew) msg.obj;
                switch (msg.arg2) {
                    case 18:
                        if (msg.arg1 == 8) {
                            handleLimitData(mBfn);
                        }
                        break;
                }
            }
        }
    }

    /**
     * 处理限仓查询结果
     *
     * @param mBfn 限仓查询结果
     */
    private void handleLimitData(MDBFNew mBfn) {
        // The list is rebuilt from scratch. Each record yields up to three rows from field pairs
        // 2178/2179, 2180/2181 and 2182/2183, and a pair is skipped when either part is empty. For
        // example, a record whose second name is empty adds 2 rows.
        descList.clear();
        for (int i = 0; i < mBfn.getRecordCount(); i++) {
            mBfn.moveToRow(i);
            String descName1 = mBfn.getString(2178);
            String descValue1 = mBfn.getString(2179);
            if (!TextUtils.isEmpty(descName1) && !TextUtils.isEmpty(descValue1)) {
                descList.add(new DescValue(descName1, descValue1));
            }
            String descName2 = mBfn.getString(2180);
            String descValue2 = mBfn.getString(2181);
            if (!TextUtils.isEmpty(descName2) && !TextUtils.isEmpty(descValue2)) {
                descList.add(new DescValue(descName2, descValue2));
            }
            String descName3 = mBfn.getString(2182);
            String descValue3 = mBfn.getString(2183);
            if (!TextUtils.isEmpty(descName3) && !TextUtils.isEmpty(descValue3)) {
                descList.add(new DescValue(descName3, descValue3));
            }
        }
        adapter.replaceAll(descList);
    }

    /**
     * One displayed row: a label and its value.
     */
    private static class DescValue {
        public String desc;
        public String value;

        public DescValue(String desc, String value) {
            this.desc = desc;
            this.value = value;
        }
    }
}
