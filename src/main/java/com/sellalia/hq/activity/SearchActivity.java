/*
 * Runs a stock search screen. Each change to the search text sends a search request, and replies
 * come back through the event bus into handleMessage2, which draws them as rows. When a search
 * returns nothing, the saved history under "add_history" is shown instead. Each row can add the
 * stock to or remove it from the self-select list in app.mZxStockInfos. Tapping a row's code or
 * name puts that stock at the front of the history, stores it under "hyinfo" and opens the next
 * screen. All paths write into searchResultsMenuInfo and then call refreshSearchList to rebuild
 * the rows from it.
 */
package com.sellalia.hq.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.service.ActivityManagerUtil;
import com.sellalia.hq.R;
import com.sellalia.hq.util.KeyboardUtil;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.stockmarket.SM_Define;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.KcbCybUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 搜索
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG12 = SearchActivity.class.getSimpleName();
    /**
     * Rows on screen: the history at load, search results after a reply. setSearchResults refills
     * this list in place, but loadRequestData and toggleSelfSelect replace it with the list object
     * read from history.
     */
    private List<StockInfo> searchResultsMenuInfo = new ArrayList<>();//搜索结果菜单类
    private TextView backView;//返回
    private ImageView searchView;//搜索按钮
    private EditText searchEdit;//搜索框
    private ImageView clearView;//清除按钮
    private LinearLayout itemListLayout;//列表项
    private TextView clearHistoryView;//清除历史
    private KeyboardUtil keyboardUtil;//自定义键盘
    /**
     * Hint shown only when a search returns nothing and the stored history is also empty.
     */
    private LinearLayout existedView;
    /**
     * Set in loadRequestData; until then afterTextChanged sends no search request.
     */
    private QlMobileApp mobileApp;

    /**
     * Empties the stored history by loading it, clearing its list and writing it back, so the key
     * holds an empty list rather than being removed.
     */
    private void initScreenSize() {
        StockListData mAddListData = loadHistory();
        mAddListData.mStockInfos.clear();
        SPUtils.getInstance(this).putString("add_history", new Gson().toJson(mAddListData));
    }

    /**
     * 读取搜索历史
     *
     * @return
     */
    private StockListData loadHistory() {
        // Each call parses a new object from the stored JSON, so callers can change it freely. A
        // null or empty stored string gives an empty list that callers can iterate.
        StockListData mAddListData;
        String addList = SPUtils.getInstance(this).getString("add_history");
        if (addList != null && !"".equals(addList)) {
            mAddListData = new Gson().fromJson(addList, StockListData.class);
        } else {
            mAddListData = new StockListData();
            mAddListData.mStockInfos = new ArrayList<>();
        }
        return mAddListData;
    }

    // 刷新列表
    private void refreshSearchList() {
        LayoutInflater mLayoutInflater;
        // A null or empty list just removes all rows, which leaves the screen blank.
        if (searchResultsMenuInfo == null || searchResultsMenuInfo.size() == 0) {
            itemListLayout.removeAllViews();
            return;
        }
        View linearLayout;
        // This one-row branch builds exactly what the loop below builds with i = 0.
        if (searchResultsMenuInfo.size() == 1) {
            itemListLayout.removeAllViews();
            mLayoutInflater = LayoutInflater.from(this);
            linearLayout = mLayoutInflater.inflate(R.layout.ql_item_search_list_item, null);
            ViewHoder mViewHoder = new ViewHoder();
            // 查找控件
            mViewHoder.codeView = (TextView) linearLayout.findViewById(R.id.code);
            mViewHoder.nameView = (TextView) linearLayout.findViewById(R.id.name);
            mViewHoder.operatorButton = (ImageButton) linearLayout.findViewById(R.id.btn_operator);
            // 设置项名称
            mViewHoder.codeView.setText(searchResultsMenuInfo.get(0).zqdm);
            HqUtil.showBDMarketDrawableLeft(context, mViewHoder.codeView, searchResultsMenuInfo.get(0).market);
            mViewHoder.nameView.setText(searchResultsMenuInfo.get(0).zqmc);
            // 判断菜单是或否在自选里
            boolean inSelfSelect = false;
            // A stock counts as self-selected only when both code and market match, so the same
            // code in a different market does not match.
            for (ZxStockInfo hyInfo : app.mZxStockInfos) {
                if (TextUtils.equals(hyInfo.zqdm, searchResultsMenuInfo.get(0).zqdm) && hyInfo.market == searchResultsMenuInfo.get(0).market) {
                    inSelfSelect = true;
                    break;
                }
            }
            // Shows the minus icon when the stock is already self-selected and the plus icon
            // otherwise.
            mViewHoder.operatorButton.setImageResource(inSelfSelect ? R.mipmap.sh_trade_sub : R.mipmap.sh_trade_plus);// 根据自选状态加载资源
            itemListLayout.addView(linearLayout);
            // The listener captures the row's position and self-select state when the row is
            // built. Rows must therefore be rebuilt after any toggle, which toggleSelfSelect does
            // through refreshSearchList.
            MyClickListener myClickListener = new MyClickListener(0, inSelfSelect);
            mViewHoder.codeView.setOnClickListener(myClickListener);
            mViewHoder.nameView.setOnClickListener(myClickListener);
            mViewHoder.operatorButton.setOnClickListener(myClickListener);
        } else {
            itemListLayout.removeAllViews();
            for (int i = 0; i < searchResultsMenuInfo.size(); i++) {
                mLayoutInflater = LayoutInflater.from(this);
                linearLayout = mLayoutInflater.inflate(R.layout.ql_item_search_list_item, null);
                ViewHoder mViewHoder = new ViewHoder();
                mViewHoder.codeView = (TextView) linearLayout.findViewById(R.id.code);
                mViewHoder.nameView = (TextView) linearLayout.findViewById(R.id.name);
                mViewHoder.operatorButton = (ImageButton) linearLayout.findViewById(R.id.btn_operator);
                mViewHoder.codeView.setText(searchResultsMenuInfo.get(i).zqdm);
                StockInfo mBan = searchResultsMenuInfo.get(i);
                HqUtil.showBDMarketDrawableLeft(context, mViewHoder.codeView, searchResultsMenuInfo.get(i).market);
                mViewHoder.nameView.setText(searchResultsMenuInfo.get(i).zqmc);
                boolean inSelfSelect = false;
                for (ZxStockInfo hyInfo : app.mZxStockInfos) {
                    if (TextUtils.equals(hyInfo.zqdm, searchResultsMenuInfo.get(i).zqdm) && hyInfo.market == searchResultsMenuInfo.get(i).market) {
                        inSelfSelect = true;
                        break;
                    }
                }
                mViewHoder.operatorButton.setImageResource(inSelfSelect ? R.mipmap.sh_trade_sub : R.mipmap.sh_trade_plus);
                itemListLayout.addView(linearLayout);
                MyClickListener myClickListener = new MyClickListener(i, inSelfSelect);
                mViewHoder.codeView.setOnClickListener(myClickListener);
                mViewHoder.nameView.setOnClickListener(myClickListener);
                mViewHoder.operatorButton.setOnClickListener(myClickListener);
            }
        }
    }

    /**
     * Uses itemListLayout, clearHistoryView and keyboardUtil, which are set in initTitleBar, so it
     * relies on initTitleBar having run first.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void loadRequestData() {
        // Shows the past picks before anything is typed; the clear-history button appears only if
        // there are any.
        searchResultsMenuInfo = loadHistory().mStockInfos;
        KcbCybUtil.setKcbCybStockListUWV(searchResultsMenuInfo);

        if (searchResultsMenuInfo != null && !searchResultsMenuInfo.isEmpty()) {
            clearHistoryView.setVisibility(View.VISIBLE);//显示清除按钮
        }
        mobileApp = QlMobileApp.getInstance();
        refreshSearchList();
        // Touching the results hides the custom keyboard. Returning false lets the touched row
        // still receive the click.
        itemListLayout.setOnTouchListener((v, event) -> {
            keyboardUtil.hideKeyboard();
            return false;
        });
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_back) {
            finish();
        } else if (i == R.id.img_serch) {
            // 输入时已自动搜索
        } else if (i == R.id.img_clear) {
            // Setting the text to "" also fires afterTextChanged, which hides the clear button and
            // sends a search for the empty string. The reply to that search may bring the history
            // rows back.
            searchEdit.setText("");
            searchResultsMenuInfo.clear();
            refreshSearchList();
            clearView.setVisibility(View.INVISIBLE);
        } else if (i == R.id.tv_clearhistory) {
            // Hides the button and empties the rows first, then wipes the stored history.
            clearHistoryView.setVisibility(View.GONE);
            searchResultsMenuInfo.clear();
            refreshSearchList();
            initScreenSize();//清除历史
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        event.getType();
        int what = event.getWhat();
        int brokerType = event.getArg1();
        int cmd = event.getArg2();
        // Only events with arg1 11 and arg2 145 are repacked as a Message and passed to
        // handleMessage2; all other events are ignored.
        if (brokerType == 11 && cmd == 145) {
            Message message = new Message();
            message.arg1 = brokerType;
            message.arg2 = cmd;
            message.obj = event.getObj();
            message.what = what;
            handleMessage2(message);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initTitleBar() {
        backView = (TextView) findViewById(R.id.tv_back);
        searchView = (ImageView) findViewById(R.id.img_serch);
        searchEdit = (EditText) findViewById(R.id.edt_search);
        clearView = (ImageView) findViewById(R.id.img_clear);
        itemListLayout = (LinearLayout) findViewById(R.id.lv_item);
        clearHistoryView = (TextView) findViewById(R.id.tv_clearhistory);
        existedView = (LinearLayout) findViewById(R.id.existed_view);
        // The keyboard helper is tied to searchEdit and shown as soon as the views are found.
        keyboardUtil = new KeyboardUtil(activity, searchEdit);
        keyboardUtil.initKeyboard();
        keyboardUtil.showKeyboard();
        searchEdit.setCursorVisible(true);
        searchEdit.setLongClickable(false);//输入框不可以长按
        keyboardUtil.showKeyboard();
        // If the helper has been dropped, it is rebuilt before showing the keyboard. Returning
        // false lets the EditText still handle the touch, for example to place the cursor.
        searchEdit.setOnTouchListener((v, event) -> {
            if (keyboardUtil == null) {
                keyboardUtil = new KeyboardUtil(activity, searchEdit);
                keyboardUtil.initKeyboard();
                keyboardUtil.showKeyboard();
            } else {
                keyboardUtil.showKeyboard();
            }
            return false;
        });
        keyboardUtil.setKeyboardListener(() -> keyboardUtil.hideKeyboard());
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {
        backView.setOnClickListener(this);//返回
        searchView.setOnClickListener(this);
        clearView.setOnClickListener(this);
        clearHistoryView.setOnClickListener(this);
        // Every edit sends a new search request; there is no delay or de-duplication.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {//监听输入框
                if ("".equals(s.toString())) {
                    clearView.setVisibility(View.INVISIBLE);
                } else {
                    clearView.setVisibility(View.VISIBLE);
                }
                // No request is sent until loadRequestData has set mobileApp and the app has a
                // market connection.
                if (mobileApp != null) {
                    if (mobileApp.mHqNet != null) {
                        // Routes replies to this screen's handler before the request is sent.
                        mobileApp.mHqNet.setHandler(mainHandler);
                        // The search type is chosen by a broker setting.
                        if (BrokersInfo.BrokersUtil.isSearchQqBrokers()) {
                            HqNetProcess.searchStock(mobileApp.mHqNet, s.toString(), SM_Define.SEARCH_TYPE_QQ);
                        } else {
                            HqNetProcess.searchStock(mobileApp.mHqNet, s.toString(), SM_Define.SEARCH_TYPE_DEFAULT);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_search);
    }

    @Override
    public void handleMessage2(Message msg) {
        L.i(TAG12, "what:" + msg.what + " arg1:" + msg.arg1);

        // Only what 100 with arg1 11 is acted on; a null payload leaves the screen unchanged.
        switch (msg.what) {
            case 100:
                switch (msg.arg1) {
                    case 11:// 搜索行情返回
                        StockListData stockListData = (StockListData) msg.obj;
                        if (stockListData != null) {
                            List<StockInfo> infos = stockListData.mStockInfos;
                            // There are three outcomes: results are shown; no results but a
                            // history exists, so the history is shown; or neither exists, so an
                            // empty list and the no-result hint are shown.
                            if (infos != null && !infos.isEmpty()) {
                                setSearchResults(infos);
                                clearHistoryView.setVisibility(View.GONE);//隐藏清除按钮
                                existedView.setVisibility((View.GONE));//隐藏无结果提示
                            } else {
                                List<StockInfo> historyStocks = loadHistory().mStockInfos;
                                if (historyStocks == null || historyStocks.isEmpty()) {
                                    setSearchResults(new ArrayList<>());
                                    clearHistoryView.setVisibility(View.GONE);//隐藏清除按钮
                                    existedView.setVisibility((View.VISIBLE));//显示无结果提示
                                } else {
                                    setSearchResults(historyStocks);
                                    clearHistoryView.setVisibility(View.VISIBLE);//显示清除按钮
                                    existedView.setVisibility((View.GONE));//隐藏无结果提示
                                }
                            }
                        }
                        break;
                }
                break;
        }
    }

    private void setSearchResults(List<StockInfo> stockInfoList) {
        // Clears the existing list and then copies into it, so the list object the rows are built
        // from stays the same.
        KcbCybUtil.setKcbCybStockListUWV(stockInfoList);
        searchResultsMenuInfo.clear();
        searchResultsMenuInfo.addAll(stockInfoList);
        refreshSearchList();
    }

    //打开详情
    private void openStockDetail(int index, int targetIndex){
        // Copies the chosen row into a ZxStockInfo and stores it as JSON under "hyinfo". A
        // stockType of 0 becomes "C"; any other value becomes "P".
        StockInfo mLoadInfo = new StockInfo();
        mLoadInfo = searchResultsMenuInfo.get(index);
        ZxStockInfo hyinfo = new ZxStockInfo();
        hyinfo.name = mLoadInfo.zqmc;
        hyinfo.market = mLoadInfo.market;
        hyinfo.zqdm = mLoadInfo.zqdm;
        hyinfo.hytype = (mLoadInfo.stockType == 0 ? "C" : "P");
        hyinfo.priceTimes = mLoadInfo.priceTimes;
        hyinfo.zqlb = mLoadInfo.zqlb;
        SPUtils.getInstance(this).putString("hyinfo", new Gson().toJson(hyinfo));

        Intent intent = null;
        // With trend-kline enabled, targetIndex 4 opens OrderActivity and any other value opens
        // QLTrendKlineActivity. Otherwise SubMainActivity opens with sub_index set. The callers in
        // this class always pass 2.
        if (QlMobileApp.getInstance().mConfigInfo.isShowTrendKline()) {
            if (targetIndex != 4) {
                intent = new Intent(context, QLTrendKlineActivity.class);
            } else {
                intent = HqUtil.getIntent(new Intent(context, OrderActivity.class));
            }
        } else {
            intent = new Intent(this, SubMainActivity.class);
            intent.putExtra("sub_index", targetIndex);
        }
        startActivity(intent);
    }

    // 菜单item点击事件
    private class MyClickListener implements View.OnClickListener {
        /**
         * Row position and self-select state, fixed when the row is built.
         */
        private int position;
        private boolean inSelfSelect;

        private MyClickListener(int pos, boolean isIn) {
            this.position = pos;
            this.inSelfSelect = isIn;
        }

        @Override
        public void onClick(View v) {//单击监听器
            // Code and name taps behave the same: the stock is saved to history, the next screen
            // opens, then the current non-main activity and this screen are finished.
            int id = v.getId();
            if (id == R.id.code) {
                saveToHistory(searchResultsMenuInfo.get(position));
                openStockDetail(position, 2);
                finishNonMainActivities();
                finish();
            } else if (id == R.id.name) {
                saveToHistory(searchResultsMenuInfo.get(position));
                openStockDetail(position, 2);
                finishNonMainActivities();
                finish();
            } else if (id == R.id.btn_operator) {
                // The operator button only toggles self-select and redraws the rows; the screen
                // stays open.
                toggleSelfSelect(inSelfSelect, searchResultsMenuInfo.get(position));
            }
        }

    }

    /**
     * 结束当前非主界面的activity
     */
    private void finishNonMainActivities() {
        // Finishes whatever ActivityManagerUtil reports as the current activity, unless it is the
        // main screen or null.
        Activity currentAct = ActivityManagerUtil.getInstance().getCurrentActivity();
        if (currentAct != null && !(currentAct instanceof QLMainActivity)) {
            currentAct.finish();
        }
    }

    //设为自选
    public void toggleSelfSelect(boolean inSelfSelect, StockInfo mLoadInfo) {
        L.d(TAG12, "\u662f\u5426\u5df2\u52a0\u5165\u81ea\u9009:" + inSelfSelect);
        if (mLoadInfo == null) {
            return;
        }
        // Removes the first entry matching both code and market. If none matches, the list is
        // unchanged.
        if (inSelfSelect) {//判断设为删除自选
            boolean delete = false;
            for (ZxStockInfo hyInfo : app.mZxStockInfos) {
                if (TextUtils.equals(hyInfo.zqdm, mLoadInfo.zqdm) && hyInfo.market == mLoadInfo.market) {
                    delete = true;
                    break;
                }
            }
            if (delete) {
                ZxStockInfo delInfo = null;
                for (ZxStockInfo hyInfo : app.mZxStockInfos) {
                    if (TextUtils.equals(hyInfo.zqdm, mLoadInfo.zqdm) && hyInfo.market == mLoadInfo.market) {
                        delInfo = hyInfo;
                        break;
                    }
                }
                if (delInfo != null) {
                    app.mZxStockInfos.remove(delInfo);
                }
            }
        } else {//判断是否设为自选
            boolean exists = false;
            for (ZxStockInfo hyInfo : app.mZxStockInfos) {
                if (TextUtils.equals(hyInfo.zqdm, mLoadInfo.zqdm) && hyInfo.market == mLoadInfo.market) {
                    exists = true;
                    break;
                }
            }
            // Adds the stock only if no entry has the same code and market. The new entry carries
            // only code, market and name.
            if (!exists) {
                ZxStockInfo hyInfo = new ZxStockInfo();
                hyInfo.zqdm = mLoadInfo.zqdm;
                hyInfo.market = mLoadInfo.market;
                hyInfo.name = mLoadInfo.zqmc;
                app.mZxStockInfos.add(hyInfo);

            }
        }
        // A visible clear-history button means history mode, so the rows are reloaded from
        // history. Otherwise the current search results stay.
        if (clearHistoryView.isShown()) {
            searchResultsMenuInfo = loadHistory().mStockInfos;
            KcbCybUtil.setKcbCybStockListUWV(searchResultsMenuInfo);
        }
        // Rebuilds the rows so each row's icon and captured state match the new self-select list.
        refreshSearchList();
        // Saves the whole self-select list as JSON under "zx_data".
        mobileApp.spUtils.putString("zx_data", new Gson().toJson(mobileApp.mZxStockInfos));//保存数据
    }

    /**
     * 保存到搜索历史
     */
    private void saveToHistory(StockInfo searchedContentInfo) {

        // A stock already in the history, matched by code and market, returns early and is not
        // moved to the front.
        StockListData temp = loadHistory();
        List<StockInfo> historyStocks = temp.mStockInfos;
        for (int index = 0; index < historyStocks.size(); index++) {
            if (historyStocks.get(index).zqdm.equals(searchedContentInfo.zqdm) && historyStocks.get(index).market == searchedContentInfo.market) {
                return;
            }
        }

        // Copies the old list, then rebuilds it with the new stock first. For example, [B, C] plus
        // A gives [A, B, C].
        List<StockInfo> oldHistoryStocks = new ArrayList<>(historyStocks);
        historyStocks.clear();
        historyStocks.add(searchedContentInfo);
        if (!oldHistoryStocks.isEmpty()) {
            historyStocks.addAll(oldHistoryStocks);
        }
        int historyStocksSize = historyStocks.size();
        // Keeps at most 20 entries by removing from the end. For example, with 23 entries the loop
        // removes indexes 22, 21 and 20.
        if (historyStocksSize > 20) {
            for (int index = historyStocksSize; index > 20; index--) {
                historyStocks.remove(index - 1);
            }
        }
        temp.mStockInfos = historyStocks;
        SPUtils.getInstance(this).putString("add_history", new Gson().toJson(temp));
    }

    /**
     * Holds one row's views only while that row is wired up; it is not stored on the view.
     */
    private class ViewHoder {
        TextView codeView;
        TextView nameView;
        ImageButton operatorButton;//操作
    }
}
