/*
 * Edits the K-line chart settings and writes each change straight back to one KLineSettingInfo
 * record, stored as JSON in SPUtils under "k_setingdata". Each handler that edits the record first
 * reloads it, changes one part and saves the whole record. The PH switch is the exception: it
 * writes its own boolean key and an app-wide flag. The six moving-average rows (an EditText plus a
 * SwitchView each) are stored per chart period, so choosing a period saves it and reloads that
 * period's rows into the views. Leaving through the back button or back key can post a sticky
 * TrendKlinePageEvent for the shown period. A global layout listener guesses whether the soft
 * keyboard is open and, when it is closed, hides cursors and refills a blank or zero row.
 */
package com.sellalia.hq.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.KLineSettingInfo;
import com.sellalia.common.bean.TrendKlinePageEvent;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.hq.R;
import com.sellalia.hq.views.ChooseSingleItemPopUpWindow;
import com.sellalia.hq.views.SwitchView;
import com.sellalia.utils.KcbCybUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * K线设置
 */
public class KlingSetingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG8 = KlingSetingActivity.class.getSimpleName();
    private TextView backButton;// 返回
    private TextView titleView;// 标题
    private RadioGroup powerRadioGroup;// 复权方式
    /**
     * Holds the checked radio button as "0", "1" or "2". MyOnCheckedChangeListener updates it and
     * copies it into the stored record.
     */
    public String powerType = "0";// 复权方式：0、1、2
    private RelativeLayout qfqLayout;
    /**
     * Copied into the record's isSettingPoint whenever the setting-point switch is toggled.
     */
    public String settingPoint;// 设置点开关：0关闭 1打开
    private SwitchView settingPointSwitch;
    private FrameLayout frame1;
    private RelativeLayout phLayout;
    private SwitchView phSwitch;
    /**
     * Each method that uses this record first reloads it from storage, so a value left over from
     * an earlier call is never written back.
     */
    KLineSettingInfo settingInfo;
    /**
     * Stored period code: 9, 4, 6, 7 and 5 for the 1, 5, 15, 30 and 60 minute lines, and 1, 2, 3
     * and 12 for day, week, month and year. klinePeriodPosition is the matching popup index from 0
     * to 8.
     */
    public int klinePeriod;// k线周期
    public int klinePeriodPosition;// k线周期位置
    ChooseSingleItemPopUpWindow termPopup;// k线时间周期弹出框
    private RelativeLayout klineTermLayout;
    private TextView klineTermView;
    private EditText edit5Minute;
    private EditText edit10Minute;
    private EditText edit20Minute;
    private EditText edit42Minute;
    private EditText edit60Minute;
    private EditText edit120Minute;
    private SwitchView switch5Minute;
    private SwitchView switch10Minute;
    private SwitchView switch20Minute;
    private SwitchView switch42Minute;
    private SwitchView switch60Minute;
    private SwitchView switch120Minute;

    /**
     * One flag per row, in the order 5, 10, 20, 42, 60, 120. applyItemSettings replaces this array
     * with the one loaded for the current period, and the switch handlers flip single entries.
     */
    public boolean[] itemChecked = new boolean[] {false, false, false, false, false, false};// 是否选择
    /**
     * Effective values of the checked rows only, in row order. For example, rows 0 and 2 switched
     * on with texts "" and "30" give ["5", "30"].
     */
    public List<String> selectedValues = new ArrayList<>();
    /**
     * Raw text of all six inputs, including blanks. saveItemSettings refills it through
     * collectEditTexts and stores it as the period's name list.
     */
    public List<String> selectedNames = new ArrayList<>();
    private boolean fromTrend = false;// 是否从分时界面进入
    /**
     * Zero means not measured yet. The first layout pass stores the visible height here as the
     * keyboard-closed baseline.
     */
    private int baseWindowHeight = 0; // 当前窗口的高
    int softKeyboardHeight = 0; // 软键盘的高度

    /**
     * Parses the stored string on every call, so callers get a new object and any edits on an
     * earlier copy that were not saved are dropped.
     */
    private KLineSettingInfo loadSettingInfo() {
        String settingInfoStr = SPUtils.getInstance(context).getString("k_setingdata");
        Gson gson = new Gson();
        return gson.fromJson(settingInfoStr, KLineSettingInfo.class);
    }

    /**
     * Replaces the whole stored string, so whatever this object holds overwrites every field of
     * the stored record.
     */
    private void saveSettingInfo(KLineSettingInfo settingInfo) {
        Gson gson = new Gson();
        String settingInfoStr = gson.toJson(settingInfo);

        SPUtils spUtils = SPUtils.getInstance(context);
        spUtils.putString("k_setingdata", settingInfoStr);
    }

    /**
     * Runs on every layout pass of the decor view. It measures the visible window frame and
     * compares it with the first measurement to estimate the keyboard height.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            View rootView = getWindow().getDecorView();
            rootView.getWindowVisibleDisplayFrame(r);
            int displayHeight = r.height();

            // Example: the baseline is 1920 px and a later pass sees 1100 px, so
            // softKeyboardHeight becomes 820. A pass back at 1920 px resets it to 0.
            if (baseWindowHeight == 0) {
                baseWindowHeight = displayHeight;
            } else if (baseWindowHeight != displayHeight) {
                softKeyboardHeight = baseWindowHeight - displayHeight;
                System.out.println("SoftKeyboard height = " + softKeyboardHeight);
            } else {
                softKeyboardHeight = 0;
            }

            // Keyboard treated as closed: all cursors are hidden, then the checks below restore a
            // default value.
            if (softKeyboardHeight == 0) {// 键盘没弹出
                edit5Minute.setCursorVisible(false);
                edit10Minute.setCursorVisible(false);
                edit20Minute.setCursorVisible(false);
                edit42Minute.setCursorVisible(false);
                edit60Minute.setCursorVisible(false);
                edit120Minute.setCursorVisible(false);

                String edit5 = edit5Minute.getText().toString();
                String edit10 = edit10Minute.getText().toString();
                String edit20 = edit20Minute.getText().toString();
                String edit42 = edit42Minute.getText().toString();
                String edit60 = edit60Minute.getText().toString();
                String edit120 = edit120Minute.getText().toString();

                // The else-if chain resets only the first field, in row order, whose text is empty
                // or exactly "0", to that row's default. Each setText fires textWatcher, which
                // saves the settings.
                if (StringUtils.isEmpty(edit5) || StringUtils.isEqual("0", edit5)) {
                    edit5Minute.setText("5");
                } else if (StringUtils.isEmpty(edit10) || StringUtils.isEqual("0", edit10)) {
                    edit10Minute.setText("10");
                } else if (StringUtils.isEmpty(edit20) || StringUtils.isEqual("0", edit20)) {
                    edit20Minute.setText("20");
                } else if (StringUtils.isEmpty(edit42) || StringUtils.isEqual("0", edit42)) {
                    edit42Minute.setText("42");
                } else if (StringUtils.isEmpty(edit60) || StringUtils.isEqual("0", edit60)) {
                    edit60Minute.setText("60");
                } else if (StringUtils.isEmpty(edit120) || StringUtils.isEqual("0", edit120)) {
                    edit120Minute.setText("120");
                }
            } else {
                // Keyboard treated as open: the cursor comes back only on fields that can take
                // focus.
                if (edit5Minute.isFocusable()) {
                    edit5Minute.setCursorVisible(true);
                }
                if (edit10Minute.isFocusable()) {
                    edit10Minute.setCursorVisible(true);
                }
                if (edit20Minute.isFocusable()) {
                    edit20Minute.setCursorVisible(true);
                }
                if (edit42Minute.isFocusable()) {
                    edit42Minute.setCursorVisible(true);
                }
                if (edit60Minute.isFocusable()) {
                    edit60Minute.setCursorVisible(true);
                }
                if (edit120Minute.isFocusable()) {
                    edit120Minute.setCursorVisible(true);
                }
            }
        }
    };

    /**
     * Reads the JSON stored under "hyinfo" and parses it into a ZxStockInfo. An empty string gives
     * a blank ZxStockInfo instead of parsing. Each call parses again.
     */
    public ZxStockInfo initApp() {
        String data = app.spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(data)) {
            return new ZxStockInfo();
        }
        Gson gson = new Gson();
        return gson.fromJson(data, ZxStockInfo.class);
    }

    /**
     * 关闭所有开关
     */
    public void closeAllSwitches() {
        // Clears all six row switches so that applyItemSettings only has to open the rows whose
        // flag is true.
        switch5Minute.setOpened(false);
        switch10Minute.setOpened(false);
        switch20Minute.setOpened(false);
        switch42Minute.setOpened(false);
        switch60Minute.setOpened(false);
        switch120Minute.setOpened(false);
    }

    /**
     * 保存许多按钮设置信息
     */
    public void saveItemSettings() {
        // Captures the texts first, so the name list saved below matches the inputs at the moment
        // of saving.
        collectEditTexts();
        // Rebuilt from scratch on each save, so the list only ever holds the currently checked
        // rows.
        selectedValues.clear();
        for (int i = 0 ; i < itemChecked.length ; i++) {
            switch (i) {
                case 0:
                    if (itemChecked[i]) {
                        String edit5 = edit5Minute.getText().toString();
                        // An empty field or one that parses to 0 falls back to the row default.
                        // For example, "" and "0" both become "5", while "07" is kept as typed.
                        // The same rule applies to the other five rows.
                        edit5 = TextUtils.isEmpty(edit5) || Integer.parseInt(edit5) == 0 ? "5" : edit5;
                        selectedValues.add(edit5);
                    }
                    break;
                case 1:
                    if (itemChecked[i]) {
                        String edit10 = edit10Minute.getText().toString();
                        edit10 = TextUtils.isEmpty(edit10) || Integer.parseInt(edit10) == 0 ? "10" : edit10;
                        selectedValues.add(edit10);
                    }
                    break;
                case 2:
                    if (itemChecked[i]) {
                        String edit20 = edit20Minute.getText().toString();
                        edit20 = TextUtils.isEmpty(edit20) || Integer.parseInt(edit20) == 0 ? "20" : edit20;
                        selectedValues.add(edit20);
                    }
                    break;
                case 3:
                    if (itemChecked[i]) {
                        String edit42 = edit42Minute.getText().toString();
                        edit42 = TextUtils.isEmpty(edit42) || Integer.parseInt(edit42) == 0 ? "42" : edit42;
                        selectedValues.add(edit42);
                    }
                    break;
                case 4:
                    if (itemChecked[i]) {
                        String edit60 = edit60Minute.getText().toString();
                        edit60 = TextUtils.isEmpty(edit60) || Integer.parseInt(edit60) == 0 ? "60" : edit60;
                        selectedValues.add(edit60);
                    }
                    break;
                case 5:
                    if (itemChecked[i]) {
                        String edit120 = edit120Minute.getText().toString();
                        edit120 = TextUtils.isEmpty(edit120) || Integer.parseInt(edit120) == 0 ? "120" : edit120;
                        selectedValues.add(edit120);
                    }
                    break;
                default:
                    break;
            }
        }

        // Reloads before writing, so fields saved by other handlers are kept. The three lists go
        // into the slot of the stored period; a period code not listed below changes no slot, but
        // the record is still saved.
        settingInfo = loadSettingInfo();
        switch (settingInfo.period) {
            case 4:
                // The copies keep the record's lists separate from selectedValues, selectedNames
                // and itemChecked, which are cleared, reassigned or flipped later.
                settingInfo.openItemList5Minute = copyStringList(selectedValues);
                settingInfo.isOpen5Minute = copyBooleanArray(itemChecked);
                settingInfo.itemList5MinuteName = copyStringList(selectedNames);
                break;
            case 6:
                settingInfo.openItemList15Minute = copyStringList(selectedValues);
                settingInfo.isOpen15Minute = copyBooleanArray(itemChecked);
                settingInfo.itemList15MinuteName = copyStringList(selectedNames);
                break;
            case 7:
                settingInfo.openItemList30Minute = copyStringList(selectedValues);
                settingInfo.isOpen30Minute = copyBooleanArray(itemChecked);
                settingInfo.itemList30MinuteName = copyStringList(selectedNames);
                break;
            case 5:
                settingInfo.openItemList60Minute = copyStringList(selectedValues);
                settingInfo.isOpen60Minute = copyBooleanArray(itemChecked);
                settingInfo.itemList60MinuteName = copyStringList(selectedNames);
                break;
            case 1:
                settingInfo.openItemListDay = copyStringList(selectedValues);
                settingInfo.isOpenDay = copyBooleanArray(itemChecked);
                settingInfo.itemListDayName = copyStringList(selectedNames);
                break;
            case 2:
                settingInfo.openItemListWeek = copyStringList(selectedValues);
                settingInfo.isOpenWeek = copyBooleanArray(itemChecked);
                settingInfo.itemListWeekName = copyStringList(selectedNames);
                break;
            case 3:
                settingInfo.openItemListMonth = copyStringList(selectedValues);
                settingInfo.isOpenMonth = copyBooleanArray(itemChecked);
                settingInfo.itemListMonthName = copyStringList(selectedNames);
                break;
            case 9:
                settingInfo.openItemList1Minute = copyStringList(selectedValues);
                settingInfo.isOpen1Minute = copyBooleanArray(itemChecked);
                settingInfo.itemList1MinuteName = copyStringList(selectedNames);
                break;
            case 12:
                settingInfo.openItemListYear = copyStringList(selectedValues);
                settingInfo.isOpenYear = copyBooleanArray(itemChecked);
                settingInfo.itemListYearName = copyStringList(selectedNames);
                break;
        }
        saveSettingInfo(settingInfo);
    }

    /**
     * 初始化PH分时线状态
     */
    public void refreshPhSwitch() {
        // Shows the app-wide PH flag held by QlMobileApp, which the PH switch handlers also set.
        if (QlMobileApp.getInstance().isShowPHFS) {
            phSwitch.setOpened(true);
        } else {
            phSwitch.setOpened(false);
        }
    }

    /**
     * 初始化采集许多按钮设置信息
     */
    public void loadItemSettings() {
        // Picks the stored lists for the saved period and pushes them into the row views. An
        // unknown period leaves an empty array, which applyItemSettings rejects, so the views stay
        // as they are.
        settingInfo = loadSettingInfo();
        List<String> itemList = new ArrayList<>();
        boolean[] isOpen = {};
        List<String> itemName = new ArrayList<>();

        switch (settingInfo.period) {
            case 9:
                itemList = settingInfo.openItemList1Minute;
                isOpen = settingInfo.isOpen1Minute;
                itemName = settingInfo.itemList1MinuteName;
                break;
            case 4:
                itemList = settingInfo.openItemList5Minute;
                isOpen = settingInfo.isOpen5Minute;
                itemName = settingInfo.itemList5MinuteName;
                break;
            case 6:
                itemList = settingInfo.openItemList15Minute;
                isOpen = settingInfo.isOpen15Minute;
                itemName = settingInfo.itemList15MinuteName;
                break;
            case 7:
                itemList = settingInfo.openItemList30Minute;
                isOpen = settingInfo.isOpen30Minute;
                itemName = settingInfo.itemList30MinuteName;
                break;
            case 5:
                itemList = settingInfo.openItemList60Minute;
                isOpen = settingInfo.isOpen60Minute;
                itemName = settingInfo.itemList60MinuteName;
                break;
            case 1:
                itemList = settingInfo.openItemListDay;
                isOpen = settingInfo.isOpenDay;
                itemName = settingInfo.itemListDayName;
                break;
            case 2:
                itemList = settingInfo.openItemListWeek;
                isOpen = settingInfo.isOpenWeek;
                itemName = settingInfo.itemListWeekName;
                break;
            case 3:
                itemList = settingInfo.openItemListMonth;
                isOpen = settingInfo.isOpenMonth;
                itemName = settingInfo.itemListMonthName;
                break;
            case 12:
                itemList = settingInfo.openItemListYear;
                isOpen = settingInfo.isOpenYear;
                itemName = settingInfo.itemListYearName;
                break;
        }
        applyItemSettings(itemList, isOpen, itemName);
    }

    @Override
    public void handleMessage2(Message msg) {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The back button goes through finishWithEvent, the same as the back key.
        if (id == R.id.tv_back) {// 返回
            finishWithEvent();
        } else if (id == R.id.re_klineterm) {// k线周期
            // The order here is the index space shared by getPeriodIndex and applyPeriod: 0 is
            // "1分钟线" and 8 is "年线".
            List<String> mlist = new ArrayList<>();
            mlist.add("1分钟线");
            mlist.add("5分钟线");
            mlist.add("15分钟线");
            mlist.add("30分钟线");
            mlist.add("60分钟线");
            mlist.add("日线");
            mlist.add("周线");
            mlist.add("月线");
            mlist.add("年线");

            int klineTerm = getPeriodIndex();
            // 单选弹出框
            termPopup = ChooseSingleItemPopUpWindow.newInstance(context, mlist,
                    (name, which) -> {
                        // Called with the chosen label and its index; applyPeriod then saves the
                        // period and loads that period's rows.
                        klineTermView.setText(name);
                        applyPeriod(which);
                    }, klineTerm, "请选择均线周期");

            // Dims the window while the popup is open; dismissing the popup restores full
            // brightness.
            termPopup.setOnDismissListener(() -> setWindowDim(false));
            setWindowDim(true);
            termPopup.show(klineTermLayout);
        }
    }

    /**
     * Converts the stored period code into the popup index used to preselect an item. For example,
     * code 7 gives 3, the 30-minute line.
     */
    private int getPeriodIndex() {
        settingInfo = loadSettingInfo();
        int klineTerm = 0;
        // A code missing from the cases leaves the index at 0, the 1-minute line.
        switch (settingInfo.period) {
            case 9:// 1分钟线
                klineTerm = 0;
                break;
            case 4:// 5分钟线
                klineTerm = 1;
                break;
            case 6:// 15分钟线
                klineTerm = 2;
                break;
            case 7:// 30分钟线
                klineTerm = 3;
                break;
            case 5:// 60分钟线
                klineTerm = 4;
                break;
            case 1:// 日线
                klineTerm = 5;
                break;
            case 2:// 周线
                klineTerm = 6;
                break;
            case 3:// 月线
                klineTerm = 7;
                break;
            case 12:// 年线
                klineTerm = 8;
                break;
        }
        return klineTerm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener reads the EditText fields, so the views must already be bound before the
        // first layout pass reaches it.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener that onCreate added, so it does not keep firing after the activity
        // is gone.
        getWindow().getDecorView().getViewTreeObserver()
                .removeOnGlobalLayoutListener(layoutListener);
    }

    /**
     * 收集各输入框的内容
     */
    private void collectEditTexts() {
        // Clear then add keeps the list at exactly six entries, which applyItemSettings requires
        // when the list is loaded back.
        selectedNames.clear();
        selectedNames.add(edit5Minute.getText().toString());
        selectedNames.add(edit10Minute.getText().toString());
        selectedNames.add(edit20Minute.getText().toString());
        selectedNames.add(edit42Minute.getText().toString());
        selectedNames.add(edit60Minute.getText().toString());
        selectedNames.add(edit120Minute.getText().toString());
    }

    /**
     * Shared by all six inputs. Every change, typed or set in code, ends in a full
     * saveItemSettings.
     */
    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            L.d(TAG8, "onTextChanged s--->" + s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Saves after each edit, so the stored rows follow every keystroke and each
            // programmatic setText.
            saveItemSettings();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key sends it through finishWithEvent, and returning true stops the
        // default handling from also running.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finishWithEvent();
                return true;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 根据配置发送页面切换通知，然后关闭界面
     */
    private void finishWithEvent() {
        // Only posts an event when the app config asks to keep the trend/K-line page. In every
        // case the activity then finishes.
        if (app.mConfigInfo.isKeepTrendKlinePage()) {
            TrendKlinePageEvent event = null;

            String curKType = klineTermView.getText().toString().trim();
            // An empty period label posts nothing.
            if (!StringUtils.isEmpty(curKType)) {
                // When opened from the trend view, the event points back to page 0 whatever period
                // is shown.
                if (fromTrend) {// 从分时过来的
                    event = new TrendKlinePageEvent(0);
                } else {
                    int kType = -1;
                    // Day, week, month and year map to pages 1 to 4. Any other label falls through
                    // to page 5 with a minute sub-type.
                    switch (curKType) {
                        case "日线":
                            kType = 0;
                            break;
                        case "周线":
                            kType = 1;
                            break;
                        case "月线":
                            kType = 2;
                            break;
                        case "年线":
                            kType = 3;
                            break;
                        default:
                            break;
                    }

                    switch (kType) {
                        case 0:
                            event =
                                    new TrendKlinePageEvent(1);
                            break;
                        case 1:
                            event =
                                    new TrendKlinePageEvent(2);
                            break;
                        case 2:
                            event =
                                    new TrendKlinePageEvent(3);
                            break;
                        case 3:
                            event = new TrendKlinePageEvent(4);
                            break;
                        default:
                            // Example: "30分钟线" gives kMinuteType 2, then "30分钟", so the event is
                            // (5, "30分钟"). An unlisted label keeps "更多".
                            int kMinuteType = -1;
                            switch (curKType) {
                                case "1分钟线":
                                    kMinuteType = 4;
                                    break;
                                case "5分钟线":
                                    kMinuteType = 0;
                                    break;
                                case "15分钟线":
                                    kMinuteType = 1;
                                    break;
                                case "30分钟线":
                                    kMinuteType = 2;
                                    break;
                                case "60分钟线":
                                    kMinuteType = 3;
                                    break;
                                default:
                                    break;
                            }

                            String kType1 = "更多";
                            switch (kMinuteType) {
                                case 0:
                                    kType1 = "5分钟";
                                    break;
                                case 1:
                                    kType1 = "15分钟";
                                    break;
                                case 2:
                                    kType1 = "30分钟";
                                    break;
                                case 3:
                                    kType1 = "60分钟";
                                    break;
                                case 4:
                                    kType1 = "1分钟";
                                    break;
                                default:
                                    break;
                            }
                            event = new TrendKlinePageEvent(5,
                                    kType1);
                            break;
                    }
                }
            }

            if (event != null) {
                // Sticky posting keeps the event in EventBus, so a subscriber that registers after
                // this activity closes still receives it.
                EventBus.getDefault().postSticky(event);
            }
        }
        finish();
    }

    @Override
    protected void loadRequestData() {
        // Wires every listener. It uses the view fields, so it needs initTitleBar to have bound
        // them first.
        backButton.setOnClickListener(KlingSetingActivity.this);
        klineTermLayout.setOnClickListener(KlingSetingActivity.this);

        MyOnStateChangedListener myOnStateChangedListener = new MyOnStateChangedListener();
        settingPointSwitch.setOnStateChangedListener(myOnStateChangedListener);
        phSwitch.setOnStateChangedListener(myOnStateChangedListener);

        // Once attached, each setText on these fields, including the ones in applyItemSettings,
        // triggers a save.
        edit5Minute.addTextChangedListener(textWatcher);
        edit10Minute.addTextChangedListener(textWatcher);
        edit20Minute.addTextChangedListener(textWatcher);
        edit42Minute.addTextChangedListener(textWatcher);
        edit60Minute.addTextChangedListener(textWatcher);
        edit120Minute.addTextChangedListener(textWatcher);

        switch5Minute.setOnStateChangedListener(myOnStateChangedListener);
        switch10Minute.setOnStateChangedListener(myOnStateChangedListener);
        switch20Minute.setOnStateChangedListener(myOnStateChangedListener);
        switch42Minute.setOnStateChangedListener(myOnStateChangedListener);
        switch60Minute.setOnStateChangedListener(myOnStateChangedListener);
        switch120Minute.setOnStateChangedListener(myOnStateChangedListener);

        // A single listener instance handles all three radio buttons.
        powerRadioGroup.setOnCheckedChangeListener(new MyOnCheckedChangeListener());

    }

    /**
     * 深拷贝String集合
     *
     * @param list 待拷贝集合
     * @return 拷贝后的集合
     */
    private List<String> copyStringList(List<String> list) {
        // Copies through a Gson JSON round trip, so the result shares no list object with the
        // argument.
        Gson gson = new Gson();
        String listJson = gson.toJson(list);
        return gson.fromJson(listJson, new TypeToken<List<String>>() {}.getType());
    }

    /**
     * 设置均线周期
     *
     * @param which 弹出框中选中的位置
     */
    private void applyPeriod(int which) {
        // Maps the popup index to a period code and position. An index outside 0 to 8 keeps the
        // previous values.
        switch (which) {
            case 0:// 1分钟线
                klinePeriod = 9;
                klinePeriodPosition = 0;
                break;
            case 1:// 5分钟线
                klinePeriod = 4;
                klinePeriodPosition = 1;
                break;
            case 2:// 15分钟线
                klinePeriod = 6;
                klinePeriodPosition = 2;
                break;
            case 3:// 30分钟线
                klinePeriod = 7;
                klinePeriodPosition = 3;
                break;
            case 4:// 60分钟线
                klinePeriod = 5;
                klinePeriodPosition = 4;
                break;
            case 5:// 日线
                klinePeriod = 1;
                klinePeriodPosition = 5;
                break;
            case 6:// 周线
                klinePeriod = 2;
                klinePeriodPosition = 6;
                break;
            case 7:// 月线
                klinePeriod = 3;
                klinePeriodPosition = 7;
                break;
            case 8:// 年线
                klinePeriod = 12;
                klinePeriodPosition = 8;
                break;
        }

        // Saves the new period before loadItemSettings runs, because loadItemSettings reloads the
        // record and chooses its lists by the stored period.
        settingInfo = loadSettingInfo();
        settingInfo.period = klinePeriod;
        settingInfo.periodPositon = klinePeriodPosition;
        saveSettingInfo(settingInfo);

        /**
         * 设置不同周期中的默认值
         */
        loadItemSettings();
    }

    /**
     * 应用许多设置
     *
     * @param listVal 选中的值
     * @param settings 各项是否打开
     * @param listName 各输入框的内容
     */
    public void applyItemSettings(List<String> listVal, boolean[] settings, List<String> listName) {
        // Stored data without exactly six flags and six names is ignored, leaving the current
        // views and fields untouched.
        if (settings == null || settings.length != 6) {
            return;
        }
        if (listName == null || listName.size() != 6) {
            return;
        }

        // Starts from all switches closed, so that only the true flags below open a switch.
        closeAllSwitches();

        // Assigned before the setText calls, because each setText triggers saveItemSettings, which
        // writes these flags into the period slot. The last save in the loop holds all six new
        // texts.
        itemChecked = settings;
        selectedValues = listVal;

        // Index i picks the row: the text comes from listName and the switch opens when
        // settings[i] is true.
        for (int i = 0 ; i < 6 ; i++) {
            if (i == 0) {
                edit5Minute.setText(listName.get(i));
                if (settings[i]) {
                    switch5Minute.setOpened(true);
                }
            } else if (i == 1) {
                edit10Minute.setText(listName.get(i));
                if (settings[i]) {
                    switch10Minute.setOpened(true);
                }
            } else if (i == 2) {
                edit20Minute.setText(listName.get(i));
                if (settings[i]) {
                    switch20Minute.setOpened(true);
                }
            } else if (i == 3) {
                edit42Minute.setText(listName.get(i));
                if (settings[i]) {
                    switch42Minute.setOpened(true);
                }
            } else if (i == 4) {
                edit60Minute.setText(listName.get(i));
                if (settings[i]) {
                    switch60Minute.setOpened(true);
                }
            } else if (i == 5) {
                edit120Minute.setText(listName.get(i));
                if (settings[i]) {
                    switch120Minute.setOpened(true);
                }
            }
        }
    }

    private String periodToName(int period) {
        // Any code not listed, including 1, yields "日线".
        String name = "日线";
        switch (period) {
            case 2:
                name = "周线";
                break;
            case 3:
                name = "月线";
                break;
            case 12:
                name = "年线";
                break;
            case 4:
                name = "5分钟线";
                break;
            case 5:
                name = "60分钟线";
                break;
            case 6:
                name = "15分钟线";
                break;
            case 7:
                name = "30分钟线";
                break;
            case 9:
                name = "1分钟线";
                break;

        }
        return name;
    }

    /**
     * 深拷贝boolean[]集合
     *
     * @param array 待拷贝集合
     * @return boolean[] 拷贝后的集合
     */
    private boolean[] copyBooleanArray(boolean[] array) {
        // Same Gson round-trip copy as copyStringList, here for a boolean array.
        Gson gson = new Gson();
        String listJson = gson.toJson(array);
        return gson.fromJson(listJson, new TypeToken<boolean[]>() {
        }.getType());
    }

    /**
     * 设置复权
     *
     * @param powerType 复权方式
     */
    public void applyPowerType(String powerType) {
        // Checking a button fires MyOnCheckedChangeListener once it is registered. A value other
        // than "0", "1" or "2" leaves the group unchanged.
        switch (powerType) {
            case "0":
                powerRadioGroup.check(R.id.radiobtn_0);
                break;
            case "1":
                powerRadioGroup.check(R.id.radiobtn_1);
                break;
            case "2":
                powerRadioGroup.check(R.id.radiobtn_2);
                break;
        }

    }

    /**
     * 设置点开关
     *
     * @param point 0关闭，1打开
     */
    public void applySettingPoint(String point) {
        // Any value other than "0" or "1" leaves the switch as it is.
        switch (point) {
            case "0":
                settingPointSwitch.setOpened(false);
                break;
            case "1":
                settingPointSwitch.setOpened(true);
                break;
        }
    }

    /**
     * 设置监听事件 设置数据
     */
    public class MyOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // An unknown checkedId keeps the previous powerType, which is still saved below.
            if (checkedId == R.id.radiobtn_0) {
                powerType = "0";
            } else if (checkedId == R.id.radiobtn_1) {
                powerType = "1";
            } else if (checkedId == R.id.radiobtn_2) {
                powerType = "2";
            }

            // Reloads so that only powerType changes in the stored record.
            settingInfo = loadSettingInfo();
            settingInfo.powerType = powerType;
            saveSettingInfo(settingInfo);
        }
    }

    public class MyOnStateChangedListener implements SwitchView.OnStateChangedListener {
        @Override
        public void onOpened(View view) {
            // The view id selects the switch. The setting-point and PH switches update their own
            // state, and the six row switches set their flag in itemChecked.
            int id = view.getId();
            if (id == R.id.switchButton) {
                settingPointSwitch.setOpened(true);
                settingPoint = "1";

                // Saved before saveItemSettings runs below. That call reloads the record, so a
                // later save here would be the only way to keep this value.
                settingInfo = loadSettingInfo();
                settingInfo.isSettingPoint = settingPoint;

                saveSettingInfo(settingInfo);
            } else if (id == R.id.switchPH) {
                phSwitch.setOpened(true);
                QlMobileApp.getInstance().isShowPHFS = true;

                // The PH flag is kept under its own key, outside the K-line record.
                SPUtils spUtils = SPUtils.getInstance(context);
                spUtils.putBoolean("show_ph_fs", true);
            } else if (id == R.id.switchButton5) {
                // Sets the row flag before saveItemSettings reads itemChecked.
                itemChecked[0] = true;
                switch5Minute.setOpened(true);
            } else if (id == R.id.switchButton10) {
                itemChecked[1] = true;
                switch10Minute.setOpened(true);
            } else if (id == R.id.switchButton20) {
                itemChecked[2] = true;
                switch20Minute.setOpened(true);
            } else if (id == R.id.switchButton42) {
                itemChecked[3] = true;
                switch42Minute.setOpened(true);
            } else if (id == R.id.switchButton60) {
                itemChecked[4] = true;
                switch60Minute.setOpened(true);
            } else if (id == R.id.switchButton120) {
                itemChecked[5] = true;
                switch120Minute.setOpened(true);
            }
            // Runs for every switch, including the setting-point and PH switches, so the row lists
            // are saved again on each toggle.
            saveItemSettings();
        }

        @Override
        public void onClosed(View view) {
            // Mirrors onOpened with false and "0".
            int id = view.getId();
            if (id == R.id.switchButton) {
                settingPointSwitch.setOpened(false);
                settingPoint = "0";

                settingInfo = loadSettingInfo();
                settingInfo.isSettingPoint = settingPoint;

                saveSettingInfo(settingInfo);
            } else if (id == R.id.switchPH) {
                phSwitch.setOpened(false);
                QlMobileApp.getInstance().isShowPHFS = false;

                SPUtils spUtils = SPUtils.getInstance(context);
                spUtils.putBoolean("show_ph_fs", false);
            } else if (id == R.id.switchButton5) {
                itemChecked[0] = false;
                switch5Minute.setOpened(false);
            } else if (id == R.id.switchButton10) {
                itemChecked[1] = false;
                switch10Minute.setOpened(false);
            } else if (id == R.id.switchButton20) {
                itemChecked[2] = false;
                switch20Minute.setOpened(false);
            } else if (id == R.id.switchButton42) {
                itemChecked[3] = false;
                switch42Minute.setOpened(false);
            } else if (id == R.id.switchButton60) {
                itemChecked[4] = false;
                switch60Minute.setOpened(false);
            } else if (id == R.id.switchButton120) {
                itemChecked[5] = false;
                switch120Minute.setOpened(false);
            }
            // Same full save as in onOpened, after the flag or setting has changed.
            saveItemSettings();
        }
    }

    @Override
    protected void initViews() {
        // "isFromTren" is set by the caller. Without it, fromTrend stays false and finishWithEvent
        // maps the shown period to a page.
        Intent data = getIntent();
        if (data != null) {
            fromTrend = data.getBooleanExtra("isFromTren", false);
        }
    }

    @Override
    protected void initListeners() {
        // Fills every control from the stored record. It uses the view fields, so initTitleBar
        // must have run first.
        titleView.setText("设置");
        //从缓存拿
        settingInfo = loadSettingInfo();
        // These fields are filled straight from the record, and several are read again below
        // before being applied.
        powerType = settingInfo.powerType;
        settingPoint = settingInfo.isSettingPoint;
        klinePeriod = settingInfo.period;
        klinePeriodPosition = settingInfo.periodPositon;


        L.d("k线信息", "k线信息------------------：" + this.settingInfo.toString());


        //设置复权方式
        powerType = settingInfo.powerType;
        applyPowerType(powerType);
        //设置点开关
        settingPoint = settingInfo.isSettingPoint;
        applySettingPoint(settingPoint);

        //设置PH分时线开关
        refreshPhSwitch();
        // The label comes from the stored code, and finishWithEvent later reads this label back.
        klinePeriod = settingInfo.period;
        klineTermView.setText(periodToName(klinePeriod));
        //设置许多设置信息
        loadItemSettings();
    }

    @Override
    protected void initTitleBar() {
        // Binds every view used by the other methods; each of them dereferences these fields.
        backButton = (TextView) findViewById(R.id.tv_back);
        backButton.setText("");
        titleView = (TextView) findViewById(R.id.tv_title);
        powerRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        qfqLayout = (RelativeLayout) findViewById(R.id.rl_qfq);
        settingPointSwitch = (SwitchView) findViewById(R.id.switchButton);
        frame1 = (FrameLayout) findViewById(R.id.fram_1);
        phLayout = (RelativeLayout) findViewById(R.id.re_ph);
        phSwitch = (SwitchView) findViewById(R.id.switchPH);
        klineTermLayout = (RelativeLayout) findViewById(R.id.re_klineterm);
        klineTermView = (TextView) findViewById(R.id.tv_klineterm);
        edit5Minute = (EditText) findViewById(R.id.edt_5minute);
        edit10Minute = (EditText) findViewById(R.id.edt_10minute);
        edit20Minute = (EditText) findViewById(R.id.edt_20minute);
        edit42Minute = (EditText) findViewById(R.id.edt_42minute);
        edit60Minute = (EditText) findViewById(R.id.edt_60minute);
        edit120Minute = (EditText) findViewById(R.id.edt_120minute);
        switch5Minute = (SwitchView) findViewById(R.id.switchButton5);
        switch10Minute = (SwitchView) findViewById(R.id.switchButton10);
        switch20Minute = (SwitchView) findViewById(R.id.switchButton20);
        switch42Minute = (SwitchView) findViewById(R.id.switchButton42);
        switch60Minute = (SwitchView) findViewById(R.id.switchButton60);
        switch120Minute = (SwitchView) findViewById(R.id.switchButton120);

        // 如果前复权有效
        boolean isQlotSupportQfq = getIntent().getBooleanExtra("supportQfq", false);// 是否支持前复权
        // The forward-adjust row is shown only when the caller passes "supportQfq" as true.
        qfqLayout.setVisibility(isQlotSupportQfq ? View.VISIBLE : View.GONE);
        // The PH row and frame1 are shown only when the stock stored under "hyinfo" is on the STAR
        // Market (科创板) or ChiNext (创业板), as judged by KcbCybUtil.
        boolean isKCB = KcbCybUtil.isKCB(initApp().market, initApp().zqlb);
        boolean isCYB = KcbCybUtil.isCYB(initApp().market, initApp().zqlb);
        // 如果是科创板或创业板
        if (isKCB || isCYB) {
            frame1.setVisibility(View.VISIBLE);
            phLayout.setVisibility(View.VISIBLE);
        } else {
            frame1.setVisibility(View.GONE);
            phLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData(Bundle b) {
        // Sets the layout that initTitleBar later searches with findViewById.
        setContentView(R.layout.ql_activity_klineseting);
    }

    /**
     * 设置窗体的亮度
     *
     * @param dim 是否变暗
     */
    private void setWindowDim(boolean dim) {
        // An alpha of 0.7 dims the whole activity window behind the popup, and 1.0 restores it.
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        if (dim == true) {
            params.alpha = 0.7f;
        } else {
            params.alpha = 1.0f;
        }
        getWindow().setAttributes(params);
    }
}
