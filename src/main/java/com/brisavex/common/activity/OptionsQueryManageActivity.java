/*
 * Hosts one query screen: the "query_type" intent extra decides which fragment fills
 * R.id.fl_content, and the screen feeds that fragment an optional stock filter and a date range.
 * initViews reads the extra, initTitleBar finds the views and creates the shared Bundle, and
 * initListeners puts the type into that Bundle, builds the fragment and seeds either stockList or
 * the default dates, so initTitleBar must run before initListeners. Date clicks open a picker that
 * writes both the shown text and the yyyyMMdd fields startDate and endDate. The query buttons
 * check those fields and pass them to a QueryFragment2, while stock picks go to the
 * position-summary or limited-warehouse fragment.
 */
package com.brisavex.common.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import cn.seldato.skin.manager.util.StringUtils;

import com.brisavex.common.fragment.LimitedWarehouseQueryFragment;
import com.brisavex.common.fragment.QueryFragment2;
import com.brisavex.common.fragment.QueryPositionSummaryFragment;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.view.DatePickerWindow;
import com.sellalia.common.view.StockPickerWindow;
import com.sellalia.options.R;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class OptionsQueryManageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The fragment now in R.id.fl_content; handlers check its runtime type before passing dates or
     * a stock, so a fragment of any other type ignores them.
     */
    private BaseFragment currentFragment;
    /**
     * Arguments shared by whichever fragment initListeners creates; it stays null until
     * initTitleBar runs.
     */
    private Bundle mBundle;
    /**
     * startDate and endDate use the yyyyMMdd form that submitQuery parses; they stay null unless
     * the date branch of initListeners or the date picker sets them.
     */
    public String startDate;
    public String endDate;
    private String queryType;
    public TextView titleView;
    private LinearLayout rootLayout;
    private LinearLayout dateLayout;
    public TextView backView;
    public TextView stockView;
    public TextView startDateView;
    public TextView endDateView;
    public TextView queryView;

    /**
     * Current filter; its name is passed to the picker to mark the chosen row, so it must be
     * non-null whenever stockList has items.
     */
    private TypeTmenu selectedStock;
    /**
     * Items offered by the stock picker; it is final and refilled with clear() rather than
     * replaced.
     */
    private final List<TypeTmenu> stockList = new ArrayList<>();


    @Override
    protected void initViews() {
        // Any exception is only logged, and queryType keeps its previous value.
        try {
            queryType = getIntent().getStringExtra("query_type");

        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    @Override
    protected void initListeners() {
        // The type is stored before any branch, so every fragment created below receives it.
        mBundle.putString("query_type", queryType);

        // Branches are tested in order on substring matches, so a type that contains several
        // keywords takes the first branch that fits.
        if (queryType.contains("持仓汇总")) {
            currentFragment = QueryPositionSummaryFragment.newInstance(mBundle);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fl_content, currentFragment);
            fragmentTransaction.commit();

            stockView.setVisibility(View.VISIBLE);

            StockPickerWindow.setShowAll(true);
            stockList.clear();

            // The "全部" entry with an empty code goes first and starts selected, ahead of the
            // sorted menu entries.
            TypeTmenu all = new TypeTmenu();
            all.name = "全部";
            all.code = "";
            all.market = 0;
            stockList.add(all);

            selectedStock = all;
            List<TypeTmenu> otherData = sortStockList(app.mTMenu.menuList);
            stockList.addAll(otherData);

        } else if (queryType.contains("限仓信息查询")&&BrokersInfo.BrokersUtil.isLimitedWareHouseBrokers()) {

            // Reached only when isLimitedWareHouseBrokers() is true; otherwise the same type falls
            // through to the later branches.
            currentFragment = LimitedWarehouseQueryFragment.newInstance(mBundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fl_content, currentFragment);
            transaction.commit();
            stockView.setVisibility(View.VISIBLE);

            StockPickerWindow.setShowAll(true);
            stockList.clear();

            // Preselects the first raw menu entry, not the first sorted one; with an empty menu a
            // fixed 510050 entry with market 1 is built instead, and that entry is not added to
            // stockList.
            TypeTmenu typeTmenu = null;
            if (!app.mTMenu.menuList.isEmpty()) {
                typeTmenu = app.mTMenu.menuList.get(0);
            }
            if (typeTmenu == null) {
                typeTmenu = new TypeTmenu();
                typeTmenu.name = "上证50ETF";
                typeTmenu.code = "510050";
                typeTmenu.market = 1;
            }
            selectedStock = typeTmenu;

            // No "全部" item is added here, so the picker offers only menu entries.
            List<TypeTmenu> otherData = sortStockList(app.mTMenu.menuList);
            stockList.addAll(otherData);
            stockView.setText(selectedStock != null ? selectedStock.name : "");

        }
        else if ((queryType.contains("历史") || queryType.contains("对账单资金流水") || queryType.contains("待交收查询") || queryType.contains("客户账单"))) {
            // Start date: getQSIDFromMIniFile() == 11 overrides every keyword with
            // getLastDayDate(1); otherwise 客户账单 uses today, 待交收查询 and 历史调拨 use getLastDayDate(7),
            // and the rest use getLastMonthDate(1). 历史调拨 enters this branch through the 历史
            // keyword.
            if (app.getQSIDFromMIniFile() == 11) {
                startDateView.setText(DateUtils.convertorDate(DateUtils.getLastDayDate(1, "yyyyMMdd"), "yyyyMMdd", "yyyy年MM月dd日"));
            } else if (queryType.contains("客户账单")) {
                startDateView.setText(DateUtils.convertorDate(DateUtils.getCurDate(), "yyyyMMdd", "yyyy年MM月dd日"));
            } else if (queryType.contains("待交收查询") || queryType.contains("历史调拨")) {
                startDateView.setText(DateUtils.convertorDate(DateUtils.getLastDayDate(7, "yyyyMMdd"), "yyyyMMdd", "yyyy年MM月dd日"));
            } else {
                startDateView.setText(DateUtils.convertorDate(DateUtils.getLastMonthDate(1, "yyyyMMdd"), "yyyyMMdd", "yyyy年MM月dd日"));
            }
            // Shown dates use the yyyy年MM月dd日 pattern because showDatePicker parses this text back
            // with that pattern.
            endDateView.setText(DateUtils.convertorDate(DateUtils.getCurDate(), "yyyyMMdd", "yyyy年MM月dd日"));

            // Repeats the same choice for the yyyyMMdd fields; the two chains must stay in step,
            // or the shown dates will differ from the ones queried.
            if (app.getQSIDFromMIniFile() == 11) {
                startDate = DateUtils.getLastDayDate(1, "yyyyMMdd");
            } else if (queryType.contains("客户账单")) {
                startDate = DateUtils.getCurDate();
            } else if (queryType.contains("待交收查询") || queryType.contains("历史调拨")) {
                startDate = DateUtils.getLastDayDate(7, "yyyyMMdd");
            } else {
                startDate = DateUtils.getLastMonthDate(1, "yyyyMMdd");
            }
            endDate = DateUtils.getCurDate();
            // The "startdate" and "enddate" keys carry the initial range to QueryFragment2.
            mBundle.putString("startdate",startDate);
            mBundle.putString("enddate",endDate);
            dateLayout.setVisibility(View.VISIBLE);

            currentFragment = QueryFragment2.newInstance(mBundle);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fl_content, currentFragment);
            fragmentTransaction.commit();
        } else {
            // Other types get QueryFragment2 with no dates in the bundle, and the date row keeps
            // its layout visibility.
            currentFragment = QueryFragment2.newInstance(mBundle);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fl_content, currentFragment);
            fragmentTransaction.commit();
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            finish();
        } else if (v.getId() == R.id.search_btn) {
            // When neither date is set, the search button passes the empty values straight to
            // QueryFragment2 and skips submitQuery's parsing; if either date is present, the full
            // checks run.
            if (TextUtils.isEmpty(startDate) && TextUtils.isEmpty(endDate)){
                if (currentFragment instanceof  QueryFragment2){
                    ((QueryFragment2) currentFragment).refreshWithDates(startDate, endDate);
                }
            }else {
                submitQuery();
            }

        } else if (v.getId() == R.id.tv_start) {
            // The view's current text is the picker's starting point, so it must be in the
            // yyyy年MM月dd日 form.
            showDatePicker(startDateView.getText().toString().trim(), startDateView);

        } else if (v.getId() == R.id.tv_end) {
            showDatePicker(endDateView.getText().toString().trim(), endDateView);

        } else if (v.getId() == R.id.tv_query) {
            // tv_query always goes through the checks, unlike search_btn.
            submitQuery();

        } else if (v.getId() == R.id.tv_bd) {
            showStockPicker();
        }
    }



    private void submitQuery() {
        // Ranges for which daysBetween(endDate, startDate) exceeds 60 are refused with the
        // query_maxday_tip text.
        if (DateUtils.daysBetween(endDate, startDate) > 60) {
            showDialog(getResources().getString(R.string.query_maxday_tip));
            return;
        }

        // Both dates are parsed with yyyyMMdd. Equal dates give 0 and pass, while an end one day
        // before the start gives -86400000 and is refused; the -1000 ms margin only absorbs tiny
        // differences.
        long startTime = DateUtils.convertorCalendar(startDate, "yyyyMMdd").getTimeInMillis();
        long endTime = DateUtils.convertorCalendar(endDate, "yyyyMMdd").getTimeInMillis();
        long diffTime = endTime - startTime;
        if (diffTime < -1000) {
            Toast.makeText(this, "结束日期小于开始日期", Toast.LENGTH_LONG).show();
            return;
        }
        // Only QueryFragment2 takes dates; a query against the other fragments does nothing more.
        if(currentFragment instanceof QueryFragment2){
            ((QueryFragment2) currentFragment).refreshWithDates(startDate, endDate);
        }
    }

    private void showStockPicker() {
        // Types outside the two stock branches leave stockList empty, so the picker never opens
        // for them.
        if (stockList.size() == 0) {
            return;
        }

        StockPickerWindow.reset();
        StockPickerWindow selectStockDialog = StockPickerWindow.getInstance(this, stockList, "请选择标的");
        // Both branches that fill stockList also set selectedStock, which keeps this dereference
        // non-null.
        selectStockDialog.setSelectedName(selectedStock.name);
        selectStockDialog.setOnSelectStockListener(new StockPickerWindow.OnSelectStockListener() {
            @Override
            public void onSelectStock(TypeTmenu type) {
                selectedStock = type;
                // A null pick clears the label, and that null is still forwarded to the fragment.
                stockView.setText(type == null ? "" : type.name);

                if(currentFragment instanceof QueryPositionSummaryFragment){
                    ((QueryPositionSummaryFragment)currentFragment).selectType(selectedStock);
                }else if (currentFragment instanceof  LimitedWarehouseQueryFragment){
                    ((LimitedWarehouseQueryFragment)currentFragment).selectType(selectedStock);
                }
            }
        });
        // The dismiss listener undoes the dim applied just below, so each showing is paired with a
        // restore.
        selectStockDialog.setOnDismissListener(() -> setDimmed(false));
        setDimmed(true);
        selectStockDialog.show(rootLayout);
    }

    /**
     * 排列顺序为：上海zqlb为5的标的（159919插在510300之后）--其它市场zqlb为5的标的--上海其它标的--其它市场其它标的
     */
    private List<TypeTmenu> sortStockList(List<TypeTmenu> data) {
        // Entries with zqlb 5 are split by market == 1 into two buckets, as are all other entries;
        // null or nameless entries are dropped.
        List<TypeTmenu> mResultList = new ArrayList<>();
        List<TypeTmenu> mSHZBRightList = new ArrayList<>();//上海市场，zqlb为5
        List<TypeTmenu> mSHPTAGList = new ArrayList<>();//上海市场，其它类别
        List<TypeTmenu> mOtherOptionList = new ArrayList<>();//其它市场，zqlb为5
        List<TypeTmenu> mOtherStockList = new ArrayList<>();//其它市场，其它类别
        TypeTmenu szETF = null;// 代码为159919的标的
        TypeTmenu shETF = null;// 代码为510300的标的

        if (data != null && data.size() > 0){
            for (TypeTmenu typeTmenu : data) {
                if (typeTmenu == null || StringUtils.isEmpty(typeTmenu.name)) {
                    continue;
                }
                if (typeTmenu.zqlb == 5) {

                    if (typeTmenu.market == 1) {//上海
                        mSHZBRightList.add(typeTmenu);
                        // 510300 stays in the market-1 bucket and is only remembered as the anchor
                        // for 159919.
                        if ("510300".equals(typeTmenu.code)) {
                            shETF = typeTmenu;
                        }
                    } else {
                        // Only 159919 outside market 1 is held aside; a 159919 entry with market 1
                        // is sorted like any other.
                        if ("159919".equals(typeTmenu.code)) {
                            szETF = typeTmenu;
                        } else {
                            mOtherOptionList.add(typeTmenu);
                        }
                    }

                } else {
                    if (typeTmenu.market == 1) {
                        //上海
                        mSHPTAGList.add(typeTmenu);
                    } else {
                        mOtherStockList.add(typeTmenu);
                    }
                }
            }
        }

        // Uses TypeTmenu's natural ordering. Sorting before the insert keeps 159919 directly after
        // 510300 instead of letting it fall into sorted order.
        Collections.sort(mSHZBRightList);
        if (szETF != null) {
            if (shETF != null) {// 放在510300之后
                // Ends at the last 510300 found. E.g. sorted [A, 510300, B] gives index 1, so
                // 159919 is inserted at 2: [A, 510300, 159919, B].
                int index= -1;
                for(int i = 0; i < mSHZBRightList.size(); i++){
                    TypeTmenu typeTmenu = mSHZBRightList.get(i);
                    if(typeTmenu != null && !StringUtils.isEmpty(typeTmenu.code)) {
                        if (TextUtils.equals("510300",typeTmenu.code)) {
                            index = i;
                        }
                    }
                }
                if (index != -1) {
                    if (index == mSHZBRightList.size()-1) {
                        mSHZBRightList.add(szETF);
                    } else {
                        mSHZBRightList.add(index + 1,szETF);
                    }
                }
            } else {
                // Without a 510300 anchor, 159919 joins the other-market zqlb 5 bucket and is
                // sorted with it.
                mOtherOptionList.add(szETF);
            }
        }
        Collections.sort(mSHPTAGList);
        Collections.sort(mOtherOptionList);
        Collections.sort(mOtherStockList);

        // Result order: market-1 zqlb 5, other-market zqlb 5, market-1 others, then other-market
        // others.
        if (mSHZBRightList.size() > 0) {
            mResultList.addAll(mSHZBRightList);
        }
        if (mOtherOptionList.size() > 0) {
            mResultList.addAll(mOtherOptionList);
        }
        if (mSHPTAGList.size() > 0) {
            mResultList.addAll(mSHPTAGList);
        }
        if (mOtherStockList.size() > 0) {
            mResultList.addAll(mOtherStockList);
        }

        return mResultList;
    }

    @Override
    protected void initTitleBar() {
        // These ids must exist in the layout set by initData, so that method has to run first.
        rootLayout = findViewById(R.id.ll_root);
        dateLayout = findViewById(R.id.ll_date);
        titleView = findViewById(R.id.tv_title);
        backView = findViewById(R.id.tv_back);
        stockView = findViewById(R.id.tv_bd);
        startDateView = findViewById(R.id.tv_start);
        endDateView = findViewById(R.id.tv_end);
        queryView = findViewById(R.id.tv_query);

        View searchView = findViewById(R.id.search_btn);
        searchView.setOnClickListener(this);

        // initListeners writes into this bundle, so it depends on this method having run first.
        mBundle = new Bundle();
    }

    @Override
    protected void loadRequestData() {
        // The remaining click listeners are attached here; search_btn got its listener in
        // initTitleBar.
        backView.setOnClickListener(this);
        startDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);
        queryView.setOnClickListener(this);
        stockView.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_options_query_manage);
    }

    private void showDatePicker(String date, TextView view) {
        // Calendar months are zero-based, so one is added before the month goes to the picker.
        Calendar calendar = DateUtils.convertorCalendar(date, "yyyy年MM月dd日");
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window is dimmed here directly rather than through setDimmed, and the dismiss
        // listener below restores it.
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        DatePickerWindow datePickerWindow = new DatePickerWindow(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), new DatePickerWindow.OnSelectDateListener() {
            @Override
            public void onSelectDate(int year, int month, int day) {
                // Month and day are padded with unitFormat and written both as display text and as
                // a yyyyMMdd field; any view other than tv_start writes endDate.
                view.setText(year + "年" + DateUtils.unitFormat(month) + "月" + DateUtils.unitFormat(day) + "日");
                if (view.getId() == R.id.tv_start) {
                    startDate = year + DateUtils.unitFormat(month) + DateUtils.unitFormat(day);
                } else {
                    endDate = year + DateUtils.unitFormat(month) + DateUtils.unitFormat(day);
                }
            }
        });
        datePickerWindow.show(rootLayout);
        // The listener is attached after show(); it only restores full window alpha.
        datePickerWindow.setOnDismissListener(() -> {
            WindowManager.LayoutParams lp12 = getWindow().getAttributes();
            lp12.alpha = 1f;
            getWindow().setAttributes(lp12);
        });
    }

    private void setDimmed(boolean isDimmed) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (isDimmed) {
            lp.alpha = 0.7f;
        } else {
            lp.alpha = 1f;
        }
        getWindow().setAttributes(lp);
    }

    /**
     * This screen does nothing with messages from the base handler.
     */
    @Override
    public void handleMessage2(Message msg) {

    }

}
