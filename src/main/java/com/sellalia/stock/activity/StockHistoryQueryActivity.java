/*
 * Collects a start and end date, validates the range and passes it to whatever listener the hosted
 * table registered. BaseActivity's hooks build it in steps: initViews reads "query_type", initData
 * sets the layout, and initTitleBar finds the views and sets the default dates. loadRequestData
 * then wires the clicks and initListeners places the fragment with the initial range, so both need
 * initTitleBar to have run first. startDate and endDate are shared state: the date picker writes
 * them and submitQuery reads them. The fragment learns of later changes only through onQueryClick.
 */
package com.sellalia.stock.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.view.DatePickerWindow;
import com.sellalia.hstrade.R;
import com.sellalia.stock.fragment.HistoryQueryFragment;
import com.sellalia.utils.DateUtils;

import java.util.Calendar;

/**
 * Stock history query with a date range; the table itself is HistoryQueryFragment, which listens
 * for the query button through OnQueryClickListener. Opened from the stock query menu with
 * "query_type" ("tra_股票" + label).
 */
public class StockHistoryQueryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Told the chosen range (yyyyMMdd) when the query button is pressed.
     */
    public interface OnQueryClickListener {
        void onQueryClick(String startDate, String endDate);
    }

    /**
     * Stays null until the fragment registers; then a valid query passes its checks and notifies
     * no one.
     */
    private OnQueryClickListener queryClickListener;
    private String queryType;
    /**
     * Both dates are kept as yyyyMMdd strings, while the two text views show the same dates as
     * yyyy年MM月dd日.
     */
    private String startDate;
    private String endDate;
    private LinearLayout rootLayout;
    private TextView titleView;
    private TextView startDateView;
    private TextView endDateView;

    public void setOnQueryClickListener(OnQueryClickListener listener) {
        this.queryClickListener = listener;
    }

    @Override
    protected void initViews() {
        queryType = getIntent().getStringExtra("query_type");
        // A missing extra becomes "" so that the replace call in initTitleBar and the fragment
        // bundle never receive null.
        if (queryType == null) {
            queryType = "";
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_stock_history_query);
    }

    @Override
    protected void initTitleBar() {
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        titleView = (TextView) findViewById(R.id.tv_title);
        startDateView = (TextView) findViewById(R.id.tv_start);
        endDateView = (TextView) findViewById(R.id.tv_end);
        // Only the "tra_股票" prefix is dropped from the label, so "tra_股票历史成交" shows as "历史成交".
        titleView.setText(queryType.replace("tra_股票", ""));

        // The default range is the last month up to today, as the options history query uses.
        startDate = DateUtils.getLastMonthDate(1, "yyyyMMdd");
        endDate = DateUtils.getCurDate();
        // showDatePicker parses the view text back with this same yyyy年MM月dd日 pattern, so the two
        // formats must stay identical.
        startDateView.setText(DateUtils.convertorDate(startDate, "yyyyMMdd", "yyyy年MM月dd日"));
        endDateView.setText(DateUtils.convertorDate(endDate, "yyyyMMdd", "yyyy年MM月dd日"));
    }

    @Override
    protected void loadRequestData() {
        findViewById(R.id.tv_back).setOnClickListener(this);
        startDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);
        findViewById(R.id.tv_query).setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        // The fragment receives only the initial range here; any range picked later reaches it
        // through onQueryClick.
        Bundle bundle = new Bundle();
        bundle.putString("query_type", queryType);
        bundle.putString("startdate", startDate);
        bundle.putString("enddate", endDate);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_content, HistoryQueryFragment.newInstance(bundle));
        transaction.commit();
    }

    @Override
    public void handleMessage2(Message msg) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            finish();
        } else if (v.getId() == R.id.tv_start) {
            showDatePicker(startDateView);
        } else if (v.getId() == R.id.tv_end) {
            showDatePicker(endDateView);
        } else if (v.getId() == R.id.tv_query) {
            submitQuery();
        }
    }

    /**
     * Same range checks as the statement screen: at most 60 days, end not before start.
     */
    private void submitQuery() {
        // An over-long span is rejected with the tip dialog before the ordering check runs.
        if (DateUtils.daysBetween(endDate, startDate) > 60) {
            showDialog(getResources().getString(R.string.query_maxday_tip));
            return;
        }
        long startTime = DateUtils.convertorCalendar(startDate, "yyyyMMdd").getTimeInMillis();
        long endTime = DateUtils.convertorCalendar(endDate, "yyyyMMdd").getTimeInMillis();
        // The tolerance is 1000 ms. Equal dates give 0 and pass, while an end one day before the
        // start gives -86,400,000 and is refused.
        if (endTime - startTime < -1000) {
            Toast.makeText(this, "结束日期小于开始日期", Toast.LENGTH_LONG).show();
            return;
        }
        if (queryClickListener != null) {
            queryClickListener.onQueryClick(startDate, endDate);
        }
    }

    private void showDatePicker(final TextView dateView) {
        // The picker opens on the date shown in the view, read back from its display text rather
        // than from the stored field.
        Calendar calendar = DateUtils.convertorCalendar(dateView.getText().toString().trim(), "yyyy年MM月dd日");
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window is dimmed to 0.7 while the picker is open; the dismiss listener below
        // restores it to 1.0.
        params.alpha = 0.7f;
        getWindow().setAttributes(params);
        // Calendar.MONTH is zero-based, so 1 is added; the callback's month is joined directly
        // into the yyyyMMdd string.
        DatePickerWindow window = new DatePickerWindow(this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                (year, month, dayOfMonth) -> {
                    String date = year + DateUtils.unitFormat(month) + DateUtils.unitFormat(dayOfMonth);
                    dateView.setText(DateUtils.convertorDate(date, "yyyyMMdd", "yyyy年MM月dd日"));
                    // The view id decides which date is updated. Nothing is validated here; range
                    // checks happen only when the query button is pressed.
                    if (dateView.getId() == R.id.tv_start) {
                        startDate = date;
                    } else {
                        endDate = date;
                    }
                });
        window.show(rootLayout);
        window.setOnDismissListener(() -> {
            WindowManager.LayoutParams params1 = getWindow().getAttributes();
            params1.alpha = 1.0f;
            getWindow().setAttributes(params1);
        });
    }
}
