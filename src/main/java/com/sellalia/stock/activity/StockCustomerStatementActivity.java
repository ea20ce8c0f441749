/*
 * Runs a stock settlement statement query. A spinner switches between daily and monthly
 * statements, the date views open a picker, and a query hands the chosen range and flag to an
 * embedded HistoryQueryFragment through queryWithFlag. startDate and endDate hold the range as
 * yyyyMMdd strings while the date views show yyyy年MM月dd日; onTypeSelected and the picker callback
 * update both forms. initTitleBar must run before initListeners, because it creates queryArgs and
 * fills the default daily dates the fragment arguments are built from. queryType comes from
 * initViews.
 */
package com.sellalia.stock.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.view.DatePickerWindow;
import com.sellalia.hstrade.R;
import com.sellalia.statistics.adapter.SpinnerArraryAdapter;
import com.sellalia.stock.fragment.HistoryQueryFragment;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.HqPledgedUtils;

import java.util.Calendar;

public class StockCustomerStatementActivity extends BaseActivity implements View.OnClickListener {

    public TextView startDateView;
    public TextView endDateView;
    public TextView queryView;

    public TextView bdView;
    public TextView titleView;
    public TextView backView;
    public TextView zhiView;

    private Spinner typeSpinner;

    private LinearLayout rootLayout;
    private String queryType;
    /**
     * Spinner entries: position 0 is the daily statement and position 1 the monthly one, matching
     * the branches in onTypeSelected.
     */
    private String[] typeNames = {"日结算单", "月结算单"};
    private Bundle queryArgs;
    private BaseFragment currentFragment;

    public String startDate;
    public String endDate;

    /**
     * Passed to queryWithFlag: "0" for a daily statement, "1" for a monthly one.
     */
    private String queryFlag = "0";

    private void initScreenSize() {
        setupSpinner(typeNames, typeSpinner, new AdapterView.OnItemSelectedListener() {
            @Override
            public void onNothingSelected(final AdapterView<?> parent) {

            }

            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                onTypeSelected(position);
            }
        });
    }

    /**
     * @Title: queryStatement
     * @Description: 结算单模块查询
     */
    private void queryStatement() {
        // A range wider than 60 days, as counted by DateUtils.daysBetween, is stopped with a
        // dialog before any query runs.
        if (DateUtils.daysBetween(endDate, startDate) > 60) {
            showDialog(getResources().getString(R.string.query_maxday_tip));
            return;
        }
        long startTime = DateUtils.convertorCalendar(startDate, "yyyyMMdd").getTimeInMillis();
        long endTime = DateUtils.convertorCalendar(endDate, "yyyyMMdd").getTimeInMillis();
        // The -1000 ms margin lets equal dates pass, and in daily mode start and end are the same
        // string, giving 0. An end date two days before the start gives about -172800000 and shows
        // the toast.
        if (endTime - startTime < -1000) {
            Toast.makeText(this, "结束日期小于开始日期", Toast.LENGTH_LONG).show();
            return;
        } else {
            // The cast is guarded, so if the fragment were of another type the query would simply
            // not run.
            if (currentFragment instanceof HistoryQueryFragment) {
                ((HistoryQueryFragment) currentFragment).queryWithFlag(startDate, endDate, queryFlag);
            }
        }
    }

    /**
     * @Description:设置spinner数据
     * @Title: setupSpinner
     */
    private void setupSpinner(final String[] data, final Spinner spinner, final AdapterView.OnItemSelectedListener listener) {
        SpinnerArraryAdapter adapter = new SpinnerArraryAdapter(this, data, 14);
        spinner.setSelection(0, true);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(listener);
    }


    private void onTypeSelected(int position) {
        // Positions other than 0 and 1 only reveal the start view and keep the previous flag and
        // dates.
        startDateView.setVisibility(View.VISIBLE);
        // Daily mode uses one day, the last trading day, as both start and end, so the end view
        // and zhiView are hidden.
        if (position == 0) {
            queryFlag = "0";
            zhiView.setVisibility(View.GONE);
            endDateView.setVisibility(View.GONE);
            String lastTradeDate = HqPledgedUtils.getLastTradeDate();

            startDateView.setText(DateUtils.convertorDate(lastTradeDate, "yyyyMMdd", "yyyy年MM月dd日"));
            startDate = lastTradeDate;
            endDate = lastTradeDate;
        } else if (position == 1) {
            // Monthly mode covers the whole previous calendar month, first to last day, in both
            // the display and query formats.
            queryFlag = "1";
            zhiView.setVisibility(View.VISIBLE);
            endDateView.setVisibility(View.VISIBLE);
            startDateView.setText(DateUtils.getLastMonthFirstDay("yyyy年MM月dd日"));
            endDateView.setText(DateUtils.getLastMonthLastDay("yyyy年MM月dd日"));
            startDate = DateUtils.getLastMonthFirstDay("yyyyMMdd");
            endDate = DateUtils.getLastMonthLastDay("yyyyMMdd");
        }
    }

    @Override
    protected void initData(final Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_customer_statement);
    }

    @Override
    protected void initViews() {
        queryType = getIntent().getStringExtra("query_type");
    }

    @Override
    protected void initListeners() {
        titleView.setText(queryType);
        // The fragment receives the title prefixed with tra_股票 and a fixed qu_flag of "0",
        // matching the daily default that onTypeSelected(0) sets in initTitleBar.
        queryArgs.putString("query_type", "tra_股票" + queryType);
        queryArgs.putString("startdate", startDate);
        queryArgs.putString("enddate", endDate);
        queryArgs.putString("qu_flag", "0");
        currentFragment = HistoryQueryFragment.newInstance(queryArgs);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace swaps out any fragment already in fl_content. currentFragment keeps the
        // reference that later queries are sent to.
        transaction.replace(R.id.fl_content, currentFragment);
        transaction.commit();
    }

    @Override
    protected void initTitleBar() {

        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        LinearLayout datell = (LinearLayout) findViewById(R.id.ll_date);
        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);
        bdView = (TextView) findViewById(R.id.tv_bd);
        bdView.setVisibility(View.GONE);
        startDateView = (TextView) findViewById(R.id.tv_start);
        endDateView = (TextView) findViewById(R.id.tv_end);
        queryView = (TextView) findViewById(R.id.tv_query);
        findViewById(R.id.search_btn).setOnClickListener(this);
        typeSpinner = (Spinner) findViewById(R.id.spinner_type);
        zhiView = (TextView) findViewById(R.id.tv_zhi);
        // Created here because initListeners writes the fragment arguments into it.
        queryArgs = new Bundle();
        initScreenSize();
        typeSpinner.setSelection(0);
        // Called directly so startDate, endDate and the date views are set right away rather than
        // waiting for the spinner's selection callback.
        onTypeSelected(0);
    }

    @Override
    protected void loadRequestData() {
        backView.setOnClickListener(this);
        startDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);
        queryView.setOnClickListener(this);
    }

    @Override
    public void handleMessage2(final Message msg) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            finish();
        } else if (v.getId() == R.id.search_btn) {
            // When either date is set, the range checks in queryStatement run. With both empty,
            // the query goes straight to the fragment with empty dates.
            if (!TextUtils.isEmpty(startDate) || !TextUtils.isEmpty(endDate)) {
                queryStatement();
            } else {
                if (currentFragment instanceof HistoryQueryFragment) {
                    ((HistoryQueryFragment) currentFragment).queryWithFlag(startDate, endDate, queryFlag);
                }
            }
        } else if (v.getId() == R.id.tv_start) {
            showDatePicker(startDateView.getText().toString().trim(), startDateView);
        } else if (v.getId() == R.id.tv_end) {
            showDatePicker(endDateView.getText().toString().trim(), endDateView);
        } else if (v.getId() == R.id.tv_query) {
            // The query view always goes through the range checks.
            queryStatement();
        }
    }

    /**
     * 显示日期选择器
     */
    private void showDatePicker(String dateText, final TextView dateView) {
        // The shown text is parsed with the display pattern, so the view must hold a date in
        // yyyy年MM月dd日 form.
        Calendar calendar = DateUtils.convertorCalendar(dateText, "yyyy年MM月dd日");
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window is dimmed to 0.7 while the picker is open and restored to 1.0 by the dismiss
        // listener below.
        params.alpha = 0.7f;
        getWindow().setAttributes(params);
        // Calendar.MONTH counts from 0, so 1 is added before the month is passed in. The
        // callback's month is then used as is.
        DatePickerWindow datePickerWindow = new DatePickerWindow(this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                (year, month, dayOfMonth) -> {
                    dateView.setText(year + "年" + DateUtils.unitFormat(month)
                            + "月" + DateUtils.unitFormat(dayOfMonth) + "日");
                    if (dateView.getId() == R.id.tv_start) {
                        startDate = year + DateUtils.unitFormat(month) + DateUtils.unitFormat(dayOfMonth);
                        // In daily mode, picking a start date also moves endDate to it, so the
                        // range stays a single day while the end view is hidden.
                        if (TextUtils.equals(queryFlag, "0")) {
                            endDate = startDate;
                        }
                    } else {
                        // Any view other than tv_start is treated as the end date.
                        endDate = year + DateUtils.unitFormat(month) + DateUtils.unitFormat(dayOfMonth);
                    }
                });
        datePickerWindow.show(rootLayout);
        datePickerWindow.setOnDismissListener(() -> {
            WindowManager.LayoutParams params1 = getWindow().getAttributes();
            params1.alpha = 1.0f;
            getWindow().setAttributes(params1);
        });
    }
}
