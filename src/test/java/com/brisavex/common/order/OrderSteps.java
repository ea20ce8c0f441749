package com.brisavex.common.order;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.brisavex.common.fragment.OrderOptionsFragment;
import com.google.gson.Gson;
import com.sellalia.TradeSession;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.basenew.SplashSteps;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.service.RequestTmenuInfor;
import com.sellalia.localserver.LocalServer;
import com.sellalia.localserver.Market;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.options.R;
import com.sellalia.utils.SPUtils;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Steps of the options order tests: the start the order page needs (quote link, the T-quote menu the
 * app loads at start, the options login), the page opened for a contract as the T-quote's long press
 * opens it, and the dialogs and list rows the user acts on.
 */
final class OrderSteps {

    private OrderSteps() {
    }

    /** Starts the server, links the quotes, loads the T-quote menu and logs in to options. */
    static LocalServer start() throws Exception {
        LocalServer server = TradeSession.startServer();
        QlMobileApp app = QlMobileApp.getInstance();
        SplashSteps.waitFor("quote connection", () -> NettyManager.getInstance().getHqNet().isConnected() ? app.mHqNet : null);
        RequestTmenuInfor.getInstance(RuntimeEnvironment.getApplication()).start();
        SplashSteps.waitFor("T-quote menu", () -> app.spUtils.getString("txbj_menu").isEmpty() ? null : app.mTMenu);
        TradeSession.loginOptions();
        // the app's clock is not the server's: the expiry tip would stop every order for a dialog
        app.spUtils.putBoolean("is_risk_remind", false);
        return server;
    }

    /** An in-the-money call of the second expiry of 50ETF. */
    static Market.Instrument contract(LocalServer server) {
        Market.Instrument etf50 = server.market.underlyings().get(0);
        List<Market.Instrument> chain = server.market.chain(etf50, server.market.expiriesOf(etf50).get(1));
        return chain.get(2);
    }

    /**
     * Stores the contract as the T-quote's long press does, opens the order tab of SubMainActivity
     * and waits for the quote (the opposite price) and the maximum quantity.
     */
    static ActivityController<SubMainActivity> openOrderPage(Market.Instrument contract) throws InterruptedException {
        ZxStockInfo info = new ZxStockInfo();
        info.name = contract.name;
        info.market = (byte) contract.market;
        info.zqdm = contract.code;
        info.hytype = contract.call ? "C" : "P";
        info.priceTimes = (byte) contract.priceTimes;
        info.zqlb = (byte) contract.zqlb;
        SPUtils.getInstance(RuntimeEnvironment.getApplication()).putString("hyinfo", new Gson().toJson(info));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SubMainActivity.class).putExtra("sub_index", 4);
        ActivityController<SubMainActivity> page = Robolectric.buildActivity(SubMainActivity.class, start).setup();
        View root = form(page.get()).getView();
        TradeSession.await(() -> !"0.000".equals(((TextView) root.findViewById(R.id.tv_bPrice)).getText().toString())
                && ((TextView) root.findViewById(R.id.tv_buy_num)).getText().toString().matches("买开:\\d+"));
        return page;
    }

    /** Taps the row of the positions tab that names the contract, once the tab lists it. */
    static void pickPosition(View root, String name) throws InterruptedException {
        TradeSession.await(() -> rowOf(root, name) != null);
        ListView positions = root.findViewById(R.id.lv_positions);
        int index = indexOf(positions, name);
        positions.performItemClick(rowOf(positions, name), index, index);
    }

    static OrderOptionsFragment form(FragmentActivity page) {
        return (OrderOptionsFragment) page.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    static DialogFragment confirmDialog(FragmentActivity page) {
        return (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("orderConfirmDialog");
    }

    /** Waits for the order confirmation and presses its confirm button. */
    static void confirm(FragmentActivity page) throws InterruptedException {
        TradeSession.await(() -> confirmDialog(page) != null && confirmDialog(page).getDialog() != null
                && confirmDialog(page).getDialog().isShowing());
        confirmDialog(page).getDialog().findViewById(R.id.btn_confirm).performClick();
    }

    /** Whether a showing dialog has a text that contains the given one. */
    static boolean dialogShows(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && contains(dialog.getWindow().getDecorView(), text)) {
                return true;
            }
        }
        return false;
    }

    static boolean contains(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The row (as its adapter draws it) of a shown list under the view that contains the text, null if
     * none. Rows come from the adapter: the looper's clock stands, so lists are not laid out.
     */
    static View rowOf(View view, String text) {
        if (view instanceof ListView) {
            int index = indexOf((ListView) view, text);
            return index < 0 ? null : ((ListView) view).getAdapter().getView(index, null, (ListView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = rowOf(((ViewGroup) view).getChildAt(i), text);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    /** The position of the row of a shown list that contains the text, -1 if none. */
    static int indexOf(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; list.isShown() && adapter != null && i < adapter.getCount(); i++) {
            if (contains(adapter.getView(i, null, list), text)) {
                return i;
            }
        }
        return -1;
    }
}
