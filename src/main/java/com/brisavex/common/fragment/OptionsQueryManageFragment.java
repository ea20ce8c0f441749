/*
 * Puts one query list into fl_content, chosen from the query type in the arguments. Types naming
 * operation records get the transfer-record list with the account flag. Every other type gets the
 * generic list, with the type passed on.
 */
package com.brisavex.common.fragment;

import android.os.Bundle;
import android.os.Message;

import androidx.fragment.app.Fragment;

import com.sellalia.common.base.BaseFragment;
import com.sellalia.options.R;

/**
 * 查询页的标签形式：按查询类型（交易配置的节名）放入对应的查询列表。
 * 银衍/银证操作记录用出入金流水列表，其余类型用通用查询列表
 */
public class OptionsQueryManageFragment extends BaseFragment {

    private static final String KEY_QUERY_TYPE = "query_type";
    private static final String KEY_IS_BANK = "isBank";

    /**
     * @param queryType 交易配置中的查询节名，如 opt_银衍操作记录
     * @param isBank    true 为期权账户的银衍记录，false 为股票账户的银证记录
     */
    public static OptionsQueryManageFragment newInstance(String queryType, boolean isBank) {
        OptionsQueryManageFragment fragment = new OptionsQueryManageFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_QUERY_TYPE, queryType);
        bundle.putBoolean(KEY_IS_BANK, isBank);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_query_manage;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        // A child already in the container is kept, so entering again does not replace it or reset
        // it.
        if (getChildFragmentManager().findFragmentById(R.id.fl_content) != null) {
            return;
        }
        // With no arguments, the type is "" and isBank is true, which leads to the generic list
        // with an empty type.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        String queryType = args.getString(KEY_QUERY_TYPE, "");
        boolean isBank = args.getBoolean(KEY_IS_BANK, true);
        Fragment child;
        // This is a substring test, so any section name that contains the words matches.
        if (queryType.contains("操作记录")) {
            // The record list picks its account by this preference.
            app.spUtils.putString("transferType", isBank ? "transfer_type_qq" : "transfer_type");
            Bundle bundle = new Bundle();
            bundle.putBoolean(KEY_IS_BANK, isBank);
            child = BankQueryFragment1.newInstance(bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(KEY_QUERY_TYPE, queryType);
            child = QueryFragment2.newInstance(bundle);
        }
        getChildFragmentManager().beginTransaction().replace(R.id.fl_content, child).commitAllowingStateLoss();
    }

    /**
     * Empty, because the child lists send and handle their own queries.
     */
    @Override
    public void handleResponse(Message msg) {
    }
}
