/*
 * Queries an options customer statement, either daily or monthly, for a date range chosen with a
 * spinner and date pickers. startDate and endDate are kept as yyyyMMdd strings and shown as
 * yyyy年MM月dd日 text. initTitleBar finds the views and selects the daily type, which fills in
 * default dates; initListeners then passes those dates and the query type to a QueryFragment2 in
 * fl_content, so this order is required. Later searches check the range and call refreshWithFlag
 * on that fragment.
 */
package com.brisavex.common.activity;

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

import com.brisavex.common.fragment.QueryFragment2;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.view.DatePickerWindow;
import com.sellalia.options.R;
import com.sellalia.statistics.adapter.SpinnerArraryAdapter;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.HqPledgedUtils;

import java.util.Calendar;

public class OptionsCustomerStatementActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout rootLayout;

    public TextView titleView;
    public TextView backView;
    public TextView bdView;

    public TextView startView;
    public TextView endView;
    public TextView queryView;
    public TextView zhiView;

    private BaseFragment fragment;
    private Bundle args;

    private Spinner typeSpinner;
    private String[] typeNames = new String[]{
            "日结算单",
            "月结算单"};
    /**
     * Both dates use the yyyyMMdd form, which submitQuery parses and QueryFragment2 receives.
     */
    public String startDate;
    public String endDate;

    /**
     * "0" means daily and "1" means monthly; in daily mode, picking a start date also moves
     * endDate.
     */
    private String dateType = "0";
    private String queryType;

    @Override
    protected void initViews() {
        queryType = getIntent().getStringExtra("query_type");
    }

    @Override
    protected void initTitleBar() {
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        LinearLayout dateLayout = (LinearLayout) findViewById(R.id.ll_date);

        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);
        bdView = (TextView) findViewById(R.id.tv_bd);
        bdView.setVisibility(View.GONE);

        startView = (TextView) findViewById(R.id.tv_start);
        endView = (TextView) findViewById(R.id.tv_end);
        queryView = (TextView) findViewById(R.id.tv_query);

        findViewById(R.id.search_btn).setOnClickListener(this);

        typeSpinner = (Spinner) findViewById(R.id.spinner_type);
        zhiView = (TextView) findViewById(R.id.tv_zhi);

        args = new Bundle();
        initScreenSize();

        typeSpinner.setSelection(0);
        // Called directly so the defaults are set before initListeners copies startDate and
        // endDate into args, rather than waiting for a spinner callback.
        onTypeSelected(0);
    }

    private void initScreenSize() {
        initSpinner(typeNames, typeSpinner, new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onTypeSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //NO_OP
            }
        });
    }

    @Override
    protected void initListeners() {
        titleView.setText(queryType);
        // The fragment gets the intent's query type with an "opt_期权" prefix, while the title shows
        // it without the prefix.
        args.putString("query_type", "opt_期权" + queryType);
        args.putString("startdate", startDate);
        args.putString("enddate", endDate);
        args.putString("qu_flag", "0");
        fragment = QueryFragment2.newInstance(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_content, fragment);
        transaction.commit();
    }

    @Override
    protected void loadRequestData() {
        backView.setOnClickListener(this);
        startView.setOnClickListener(this);
        endView.setOnClickListener(this);
        queryView.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_customer_statement);
    }

    private void showDatePicker(String dateStr, final TextView dateTv) {
        Calendar calendar = DateUtils.convertorCalendar(dateStr, "yyyy年MM月dd日");
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to pass a 1-based month to the picker.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // The window is dimmed while the picker is open, and the dismiss listener below sets alpha
        // back to 1.0.
        attributes.alpha = 0.7f;
        getWindow().setAttributes(attributes);
        DatePickerWindow mDatePickerWindow = new DatePickerWindow(this, year, month, day, (year1, month1, day1) -> {
            dateTv.setText(year1 + "年" + DateUtils.unitFormat(month1) + "月" + DateUtils.unitFormat(day1) + "日");
            if (dateTv.getId() == R.id.tv_start) {
                // Stored without separators to match the yyyyMMdd form; for the end view, only
                // endDate changes.
                startDate = year1 + DateUtils.unitFormat(month1) + DateUtils.unitFormat(day1);
                if (TextUtils.equals(dateType, "0")) {
                    endDate = startDate;
                }
            } else {
                endDate = year1 + DateUtils.unitFormat(month1) + DateUtils.unitFormat(day1);
            }
        });
        mDatePickerWindow.show(rootLayout);
        mDatePickerWindow.setOnDismissListener(() -> {
            WindowManager.LayoutParams restored = getWindow().getAttributes();
            restored.alpha = 1.0f;
            getWindow().setAttributes(restored);
        });
    }

    private void initSpinner(String[] data, Spinner spinner, AdapterView.OnItemSelectedListener listener) {
        SpinnerArraryAdapter adapter = new SpinnerArraryAdapter(OptionsCustomerStatementActivity.this, data, 14);
        // Selecting position 0 here, before the adapter and listener are set, does not trigger
        // onTypeSelected.
        spinner.setSelection(0, true);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(listener);
    }

    /**
     * Each change of type resets the dates to that type's defaults and drops any dates picked
     * earlier: daily uses the last trade date for both ends, and monthly uses the first and last
     * day of the previous month.
     */
    private void onTypeSelected(int position) {
        startView.setVisibility(View.VISIBLE);
        if (position == 0) {//日结算单
            dateType = "0";
            zhiView.setVisibility(View.GONE);
            endView.setVisibility(View.GONE);
            String lastTrade1 = HqPledgedUtils.getLastTradeDate();
            startView.setText(DateUtils.convertorDate(lastTrade1, "yyyyMMdd", "yyyy年MM月dd日"));
            startDate = lastTrade1;
            endDate = lastTrade1;
        } else if (position == 1) {//月结算单
            dateType = "1";
            zhiView.setVisibility(View.VISIBLE);
            endView.setVisibility(View.VISIBLE);
            startView.setText(DateUtils.getLastMonthFirstDay("yyyy年MM月dd日"));
            endView.setText(DateUtils.getLastMonthLastDay("yyyy年MM月dd日"));
            startDate = DateUtils.getLastMonthFirstDay("yyyyMMdd");
            endDate = DateUtils.getLastMonthLastDay("yyyyMMdd");
        }
    }

    @Override
    public void handleMessage2(Message msg) {

    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_back) {
            finish();
        } else if (view.getId() == R.id.search_btn) {
            // Only when both dates are empty is the refresh sent without the checks in
            // submitQuery.
            if (TextUtils.isEmpty(startDate) && TextUtils.isEmpty(endDate)) {
                if (fragment instanceof QueryFragment2) {
                    ((QueryFragment2) fragment).refreshWithFlag(startDate, endDate, dateType);
                }
            } else {
                submitQuery();
            }

        } else if (view.getId() == R.id.tv_start) {
            showDatePicker(startView.getText().toString().trim(), startView);
        } else if (view.getId() == R.id.tv_end) {
            showDatePicker(endView.getText().toString().trim(), endView);
        } else if (view.getId() == R.id.tv_query) {
            submitQuery();
        }
    }

    private void submitQuery() {
        // A range whose day count from DateUtils.daysBetween exceeds 60, for example a start and
        // an end 70 days apart, is rejected with a dialog and no query is sent.
        int day = DateUtils.daysBetween(endDate, startDate);
        if (day > 60) {
            showDialog(getResources().getString(R.string.query_maxday_tip));
            return;
        }
        long timeStart = DateUtils.convertorCalendar(startDate, "yyyyMMdd").getTimeInMillis();
        long timeEnd = DateUtils.convertorCalendar(endDate, "yyyyMMdd").getTimeInMillis();
        long diff = timeEnd - timeStart;
        // A negative difference in milliseconds means the end falls before the start; the 1000 ms
        // margin lets equal dates pass, as in the daily case where both ends match.
        if (diff < -1000) {
            Toast.makeText(this, "结束日期小于开始日期", Toast.LENGTH_LONG).show();
            return;
        }
        if (fragment instanceof QueryFragment2) {
            ((QueryFragment2) fragment).refreshWithFlag(startDate, endDate, dateType);
        }
    }
}
