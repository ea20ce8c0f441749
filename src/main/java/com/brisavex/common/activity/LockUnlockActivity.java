/*
 * Lets a trading user lock or unlock stock holdings. It lists the lockable positions returned by
 * the trade server, or the locked ones when none are lockable, then fetches quote names for them,
 * asks for the available quantity of the selected row and sends a lock or unlock order, with an
 * optional confirmation first. Column keys and header labels come from the "opt_锁定" and "opt_锁定2"
 * sections of the trade config. Every reply arrives in handleMessage2 through mainHandler, which
 * each request installs on the quote or trade connection before sending. The usual path is: list
 * request, fill list, quote names, auto-select the first row, quantity query, detail fields,
 * order. selectedLock, lockMode and lockList are the state these steps share.
 */
package com.brisavex.common.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.CoveredEnableLock;
import com.sellalia.common.bean.CoveredEntrust;
import com.sellalia.common.bean.QueryTransferNumBean;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.IMDBF;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.options.R;
import com.sellalia.stockmarket.SM_Define;
import com.sellalia.utils.L;
import com.sellalia.utils.NumberUtil;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 锁定解锁
 */
public class LockUnlockActivity extends BaseActivity implements
        RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private static final String TAG2 = LockUnlockActivity.class.getSimpleName();

    private RadioGroup tabGroup;
    private TextView titleText;
    private Button submitButton;
    private ListView listView;
    private ImageView refreshIcon;

    private EditText codeEdit, amountEdit;
    private TextView nameText, availableText;
    private TextView availableLabel, lockAmountLabel; // 可锁(可解)数量 / 锁定(解锁)数量 的标签
    /**
     * The four column header labels of the list, filled in this order from fieldLabels by
     * loadLockConfig; their count fixes how many labels the config must yield.
     */
    private List<TextView> fieldViews = new ArrayList<>();

    /**
     * Latest names from the quote reply (arg1 36). showSelectedDetail does nothing while this is
     * empty, so the detail panel fills only after names have arrived.
     */
    private List<StockInfo> stockInfos;
    private QuickAdapter<CoveredEnableLock> lockAdapter;
    /**
     * Backing list of the adapter, rebuilt from scratch by each lock or unlock list reply; also
     * the lookup set for hasStockCode and for the code-search reply.
     */
    private final List<CoveredEnableLock> lockList = new ArrayList<>();

    /**
     * True while the first tab is checked. It picks the labels, which quantity field (canlockNum
     * or lockedNum) is read and written, and the operation code sent: 43 for lock, 44 for unlock.
     */
    private boolean lockMode = true; // 是否锁定 默认页
    /**
     * Lets applyStockNames auto-select the first row only once for this screen; later quote
     * replies keep the current selection.
     */
    private boolean firstSelect = true;

    /**
     * 当前选中的对象
     */
    private CoveredEnableLock selectedLock = null;

    /**
     * 为 false 时，代码由程序设置，跳过一次行情查询
     */
    private boolean suppressWatcher = false;

    /**
     * Function id and parameter last read from a func1 config entry; requestLockFunc and
     * requestUnlockFunc both overwrite these same two fields.
     */
    private int lockFuncId;
    private int lockFuncParam;

    /**
     * Field keys per column, one per cN config line, for lock rows and for unlock rows.
     * responseFieldKeys is a copy of whichever set the last list reply used, and the adapter reads
     * its first four entries by position.
     */
    private final List<Integer> lockFieldKeys = new ArrayList<>();
    private final List<Integer> unlockFieldKeys = new ArrayList<>();
    private final List<String> fieldLabels = new ArrayList<>();
    private final List<Integer> responseFieldKeys = new ArrayList<>();

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_lockunlock);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initTitleBar() {
        tabGroup = findViewById(R.id.rg_tab);

        titleText = findViewById(R.id.tv_title);
        submitButton = findViewById(R.id.btn_perform);

        listView = findViewById(R.id.listview);
        refreshIcon = findViewById(R.id.iv_refresh);

        codeEdit = findViewById(R.id.et_zqdm);
        nameText = findViewById(R.id.et_zqmc);
        availableText = findViewById(R.id.et_kssl);
        amountEdit = findViewById(R.id.et_sdsl);

        availableLabel = findViewById(R.id.tv_kssl);
        lockAmountLabel = findViewById(R.id.tv_sdsl);

        // The order of these adds is the order in which config labels are assigned to the header
        // views.
        fieldViews.add((TextView) findViewById(R.id.tv_filed1));
        fieldViews.add((TextView) findViewById(R.id.tv_filed2));
        fieldViews.add((TextView) findViewById(R.id.tv_filed3));
        fieldViews.add((TextView) findViewById(R.id.tv_filed4));
    }

    @Override
    protected void loadRequestData() {
        // Listeners are attached here, so the tab check in initListeners reaches onCheckedChanged
        // only if this hook has already run.
        tabGroup.setOnCheckedChangeListener(this);

        submitButton.setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        refreshIcon.setOnClickListener(this);
        findViewById(R.id.ll_hand_del).setOnClickListener(this);
        findViewById(R.id.ll_hand_add).setOnClickListener(this);

        codeEdit.addTextChangedListener(codeWatcher);

    }

    @Override
    protected void initListeners() {
        titleText.setText("锁定解锁");
        refreshIcon.setVisibility(View.VISIBLE);

        // The config is read first, so the key lists exist before the default tab check sends the
        // list request.
        loadLockConfig();

        // 默认选择 锁定 模式
        View defaultChild = tabGroup.getChildAt(0);
        // Checking the first radio button sets lock mode and starts the first data load through
        // onCheckedChanged.
        if (defaultChild instanceof RadioButton) {
            ((RadioButton) defaultChild).setChecked(true);
        }

        // Creates the list adapter over lockList and hooks row clicks. stockInfos starts empty, so
        // showSelectedDetail waits for the first quote reply.
        initScreenSize();
        stockInfos = new ArrayList<>();
    }

    private void initScreenSize() {
        lockAdapter = new QuickAdapter<CoveredEnableLock>(LockUnlockActivity.this,
                R.layout.ql_item_listview_lockunlock, lockList) {
            @Override
            protected void convert(BaseAdapterHelper helper, CoveredEnableLock item) {
                List<TextView> textViews = new ArrayList<>();
                TextView tempTv;

                tempTv = (TextView) helper.getView(R.id.tv_name);
                textViews.add(tempTv);

                tempTv = (TextView) helper.getView(R.id.tv_zqdm);
                textViews.add(tempTv);

                tempTv = (TextView) helper.getView(R.id.tv_locked);
                textViews.add(tempTv);

                tempTv = (TextView) helper.getView(R.id.tv_lock);
                textViews.add(tempTv);

                // Column i shows the value stored under responseFieldKeys.get(i) in the row's
                // reponseValues, with any fraction dropped, so "1200.00" shows as "1200"; this
                // needs at least four keys, each present in the row.
                for (int i = 0; i < textViews.size(); i++) {
                    tempTv = textViews.get(i);
                    Integer filedKey = responseFieldKeys.get(i);
                    String s = item.reponseValues.get(filedKey);
                    if (s.contains(".")) {
                        s = s.substring(0, s.indexOf("."));
                    }
                    tempTv.setText(s);
                }

                // 市场为1 为上海，否则为深圳
                helper.setText(R.id.tv_market, item.market == 1 ? "上海" : "深圳");

            }
        };
        listView.setAdapter(lockAdapter);
        listView.setOnItemClickListener(itemClickListener);

    }

    /**
     * 读取锁定解锁配置
     */
    private void loadLockConfig() {
        iniFile = app.getTradeCfg();
        // All four lists are cleared so that reading the config again does not append duplicates.
        lockFieldKeys.clear();
        fieldLabels.clear();
        unlockFieldKeys.clear();
        responseFieldKeys.clear();

        StringBuilder labelBuilder = new StringBuilder();

        // 读取锁定的配置
        int lockCfgCount = iniFile.ReadInt("opt_锁定", "cn", 0);
        // Each cN line is comma-separated: item 1 is the column label, and item 3 is a
        // colon-separated pair whose item 1 is the field key used to read reply columns.
        for (int i = 0; i < lockCfgCount; i++) {
            String cfgLineKey = "c" + (i + 1);
            String cfgLineStr = iniFile.ReadString("opt_锁定", cfgLineKey, "");
            String label = STD.getValue(cfgLineStr, 1, ',');
            String filedKeyStr = STD.getValue(cfgLineStr, 3, ',');
            int filedKey = STD.getValueInt(filedKeyStr, 1, ':');
            L.i(TAG2, "245->label:" + label + ",filedKey:" + filedKey);
            lockFieldKeys.add(filedKey);
            labelBuilder.append(label);
            // Only the first two labels are merged. The first label gets a "/" and is joined to
            // the second; the rest stand alone. Labels A, B, C, D, E give "A/B", "C", "D", "E", so
            // n lines give n-1 labels.
            if (i == 0) {
                labelBuilder.append("/");
            } else {
                fieldLabels.add(labelBuilder.toString());
                labelBuilder.delete(0, labelBuilder.length());
            }
        }

        // 读取解锁 的配置
        int unlockCfgCount = iniFile.ReadInt("opt_锁定2", "cn", 0);
        // Unlock lines use the same format, but only their field keys are kept; header labels
        // always come from the lock section.
        for (int i = 0; i < unlockCfgCount; i++) {
            String cfgLineKey = "c" + (i + 1);
            String cfgLineStr = iniFile.ReadString("opt_锁定2", cfgLineKey, "");
            String label = STD.getValue(cfgLineStr, 1, ',');
            String filedKeyStr = STD.getValue(cfgLineStr, 3, ',');
            int filedKey = STD.getValueInt(filedKeyStr, 1, ':');
            unlockFieldKeys.add(filedKey);
        }

        // 锁定 文字标签
        for (int i = 0; i < fieldViews.size(); i++) {
            // There must be at least as many labels as header views (four), so the lock section
            // needs five or more cN lines.
            fieldViews.get(i).setText(fieldLabels.get(i));
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        hideSoftInput();
        lockMode = id == R.id.rbtn_1 ? true : false;
        availableLabel.setText(lockMode ? "可锁数量" : "可解数量");
        lockAmountLabel.setText(lockMode ? "锁定数量" : "解锁数量");
        submitButton.setText(lockMode ? "锁定" : "解锁");
        // 刷新数据
        queryTransferNum();
        // Both tabs reload through requestLockFunc; the unlock list is requested only when the
        // lock reply is empty or returns as 102. queryTransferNum refreshes the selected row's
        // quantity for the new mode and does nothing with no selection.
        requestLockFunc();
    }

    @Override
    public void onClick(View view) {
        // Checks run in order and stop at the first failure: code entered; code present in
        // lockList (skipped for CTP brokers); quantity entered; quantity not 0; and, for non-CTP
        // brokers, quantity not above the selected row's available amount.
        if (view.getId() == R.id.btn_perform) {
            String amountStr = amountEdit.getText().toString().trim();
            String codeStr = codeEdit.getText().toString().trim();
            if (TextUtils.isEmpty(codeStr)) {
                showShortToast("请输入证券代码");
                return;
            }

            if (BrokersInfo.BrokersUtil.isCTPBrokers() || hasStockCode(codeStr)) {

            } else {
                String tips = lockMode ? "无可用可锁数量" : "无可用可解数量";
                showShortToast(tips);
                return;
            }

            if (TextUtils.isEmpty(amountStr)) {
                String tips = lockMode ? "请输入锁定数量" : "请输入解锁数量";
                showShortToast(tips);
                return;
            }

            long amount = NumberUtil.parseLong(amountStr);
            if (amount == 0) {
                String tips = lockMode ? "锁定数量不能为0" : "解锁数量不能为0";
                showShortToast(tips);
                return;
            }

            long avaiable = 0;
            if (!BrokersInfo.BrokersUtil.isCTPBrokers()) {
                // The available amount is the last quantity reply (arg1 215) stored on
                // selectedLock. With canlockNum "3000", an entry of 5000 is refused in lock mode.
                avaiable = NumberUtil.parseLong(lockMode ? selectedLock.canlockNum : selectedLock.lockedNum);
                if (amount > avaiable) {
                    String tips = lockMode ? "锁定数量不能大于可锁数量" : "解锁数量不能大于可解数量";
                    showShortToast(tips);
                    return;
                }
            }

            // Only the checked amount is passed on; code, market and account come from
            // selectedLock, not from the code field.
            showOrderConfirm(lockMode, String.valueOf(amount));

        } else if (view.getId() == R.id.tv_back) {
            // 返回键
            finish();
        } else if (view.getId() == R.id.iv_refresh) {
            // Refresh is ignored until the trade login flag is set. The spinning icon stops when a
            // list reply, or a 102 message for request 245, arrives.
            if (!app.isTradeLogin) {
                return;
            }

            Animation loadAnimation = AnimationUtils
                    .loadAnimation(this, R.anim.refresh);
            loadAnimation.setInterpolator(new LinearInterpolator());
            refreshIcon.startAnimation(loadAnimation);
            // 刷新数据
            queryTransferNum();
            requestLockFunc();
        } else if (view.getId() == R.id.ll_hand_add) {

            String s = amountEdit.getText().toString().trim();
            if (TextUtils.isEmpty(s)) {
                s = "0";
            }

            long amount = NumberUtil.parseLong(s);

            long availCount = 0;
            if (selectedLock != null) {
                availCount = NumberUtil.parseLong(lockMode ? selectedLock.canlockNum : selectedLock.lockedNum);
            }

            // Adds 10000 to the current amount (empty counts as 0). For non-CTP brokers the result
            // is capped at the available amount: 5000 with 12000 available becomes 12000, and with
            // no selection the cap is 0.
            amount += 10000L;
            // CTP 不判断可锁解锁数量
            if (BrokersInfo.BrokersUtil.isCTPBrokers() || amount < availCount) {

            } else {
                amount = availCount;
            }

            amountEdit.setText(String.valueOf(amount));
            int len = amountEdit.getText().toString().trim().length();
            // The cursor is moved to the end after setting the text, so further typing appends.
            amountEdit.setSelection(len);

        } else if (view.getId() == R.id.ll_hand_del) {
            String s = amountEdit.getText().toString().trim();
            if (TextUtils.isEmpty(s)) {
                s = "0";
            }

            long amount = NumberUtil.parseLong(s);
            // Subtracts 10000 and floors at 0: 15000 becomes 5000, and 3000 becomes 0.
            amount -= 10000;
            if (amount <= 0) {
                amount = 0;
            }
            amountEdit.setText(String.valueOf(amount));
            int len = amountEdit.getText().toString().trim().length();
            amountEdit.setSelection(len);

        }
    }

    @Override
    public void handleMultiEvent(MultiEvent multiEvent) {
        super.handleMultiEvent(multiEvent);
        // Event type 8 triggers the same reload as the refresh button.
        if (multiEvent.getType() == 8) {
            // 刷新数据
            queryTransferNum();
            requestLockFunc();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes this screen's handler from both connections and unregisters from the event bus.
        // Each request method sets mainHandler again before sending, so replies resume with the
        // next request.
        app.mHqNet.setHandler(null);
        app.mTradeqqNet.setHandler((Handler) null);
        unregisterEventBus();
    }

    private OrderConfirmDialog.OrderConfirmListerner orderConfirmListerner = new OrderConfirmDialog.OrderConfirmListerner() {
        @Override
        public void onConfirm() {
        }
    };

    /**
     * 点击事件
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Selecting a row only stores it and asks for its quantity; the detail panel is filled
            // when the arg1 215 reply arrives.
            selectedLock = lockList.get(position);
            queryTransferNum();
        }

    };

    /**
     * 请求行情
     */
    private void requestQuotes(List<StockInfo> stList) {
        // 请求行情
        List<Integer> possibleFieldList = new ArrayList<>();
        // Field ids 9, 10 and 30 are requested for every code. The reply comes back as arg1 36 and
        // is used for names.
        possibleFieldList.add(9);
        possibleFieldList.add(10);
        possibleFieldList.add(30);
        if (null != app && null != app.mHqNet) {
            app.mHqNet.setHandler(mainHandler);
            HqNetProcess.requestStockQuotes(app.mHqNet, stList, possibleFieldList, 0);
        }
    }

    /**
     * Rebuilds lockList from an unlock reply and switches the adapter's columns to the unlock
     * keys. The adapter is not refreshed here; the rows appear when the quote reply reaches
     * applyStockNames, which calls replaceAll.
     */
    private void fillUnlockList(IMDBF data) {
        lockList.clear();
        responseFieldKeys.clear();
        responseFieldKeys.addAll(unlockFieldKeys);
        int count = data.getRecordCount();
        List<StockInfo> stList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            data.moveToRow(i);
            CoveredEnableLock item = new CoveredEnableLock();

            // Name, code and market sit in different columns for the two reply classes; any other
            // IMDBF type leaves them unset.
            if (data instanceof MDBFNew) {
                item.zqmc = data.getString(184);
                item.zqdm = data.getString(183);
                item.market = data.getInt(22);
            } else if (data instanceof MDBF) {
                item.zqmc = data.getString(21);
                item.zqdm = data.getString(20);
                item.market = data.getInt(7);
            }

            for (Integer key : unlockFieldKeys) {
                // Each configured key is both the reply column that is read and the map key the
                // trimmed value is stored under, so the adapter finds values by that same key.
                item.reponseValues.put(key, data.getString(key).trim());
            }

            // 股东账号
            String gdzh = data.getString(5);
            // Column 5 is kept as the shareholder account. When it is empty, the quantity query
            // and the order fall back to the account for the row's market.
            item.gdzh = gdzh;


            lockList.add(item);

            // One StockInfo per row is collected so that a single quote request fetches all names.
            StockInfo stockInfo = new StockInfo();
            stockInfo.zqdm = item.zqdm;
            stockInfo.market = (byte) item.market;
            stList.add(stockInfo);
        }

        // 加载名称
        requestQuotes(stList);
    }

    /**
     * Same as fillUnlockList but with the lock keys. It also refreshes the adapter after each
     * added row, so rows show before their names arrive.
     */
    private void fillLockList(IMDBF data) {
        lockList.clear();
        responseFieldKeys.clear();
        responseFieldKeys.addAll(lockFieldKeys);
        int count = data.getRecordCount();
        List<StockInfo> stList = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            data.moveToRow(i);
            CoveredEnableLock item = new CoveredEnableLock();
            if (data instanceof MDBFNew) {
                item.zqmc = data.getString(184);
                item.zqdm = data.getString(183);
                item.market = data.getInt(22);
            } else if (data instanceof MDBF) {
                item.zqmc = data.getString(21);
                item.zqdm = data.getString(20);
                item.market = data.getInt(7);
            }

            for (Integer key : lockFieldKeys) {
                item.reponseValues.put(key, data.getString(key).trim());
            }

            // 股东账号
            String gdzh = data.getString(5);
            item.gdzh = gdzh;

            lockList.add(item);
            lockAdapter.replaceAll(lockList);

            StockInfo stockInfo = new StockInfo();
            stockInfo.zqdm = item.zqdm;
            stockInfo.market = (byte) item.market;
            stList.add(stockInfo);

        }
        // 加载名称
        requestQuotes(stList);
    }

    /**
     * 根据股票代码查找 对应股票名称
     */
    private StockInfo findStockInfo(String stockCode, List<StockInfo> stockInfos) {
        // Linear search for the first entry whose code equals stockCode, or null if there is none;
        // only the code is compared, not the market.
        for (StockInfo stockInfo : stockInfos) {
            if (TextUtils.equals(stockInfo.zqdm, stockCode)) {
                return stockInfo;
            }
        }
        return null;
    }

    @Override
    public void handleMessage2(Message msg) {
        L.i(TAG2, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            // 交易网络数据返回
            case 100:
                // Lock list reply, recognized by either of two (arg2, arg1) pairs.
                if ((msg.arg2 == 146 && msg.arg1 == 245) || (msg.arg2 == 16 && msg.arg1 == 57)) {
                    // 获取锁定数据
                    IMDBF data = null;
                    // Only MDBF and MDBFNew payloads are handled; anything else ends handling of
                    // this message.
                    if (msg.obj instanceof MDBF) {
                        data = (MDBF) msg.obj;
                    } else if (msg.obj instanceof MDBFNew) {
                        data = (MDBFNew) msg.obj;
                    }

                    if (data == null) {
                        return;
                    }
                    int count = data.getRecordCount();

                    // A non-empty lock list is shown. An empty one leads to the unlock list
                    // request, so the screen shows locked positions when nothing is lockable.
                    if (count != 0) {
                        fillLockList(data);
                        refreshIcon.clearAnimation();
                    } else {
                        requestUnlockFunc();
                    }
                } else if (msg.arg1 == 215) {
                    // Quantity reply: column 22 holds the amount. Empty becomes "0" and any
                    // fraction is dropped ("800.00" gives "800"). The value is stored on the
                    // selected row in the field for the current mode.
                    if (msg.obj instanceof MDBF) {
                        IMDBF data = (MDBF) msg.obj;
                        String transferNum = data.getString(22);
                        transferNum = TextUtils.isEmpty(transferNum) ? "0" : transferNum;
                        if (transferNum.contains(".")) {
                            transferNum = transferNum.substring(0, transferNum.indexOf("."));
                        }
                        if (selectedLock != null) {
                            if (lockMode) {
                                selectedLock.canlockNum = transferNum;
                            } else {
                                selectedLock.lockedNum = transferNum;
                                // For CTP brokers in unlock mode, the server amount is replaced by
                                // the row's list value under key 23, or by "0" when that value is
                                // missing or empty.
                                if (BrokersInfo.BrokersUtil.isCTPBrokers()) {
                                    String fieldKey = selectedLock.reponseValues.get(23);
                                    fieldKey = TextUtils.isEmpty(fieldKey) ? "0" : fieldKey;
                                    selectedLock.lockedNum = fieldKey;
                                }
                            }
                        }
                        // Called even without a selection; showSelectedDetail returns early in
                        // that case.
                        showSelectedDetail();
                    }
                } else if ((msg.arg1 == 228 && msg.arg2 == 146) || (msg.arg1 == 17 && msg.arg2 == 16)) {
                    // 获取解锁信息
                    IMDBF data = null;
                    if (msg.obj instanceof MDBF) {
                        data = (MDBF) msg.obj;
                    } else if (msg.obj instanceof MDBFNew) {
                        data = (MDBFNew) msg.obj;
                    }

                    if (data == null) {
                        return;
                    }
                    // Unlock replies are shown whatever their record count, unlike lock replies.
                    fillUnlockList(data);
                    refreshIcon.clearAnimation();
                } else if (msg.arg1 == 216) {
                    // 委托成功
                    if (msg.obj instanceof MDBF) {
                        // Order accepted: column 24 is shown as the order number. Quantity and
                        // list are reloaded one second later on mainHandler.
                        IMDBF data = (MDBF) msg.obj;
                        String orderNum = data.getString(24);// 委托编号
                        Toast.makeText(context, "委托成功！委托编号：" + orderNum, Toast.LENGTH_LONG).show();
                        // 刷新数据
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                queryTransferNum();
                                requestLockFunc();
                            }
                        }, 1000);

                    }

                } else if (msg.arg1 == 36) {
                    // 行情返回的股票名称
                    stockInfos.clear();
                    // The payload is cast to a List<StockInfo>; the names are copied into
                    // stockInfos and applied to the rows.
                    stockInfos.addAll((List<StockInfo>) msg.obj);

                    applyStockNames(stockInfos);
                } else if (msg.arg1 == 11) {
                    // 按代码查询的结果
                    if (msg.obj instanceof StockListData) {
                        // Reply to a 6-character code typed by the user; only the first match is
                        // used.
                        StockListData data = (StockListData) msg.obj;
                        List<StockInfo> stockInfos = data.mStockInfos;
                        if (stockInfos != null && stockInfos.size() > 0) {
                            StockInfo stockInfo = stockInfos.get(0);
                            boolean hasFind = false;
                            // A code already in the list selects that row and queries its
                            // quantity.
                            for (CoveredEnableLock enableLock : lockList) {
                                if (TextUtils.equals(stockInfo.zqdm, enableLock.zqdm)) {
                                    selectedLock = enableLock;
                                    hasFind = true;
                                    queryTransferNum();
                                    break;
                                }
                            }

                            // 未找到
                            if (!hasFind) {
                                // Code not in the list: CTP brokers get a new row built from the
                                // search result, so an order can still be placed; other brokers
                                // lose the selection, and submit is then refused by the
                                // hasStockCode check.
                                if (BrokersInfo.BrokersUtil.isCTPBrokers()) {
                                    selectedLock = new CoveredEnableLock();
                                    selectedLock.zqdm = stockInfo.zqdm;
                                    selectedLock.zqmc = stockInfo.zqmc;
                                    selectedLock.market = stockInfo.market;
                                } else {
                                    selectedLock = null;
                                }
                                nameText.setText(stockInfo.zqmc);
                                availableText.setText("0");
                                amountEdit.setText("0");
                            }

                        }
                    }
                }
                break;
            case 102:
                // A 102 message for request 245 stops the refresh animation and requests the
                // unlock list instead.
                if (msg.arg1 == 245) {
                    refreshIcon.clearAnimation();
                    requestUnlockFunc();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 展示选中的详情
     */
    private void showSelectedDetail() {
        // A selection and at least one quote name are both required; otherwise the panel is left
        // unchanged.
        if (selectedLock == null) {
            return;
        }

        if (stockInfos.isEmpty()) {
            return;
        }

        // Setting the flag to false makes codeWatcher skip the search for this programmatic
        // setText and then re-arm, so the selected code is not looked up again.
        suppressWatcher = false;
        codeEdit.setText(selectedLock.zqdm);
        if (!TextUtils.isEmpty(selectedLock.zqdm)) {
            codeEdit.setSelection(selectedLock.zqdm.length());
        }

        // The name is taken from the quote reply by exact code match; if nothing matches, the name
        // field keeps its previous text.
        for (int i = 0; i < stockInfos.size(); i++) {
            StockInfo stockInfo = stockInfos.get(i);

            if (stockInfo.zqdm.equals(selectedLock.zqdm)) {
                nameText.setText(stockInfo.zqmc);
                break;
            }
        }

        // Shows canlockNum in lock mode and lockedNum in unlock mode, as set by the last quantity
        // reply.
        availableText.setText("" + (lockMode ? selectedLock.canlockNum : selectedLock.lockedNum));
        // 默认委托数量 0
        amountEdit.setText("0");
        // 光标移动到末尾
        amountEdit.setSelection(amountEdit.getText().toString().trim().length());

        // Focus moves to the amount field so the user can type the quantity right away.
        amountEdit.setFocusable(true);
        amountEdit.setFocusableInTouchMode(true);
        amountEdit.requestFocus();
    }

    /**
     * 查询可用锁定/解锁数量
     */
    private void queryTransferNum() {
        // Does nothing without a selection. The reply is message 100 with arg1 215.
        if (selectedLock == null) {
            return;
        }

        QueryTransferNumBean queryTransferNumBean = new QueryTransferNumBean();
        queryTransferNumBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        queryTransferNumBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        queryTransferNumBean.market = selectedLock.market;
        // Uses the row's shareholder account when there is one, otherwise the account registered
        // for its market.
        queryTransferNumBean.gdzh = TextUtils.isEmpty(selectedLock.gdzh) ? app.qqAccountInfo
                .getAccount(selectedLock.market) : selectedLock.gdzh;
        queryTransferNumBean.zqdm = selectedLock.zqdm;
        // 43 asks for the lockable quantity and 44 for the unlockable one, the same codes
        // submitEntrust sends.
        queryTransferNumBean.mmlb = lockMode ? 43 : 44;

        if (null != app && null != app.mTradeqqNet) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.queryTransferNum(queryTransferNumBean);
        }
    }

    /**
     * Reads "id,param" from func1 of the unlock section; for example "146,228" gives id 146 and
     * param 228. Id 146 goes through sendEmpty, and any other id through sendEmptyNew.
     */
    private void requestUnlockFunc() {
        app.mTradeqqNet.setHandler(mainHandler);
        String funcStr = iniFile.ReadString("opt_锁定2", "func1", "");
        lockFuncId = STD.getValueInt(funcStr, 1, ',');
        lockFuncParam = STD.getValueInt(funcStr, 2, ',');
        if (lockFuncId != 146) {
            TradeNetProcess.sendEmptyNew(app.mTradeqqNet, lockFuncId, lockFuncParam);
        } else {
            TradeNetProcess.sendEmpty(app.mTradeqqNet, lockFuncId, lockFuncParam);
        }
    }

    /**
     * 请求锁定数据
     */
    private void requestLockFunc() {
        // Same as requestUnlockFunc but reads the lock section; handleMessage2 treats the reply as
        // a lock list.
        app.mTradeqqNet.setHandler(mainHandler);
        String funcStr = iniFile.ReadString("opt_锁定", "func1", "");
        lockFuncId = STD.getValueInt(funcStr, 1, ',');
        lockFuncParam = STD.getValueInt(funcStr, 2, ',');
        if (lockFuncId != 146) {
            TradeNetProcess.sendEmptyNew(app.mTradeqqNet, lockFuncId, lockFuncParam);
        } else {
            TradeNetProcess.sendEmpty(app.mTradeqqNet, lockFuncId, lockFuncParam);
        }
    }

    private TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            L.d(TAG2, "onTextChanged s--->" + s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

            // The search runs only when the flag is true, which means user edits;
            // showSelectedDetail clears it before its own setText. Because the flag starts false,
            // the very first change to codeEdit is also skipped.
            if (suppressWatcher) {
                // A 6-character code starts a search by code (reply arg1 11); any other length
                // clears the name, the available amount and the quantity.
                if (s.toString().length() == 6) {
                    if (null != app && null != app.mHqNet) {
                        app.mHqNet.setHandler(mainHandler);
                        HqNetProcess.searchStock(app.mHqNet, s.toString(), SM_Define.QUERY_BY_CODE);
                    }
                } else {
                    nameText.setText("");
                    availableText.setText("0");
                    // 默认委托数量 0
                    amountEdit.setText("0");
                }
            }
            // The flag is re-armed after every change, so the next edit is searched.
            suppressWatcher = true;

        }
    };

    /**
     * 判读是否有代码
     */
    private boolean hasStockCode(String code) {
        // True only when the current lockList holds an exact code match; empty or null input gives
        // false.
        if (TextUtils.isEmpty(code)) {
            return false;
        }
        boolean hasFind = false;
        for (CoveredEnableLock enableLock : lockList) {
            if (TextUtils.equals(enableLock.zqdm, code)) {
                hasFind = true;
                return hasFind;
            }
        }

        return hasFind;
    }

    /**
     * 用行情返回的名称更新列表
     */
    private void applyStockNames(List<StockInfo> stockInfos) {
        // A reply with no entries leaves the rows and the selection untouched.
        if (stockInfos == null || stockInfos.isEmpty()) {
            return;
        }

        int i = 0;
        for (CoveredEnableLock lock : lockList) {
            try {
                StockInfo stockInfo = findStockInfo(lock.zqdm, stockInfos);
                if (stockInfo != null) {
                    lock.zqmc = stockInfo.zqmc;
                    // Key 21 also gets the name, so a column configured with key 21 shows the
                    // quote name.
                    lock.reponseValues.put(21, stockInfo.zqmc);
                }

                // 默认选中第一条数据
                if (i == 0 && firstSelect) {
                    selectedLock = lock;
                    firstSelect = false;
                    queryTransferNum();
                }

            } catch (Exception e) {
                // A failing row is logged and skipped; the counter still advances, so later rows
                // are never treated as the first.
                L.e(e.getMessage());
            }
            i++;
        }

        // A single adapter refresh after all names are applied.
        lockAdapter.replaceAll(lockList);
    }

    /**
     * 展示委托确认框
     */
    private void showOrderConfirm(boolean lockMode, final String amount) {
        // The lockMode parameter only picks the dialog texts; submitEntrust reads the field
        // lockMode for the operation code.
        ArrayList<String> list = new ArrayList<>();
        Bundle bundle = new Bundle();
        String name, type;
        if (lockMode) {
            name = "锁定";
            type = "操作类别:锁定";
        } else {
            name = "解锁";
            type = "操作类别:解锁";
        }

        // Without a selection, nothing is shown or sent.
        if (selectedLock == null) {
            return;
        }

        bundle.putString("order_name", name);
        list.add("资金账号：" + app.qqAccountInfo.mBasicInfo.ZJZH);
        list.add("股东账号：" + (TextUtils.isEmpty(selectedLock.gdzh) ? app.qqAccountInfo
                .getAccount(selectedLock.market) : selectedLock.gdzh));
        list.add("证券代码：" + selectedLock.zqdm + " (" + selectedLock.zqmc + ")");
        list.add(type);
        list.add("委托数量：" + amount);

        bundle.putStringArrayList("order_content", list);
        OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(bundle);
        dialog.setOrderConfirmListener(new OrderConfirmDialog.OrderConfirmListerner() {
            @Override
            public void onConfirm() {
                submitEntrust(amount);

            }
        });
        // When the "is_order_confirm" preference is off (it defaults to on), the order goes out at
        // once; otherwise it is sent only from the dialog's onConfirm.
        if (app.spUtils.getBoolean("is_order_confirm", true)) {
            dialog.show(getSupportFragmentManager(), "orderConfirmDialog");
        } else {
            submitEntrust(amount);
        }
    }

    /**
     * 执行锁定/解锁
     */
    private void submitEntrust(String amount) {

        // Builds the order from the selected row and the stored account, with the quantity as
        // given; success returns as message 100 with arg1 216 and triggers the delayed reload.
        if (selectedLock == null) {
            return;
        }
        CoveredEntrust bean = new CoveredEntrust();

        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        bean.market = selectedLock.market;
        bean.gdzh = TextUtils.isEmpty(selectedLock.gdzh) ? app.qqAccountInfo
                .getAccount(selectedLock.market) : selectedLock.gdzh;
        bean.zqdm = selectedLock.zqdm;
        // 43 locks and 44 unlocks, matching the codes queryTransferNum uses.
        bean.mmlb = lockMode ? 43 : 44;
        bean.wtsl = amount;

        L.d(TAG2, "zjzh:" + bean.zjzh + " market:" + bean.market
                + " gdzh:" + bean.gdzh + " zqdm:" + bean.zqdm + " mmlb" + bean.mmlb + " wtsl:" + bean.wtsl);

        if (null != app && null != app.mTradeqqNet) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendCoveredEntrust(bean);
        }
    }
}
