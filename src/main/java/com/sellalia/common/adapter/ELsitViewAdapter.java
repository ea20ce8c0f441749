/*
 * Adapts two parallel lists to an expandable list. accounts.get(i) is group i and
 * shareholders.get(i) holds its child rows. Both lists are held by reference, not copied. Each
 * group row shows the account name plus either a current-account mark or a remove button, and
 * pressing remove reports the name and the constructor's type to removeListener. Child rows show
 * one shareholder string each and cannot be selected.
 */
package com.sellalia.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.bean.Account;

import java.util.List;

/**
 * Saved accounts (groups) with their shareholder accounts (children). While logged in, group 0 is
 * the current account: it is marked and can't be removed; every other account can.
 */
public class ELsitViewAdapter extends BaseExpandableListAdapter {

    /**
     * Told when the remove button of an account is pressed; type is the one given to the adapter
     * (0 options, 1 stock).
     */
    public interface AccountRemoveListener {
        void onAccountRemove(String accName, int type);
    }

    private final Context context;
    private final List<Account> accounts;
    /**
     * Must have an entry for every account index; getChildrenCount and getChild index it by group
     * position.
     */
    private final List<List<String>> shareholders;
    private final boolean isLogin;
    private final int type;
    private final AccountRemoveListener removeListener;

    public ELsitViewAdapter(Context context, List<Account> accounts, List<List<String>> shareholders,
                            boolean isLogin, int type, AccountRemoveListener removeListener) {
        this.context = context;
        // Not copied, so the caller's later changes show only after notifyDataSetChanged.
        this.accounts = accounts;
        this.shareholders = shareholders;
        this.isLogin = isLogin;
        this.type = type;
        this.removeListener = removeListener;
    }

    @Override
    public int getGroupCount() {
        return accounts.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An empty inner list gives a group with no children; a missing entry for this group
        // throws.
        return shareholders.get(groupPosition).size();
    }

    @Override
    public Account getGroup(int groupPosition) {
        return accounts.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return shareholders.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they do not follow an account when the lists are reordered.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Recycled rows keep their old state, so visibility and the click listener below are set
        // again on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_account_group, parent, false);
        }
        final Account account = accounts.get(groupPosition);
        TextView nameView = convertView.findViewById(R.id.tv_account_name);
        TextView stateView = convertView.findViewById(R.id.tv_account_state);
        TextView removeView = convertView.findViewById(R.id.tv_account_remove);
        nameView.setText(account.accName);
        // When logged in, group 0 shows the state mark and hides remove, while group 1 and later
        // show remove; when logged out, every group shows remove.
        boolean current = isLogin && groupPosition == 0;
        stateView.setVisibility(current ? View.VISIBLE : View.GONE);
        removeView.setVisibility(current ? View.GONE : View.VISIBLE);
        // The lambda captures the account bound this time, so a recycled row reports its current
        // account; removeListener is called without a null check.
        removeView.setOnClickListener(v -> removeListener.onAccountRemove(account.accName, type));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_account_child, parent, false);
        }
        TextView shareholderView = convertView.findViewById(R.id.tv_shareholder);
        shareholderView.setText(getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
