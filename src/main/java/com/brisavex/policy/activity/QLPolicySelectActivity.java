/*
 * Lets the user pick an underlying from the app's T-quote menu in a spinner and a strategy from a
 * list. Tapping a strategy opens the trade screen for that list position and the selected
 * underlying. initTitleBar looks up views in the layout that initData sets, loadRequestData fills
 * both adapters from those views, and initListeners reads the spinner and the underlyings list
 * that loadRequestData filled, so these steps depend on that order.
 */
package com.brisavex.policy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.options.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Strategy trading entry: pick an underlying of the T-quote menu and one of the 14 strategies,
 * then QLPolicyTradeActivity opens with "visible_index" (the strategy, its pageType) and
 * "sub_index" (the underlying).
 */
public class QLPolicySelectActivity extends BaseActivity {

    /**
     * Indexed by QLPolicyTradeActivity's pageType 0-13.
     */
    private static final String[] POLICY_NAMES = {"保护性买入", "备兑卖出", "买入认购", "买入认沽",
            "卖出认沽", "卖出认购", "买入跨式", "卖出跨式", "牛市认购价差", "熊市认沽价差",
            "牛市认沽价差", "熊市认购价差", "合成多头", "合成空头"};

    /**
     * These are kept in step with the spinner's labels, so spinner position i and underlyings
     * index i name the same menu entry.
     */
    private final List<TypeTmenu> underlyings = new ArrayList<>();
    private Spinner underlyingSpinner;
    private ListView policyListView;

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_policy_select);
    }

    @Override
    protected void initTitleBar() {
        ((TextView) findViewById(R.id.tv_title)).setText("策略交易");
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        underlyingSpinner = findViewById(R.id.spinner_underlying);
        policyListView = findViewById(R.id.lv_policy);
    }

    @Override
    protected void loadRequestData() {
        // The list is cleared first so that a repeated load does not append the menu a second
        // time.
        underlyings.clear();
        List<String> names = new ArrayList<>();
        for (TypeTmenu menu : app.mTMenu.menuList) {
            // Null entries are skipped in both lists at once, which keeps the spinner's positions
            // aligned with underlyings.
            if (menu == null) continue;
            underlyings.add(menu);
            names.add(menu.name + "(" + menu.code + ")");
        }
        ArrayAdapter<String> underlyingAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        underlyingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        underlyingSpinner.setAdapter(underlyingAdapter);
        // The list shows POLICY_NAMES in array order, so a tapped position is directly the
        // pageType handed on.
        policyListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, POLICY_NAMES));
    }

    @Override
    protected void initListeners() {
        policyListView.setOnItemClickListener((parent, view, position, id) -> {
            int index = underlyingSpinner.getSelectedItemPosition();
            // With an empty menu the spinner has no selection and reports position -1, which is
            // caught here before any index is used.
            if (index < 0 || index >= underlyings.size()) {
                Toast.makeText(this, "没有可选的标的", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(this, QLPolicyTradeActivity.class);
            intent.putExtra("visible_index", position);
            // The TypeTmenu object itself travels as an extra, so the trade screen receives the
            // whole entry rather than just its code.
            intent.putExtra("sub_index", underlyings.get(index));
            startActivity(intent);
        });
    }

    @Override
    public void handleMessage2(Message msg) {
    }
}
