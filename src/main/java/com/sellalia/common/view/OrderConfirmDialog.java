/*
 * Builds an order confirmation dialog from a Bundle: a title, one text line per entry of a string
 * list, and an optional colored financing line for stock orders. Lines with the stock-account
 * prefix or the contract-account prefix are re-rendered as HTML with the account in black. Tapping
 * the stock-account line opens a SingleChooseDialogFragment whose choice goes to
 * ChangeGdAccountListener. Confirm reports to OrderConfirmListerner and cancel to
 * ChangeGdAccountListener.onCancel, each after dismiss. setOrderColor must be called before the
 * view is created, since initViews uses that field while building the account line.
 */
package com.sellalia.common.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.AccountInfo.StockHolderInfo;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.KcbCybUtil;
import com.sellalia.utils.TextSizeUtils;

import java.util.ArrayList;

public class OrderConfirmDialog extends DialogFragment implements View.OnClickListener{
    private View rootView;
    private TextView titleView;
    private LinearLayout contentLayout;
    private OrderConfirmListerner orderListener;
    private ChangeGdAccountListener changeGdAccountListener;
    /**
     * -1 until setOrderColor is called; passed with the account to the stock holder lookup.
     */
    private int orderColor = -1;
    /**
     * Set only when a content line holds the stock-account prefix; setStockAccount does nothing
     * while it is null.
     */
    private TextView stockAccountView;

    private TextView contractAccountView;

    /**
     * Taken from the "gp" argument; picks the source passed to the account chooser and gates the
     * financing line.
     */
    private boolean isStock;

    public interface OrderConfirmListerner{
        void onConfirm();
    }
    public interface ChangeGdAccountListener{
        void onCancel();
        void onAccountChanged(StockHolderInfo stockHolderInfo);
    }

    /**
     * Looks the account up in the app's stock account info using orderColor. With no match, only
     * the account is shown; otherwise the market name from jysc comes first, and a main-account
     * label follows when mainflag is set. The result is HTML meant for Html.fromHtml.
     */
    private String buildStockAccountText(String account,int orderColor) {
        StockHolderInfo stockHolderInfo = QlMobileApp.getInstance().gpAccountInfo.getStockInfoFromGdzh(account, orderColor);

        if (stockHolderInfo == null) {
            return "股东账号：" + "<font color='#000000'>" + account + "</font>";
        }

        return "股东账号：" + "<font color='#000000'>" + KcbCybUtil.market2Name(stockHolderInfo.jysc) + account + "&#160" +
                (stockHolderInfo.mainflag? " 主账号" : "") +"</font>";
    }

    private String buildContractAccountText(String account){
        return "合约账户：" + "<font color='#000000'>" + account + "</font>";
    }

    private void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_group);

        rootView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.btn_confirm).setOnClickListener(this);

        // The title also acts as a switch: when it equals the literal below, the cancel button and
        // tip are hidden and only confirm remains.
        String orderName = getArguments().getString("order_name", "");
        titleView.setText(orderName);

        if( !TextUtils.isEmpty(orderName) ){
            if ( "详情".equals(orderName) ){
                rootView.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
                rootView.findViewById(R.id.tv_tip).setVisibility(View.GONE);
            }
        }
        // A missing order_content list returns at once, so no financing line is added either.
        ArrayList<String> contents = getArguments().getStringArrayList("order_content");
        String longziBuyContent = getArguments().getString("content_longzi_buy");
        String longziSellContent = getArguments().getString("content_longzi_sell");
        isStock = getArguments().getBoolean("gp");
        if (contents == null) return;
        getArguments().getInt("order_color", -1);

        for (String content : contents) {
            TextView textView = new TextView(getActivity());
            textView.setText(content);
            TextSizeUtils.setTextSize(textView, getContext(), R.dimen.page_center_second_size);
            textView.setTextColor(getResources().getColor(R.color.ql_text_main));
            textView.setGravity(Gravity.START);
            // For the stock-account line, the text left after removing the prefix is taken as the
            // account, and the view becomes clickable. Its plain text is replaced by the HTML
            // version.
            if (!StringUtils.isEmpty(content) && content.contains("股东账号：")) {
                this.stockAccountView = textView;
                textView.setOnClickListener(this);
                textView.setBackgroundResource(R.drawable.view_back_gray);
                setStockAccount(content.replace("股东账号：", ""), orderColor);
            }
            // The contract-account line is re-rendered the same way but gets no click listener.
            if (!StringUtils.isEmpty(content) && content.contains("合约账户：")) {
                this.contractAccountView = textView;
                textView.setBackgroundResource(R.drawable.view_back_gray);
                setContractAccount(content.replace("合约账户：", ""));
            }
            if (!StringUtils.isEmpty(content) && content.contains("无法覆盖交易成本")) {
                textView.setTextColor(getResources().getColor(R.color.color_cbox_policy));
            }
            // Left padding is 15dp converted to pixels; the other paddings are raw pixels.
            textView.setPadding(DensityUtils.dip2px(getContext(), 15), 5, 5, 10);
            contentLayout.addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // Only for stock orders with at least one financing text; when both are set, the buy text
        // in red is shown and the sell text is not.
        if (isStock && (!TextUtils.isEmpty(longziBuyContent) || !TextUtils.isEmpty(longziSellContent))) {
            TextView textView = new TextView(getActivity());
            TextSizeUtils.setTextSize(textView, getContext(), R.dimen.page_center_second_size);
            textView.setPadding(DensityUtils.dip2px(getContext(), 15), 10, 5, 10);
            textView.setGravity(Gravity.START);

            if (!TextUtils.isEmpty(longziBuyContent)) {
                textView.setTextColor(getResources().getColor(R.color.qlColorTextRed));
                textView.setText(longziBuyContent);
            } else if (!TextUtils.isEmpty(longziSellContent)) {
                textView.setTextColor(getResources().getColor(R.color.qlColorTextBlue));
                textView.setText(longziSellContent);
            }

            contentLayout.addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void setOrderColor(int orderColor) {
        this.orderColor = orderColor;
    }

    /**
     * Does nothing until initViews has found a contract-account line.
     */
    public void setContractAccount(String account){
        if (contractAccountView != null) {
            contractAccountView.setText(Html.fromHtml(buildContractAccountText(account)));
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel and confirm both dismiss before calling back; cancel is reported through the
        // account listener, not the order listener.
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                if(changeGdAccountListener != null){
                    changeGdAccountListener.onCancel();
                }
                break;
            case R.id.btn_confirm:
                dismiss();
                if(orderListener != null){
                    orderListener.onConfirm();
                }

                break;
            default:
                // Any other clicked TextView containing the account label opens the chooser. The
                // choice is shown in a toast and handed to the listener, and this dialog's text
                // changes only if setStockAccount is then called.
                if (v instanceof TextView) {
                    final TextView view = (TextView) v;

                    if(view.getText().toString().contains("股东账号")){
                        SingleChooseDialogFragment
                                .newInstance(isStock ? SingleChooseDialogFragment.createArguments("from_gp") :
                                        SingleChooseDialogFragment.createArguments("from_qq"),
                                        new SingleChooseDialogFragment.ChooseClickListener() {
                                            @Override
                                            public void onChoose(StockHolderInfo stockHolderInfo) {
                                                Toast.makeText(getActivity(), "你选择的股东账号是 :" + stockHolderInfo.gdzh + (stockHolderInfo.mainflag? "主账号" : ""), Toast.LENGTH_SHORT).show();
                                                if(changeGdAccountListener != null){
                                                    changeGdAccountListener.onAccountChanged(stockHolderInfo);
                                                }
                                            }
                        }).show(getChildFragmentManager(), "");
                    }
                }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The transparent background is then replaced by the rounded drawable from the next call.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // rounded dialog background
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);

        rootView = inflater.inflate(R.layout.ql_dialog_order_confirm, container, false);
        initViews();

        return rootView;
    }


    /**
     * The bundle should carry the keys initViews reads: order_name, order_content,
     * content_longzi_buy, content_longzi_sell and gp.
     */
    public static OrderConfirmDialog newInstance(Bundle bundle) {
        OrderConfirmDialog dialog = new OrderConfirmDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Re-renders the stock-account line with a new account, for example after a chooser result.
     */
    public void setStockAccount(String account,int orderColor) {
        if (stockAccountView != null) {
            stockAccountView.setText(Html.fromHtml(buildStockAccountText(account, orderColor)));
        }
    }

    public void setOrderConfirmListener(OrderConfirmListerner orderConfirmListener){
        this.orderListener = orderConfirmListener;
    }

    public void setChangeGdAccountListener(ChangeGdAccountListener changeGdAccountListener) {
        this.changeGdAccountListener = changeGdAccountListener;
    }
}
