/*
 * Lists the holder accounts of either the stock account or the options account kept on
 * QlMobileApp, and hands the tapped StockHolderInfo to a ChooseClickListener. The arguments carry
 * only which account to use. onCreateView reads them, copies that account's gdzhList into holders,
 * and wires a HolderAdapter and a click handler that both read holders by position. A tap closes
 * the dialog and then calls the listener.
 */
package com.sellalia.common.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.AccountInfo.StockHolderInfo;
import com.sellalia.utils.KcbCybUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 股东账号选择对话框：列出股票或期权账户的股东账号，点击一项后关闭并回调
 */
public class SingleChooseDialogFragment extends DialogFragment {
    /**
     * The argument key whose value createArguments stores and onCreateView reads to pick the
     * account.
     */
    private static final String KEY_FROM = "from_where";

    private ChooseClickListener chooseClickListener;
    /**
     * Refilled in each onCreateView, so the rows show the account list as it was when the view was
     * built.
     */
    private final List<StockHolderInfo> holders = new ArrayList<>();

    public interface ChooseClickListener {
        void onChoose(StockHolderInfo stockHolderInfo);
    }

    /**
     * @param from "from_gp" lists the stock account's holders; anything else the options account's.
     */
    public static Bundle createArguments(String from) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_FROM, from);
        return bundle;
    }

    /**
     * The listener is held in a field, so a fragment the system recreates has none.
     */
    public static SingleChooseDialogFragment newInstance(Bundle bundle, ChooseClickListener listener) {
        SingleChooseDialogFragment fragment = new SingleChooseDialogFragment();
        fragment.setArguments(bundle);
        fragment.chooseClickListener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View rootView = inflater.inflate(R.layout.ql_dialog_single_choice, container, false);

        // Missing arguments or a missing key give "", which selects the options account.
        String from = getArguments() == null ? "" : getArguments().getString(KEY_FROM, "");
        QlMobileApp app = QlMobileApp.getInstance();
        AccountInfo accountInfo = "from_gp".equals(from) ? app.gpAccountInfo : app.qqAccountInfo;
        // Cleared first because onCreateView can run again for the same fragment instance.
        holders.clear();
        holders.addAll(accountInfo.gdzhList);

        ((TextView) rootView.findViewById(R.id.tv_title)).setText(R.string.ql_choose_gdzh);
        ListView listView = (ListView) rootView.findViewById(R.id.lv_choice);
        listView.setAdapter(new HolderAdapter(inflater));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Closes first; holders still holds the tapped entry for the lookup that follows.
            dismiss();
            if (chooseClickListener != null) {
                chooseClickListener.onChoose(holders.get(position));
            }
        });
        return rootView;
    }

    private class HolderAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        HolderAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return holders.size();
        }

        @Override
        public Object getItem(int position) {
            return holders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.ql_dialog_singlechoise_item_second, parent, false);
            }
            StockHolderInfo info = holders.get(position);
            TextView textView = (TextView) convertView.findViewById(R.id.text1);
            // Each row shows the market name, a space and the holder number; only the main account
            // gets the " 主账号" suffix.
            textView.setText(KcbCybUtil.market2Name(info.jysc) + " " + info.gdzh + (info.mainflag ? " 主账号" : ""));
            ((ImageView) convertView.findViewById(R.id.ql_btn_radio_pressed)).setImageResource(0);
            return convertView;
        }
    }
}
