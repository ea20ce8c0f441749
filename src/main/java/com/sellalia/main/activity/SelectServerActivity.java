/*
 * Screen for choosing the quote server (hq) and the option (qq) and stock (gp) trade servers. The
 * address lists and the current choices live in app.spUtils under the keys addr_* and
 * select_addr_*. Tapping an address either opens a picker dialog or, for speed-test brokers,
 * routes to the network-speed screen; onRestart then re-reads the stored choices. A new quote
 * choice closes Netty connections 2, 6 and 7, reopens them on RxTimer delays, and later checks
 * app.mConnectAddress to confirm the label or fall back to the auto option. ServerDataEvent
 * messages from the EventBus change or clear a stored choice when it matches the server named in
 * the event.
 */
package com.sellalia.main.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.Notice;
import com.sellalia.common.constant.StrKey;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.hq.OptHqMDBFRespListener;
import com.sellalia.common.net.netty.hq.OptHqNettyNet;
import com.sellalia.common.service.RequestTmenuInfor;
import com.sellalia.common.view.MultifunctionDialog;
import com.sellalia.manager.StockDictManager;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.ServerDataEvent;
import com.sellalia.utils.ServerUtils;
import com.sellalia.utils.rxjava.RxTimer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.crud.DataSupport;

public final class SelectServerActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = SelectServerActivity.class.getSimpleName();
    private TextView tvTitle;
    private TextView hqAddressTV;
    private TextView qqAddressTV;
    private TextView gpAddressTV;
    private TextView backTV;
    private LinearLayout gpSelectLl;
    /**
     * Raw stored entries behind the open dialog; dialog position p maps to serverList.get(p - 1),
     * because position 0 is the auto entry.
     */
    private final List<String> serverList = new ArrayList<>();

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_select_server);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {
        // Makes sure the preference helper exists before the update methods below read from it.
        if (app.spUtils == null) {
            app.spUtils = SPUtils.getInstance(this);
        }
        // When the ini file's HaveStock/isHave value is 1, the stock trade row is hidden; its
        // label is still refreshed below.
        if (app.getMIniFile().ReadInt("HaveStock", "isHave", 0) == 1) {
            gpSelectLl.setVisibility(View.GONE);
        }
        updateHqAddress();
        updateQqAddress();
        updateGpAddress();
    }


    @Override
    public void onClick(View v) {
        // Only the back label and the three address labels get this listener (see
        // loadRequestData), so anything other than back is an address label.
        if (v.getId() == R.id.tv_back) finish();
        else showServerDialog(v);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ServerDataEvent event) {
        // Event type picks the list: 1 quote, 2 option trade, 3 stock trade. Controls type 1 drops
        // the choice back to auto and 2 replaces it with the event's new server, but only when the
        // stored choice equals the event's old server.
        switch (event.getType()) {
            case 1:
                String hqv = app.spUtils.getString("select_addr_hq");
                switch (event.getControlsType()) {
                    case 1:
                        if (TextUtils.equals(hqv, event.getOldServer())) {
                            String hqAddr = "自动连接最快站点";
                            // Passing the auto label makes connectHqServer store an empty choice
                            // and reconnect without the confirmation timers.
                            connectHqServer(hqAddr,event.getOldServer());
                        }
                        break;
                    case 2:
                        if (TextUtils.equals(hqv, event.getOldServer())) {
                            String server = event.getNewServer();
                            connectHqServer(server,event.getNewServer());
                        }
                        break;
                }
                break;
            case 2:
                String qqv = app.spUtils.getString("select_addr_trade_qq");
                switch (event.getControlsType()) {
                    case 1:
                        if (TextUtils.equals(qqv, event.getOldServer())) {
                            String hqAddr = "";
                            // An empty stored value means auto; resolveAddress turns it into the
                            // auto label.
                            app.spUtils.putString("select_addr_trade_qq", hqAddr);
                            updateQqAddress();
                        }
                        break;
                    case 2:
                        if (TextUtils.equals(qqv, event.getOldServer())) {
                            String qqAddr = event.getNewServer();
                            app.spUtils.putString("select_addr_trade_qq", qqAddr);
                            updateQqAddress();
                        }
                        break;
                }
                break;
            case 3:
                String gpv = app.spUtils.getString("select_addr_trade_gp");
                switch (event.getControlsType()) {
                    case 1:
                        if (TextUtils.equals(gpv, event.getOldServer())) {
                            String hqAddr = "";
                            app.spUtils.putString("select_addr_trade_gp", hqAddr);
                            updateGpAddress();
                        }
                        break;
                    case 2:
                        if (TextUtils.equals(gpv, event.getOldServer())) {
                            String gpAddr = event.getNewServer();
                            app.spUtils.putString("select_addr_trade_gp", gpAddr);
                            updateGpAddress();
                        }
                        break;
                }
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For speed-test brokers the choice is made on NetworkSpeedActivity, so the labels are
        // reloaded from preferences when this screen returns.
        if (BrokersInfo.BrokersUtil.isServerSpeedTestBrokers()) {
            String hqAddr = resolveAddress(app.spUtils.getArray("addr_hq"), app.spUtils.getString("select_addr_hq"));
            hqAddressTV.setText(hqAddr);

            String qqaddr = resolveAddress(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
            qqAddressTV.setText(qqaddr);

            String gpaddr = resolveAddress(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
            gpAddressTV.setText(gpaddr);
        }
    }

    @Override
    protected void initTitleBar() {
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("连接服务器选择");
        hqAddressTV = findViewById(R.id.tv_hq_address);
        qqAddressTV = findViewById(R.id.tv_qq_address);
        gpAddressTV = findViewById(R.id.tv_gp_address);
        backTV = findViewById(R.id.tv_back);
        gpSelectLl = findViewById(R.id.ll_select_gp);

        // The arrow icon marks the labels as leading to another screen (the speed-test flow in
        // showServerDialog).
        if (BrokersInfo.BrokersUtil.isServerSpeedTestBrokers()) {
            Drawable rightDrawable = getResources().getDrawable(R.mipmap.arrow_gray_right, null);
            hqAddressTV.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, rightDrawable, null);
            gpAddressTV.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, rightDrawable, null);
            qqAddressTV.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, rightDrawable, null);
        }

        if (BrokersInfo.BrokersUtil.isServerSiteAddBrokers()) {
            findViewById(R.id.tv_hq).setOnClickListener(new View.OnClickListener() {
                // Each title keeps its own tap counter; ServerUtils.checkClickCount decides, for
                // that list type, when enough taps have been made, and the counter then restarts
                // at zero.
                private int count = 0;
                @Override
                public void onClick(View v) {
                    count++;
                    if(ServerUtils.checkClickCount(1,count)){
                        count = 0;
                        Intent intent = new Intent(SelectServerActivity.this, SettingServerActivity.class);
                        // The type extra matches the list numbering used in onEvent: 1 quote, 2
                        // option trade, 3 stock trade.
                        intent.putExtra("type",1);
                        startActivity(intent);
                    }
                }
            });
            findViewById(R.id.tv_qq).setOnClickListener(new View.OnClickListener() {
                private int count = 0;
                @Override
                public void onClick(View v) {
                    count++;
                    if(ServerUtils.checkClickCount(2,count)){
                        count = 0;
                        Intent intent = new Intent(SelectServerActivity.this, SettingServerActivity.class);
                        intent.putExtra("type",2);
                        startActivity(intent);
                    }
                }
            });
            findViewById(R.id.tv_gp).setOnClickListener(new View.OnClickListener() {
                private int count = 0;
                @Override
                public void onClick(View v) {
                    count++;
                    if(ServerUtils.checkClickCount(3,count)){
                        count = 0;
                        Intent intent = new Intent(SelectServerActivity.this, SettingServerActivity.class);
                        intent.putExtra("type",3);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    protected void loadRequestData() {
        // These registrations route clicks to onClick; without them the address labels are inert.
        backTV.setOnClickListener(this);
        hqAddressTV.setOnClickListener(this);
        qqAddressTV.setOnClickListener(this);
        gpAddressTV.setOnClickListener(this);
    }

    private void showServerDialog(View v) {
        int viewId = v.getId();
        // Left null on the speed-test path, so the early return below skips the dialog after
        // navigating away.
        List<String> sourcceIps = null;
        serverList.clear();
        if (viewId == R.id.tv_hq_address) {
            if (!BrokersInfo.BrokersUtil.isServerSpeedTestBrokers()) {
                sourcceIps = app.spUtils.getArray("addr_hq");
            } else {
                StrKey.fromWhichPage = "行情服务器";
                // StrKey.fromWhichPage is shared state; it is set both statically and as an extra
                // so the speed-test screen knows which list it is serving.
                ARouterUtils.navigate("/hq/activity/NetworkSpeedActivity", new Intent().putExtra("from_which_page", StrKey.fromWhichPage), this);
            }
        } else if (viewId == R.id.tv_qq_address) {
            if (!BrokersInfo.BrokersUtil.isServerSpeedTestBrokers()) {
                sourcceIps = app.spUtils.getArray("addr_trade_qq");
            } else {
                StrKey.fromWhichPage = "期权交易";
                ARouterUtils.navigate("/hq/activity/NetworkSpeedActivity", new Intent().putExtra("from_which_page", StrKey.fromWhichPage), this);
            }
        } else if (viewId == R.id.tv_gp_address) {
            if (!BrokersInfo.BrokersUtil.isServerSpeedTestBrokers()) {
                sourcceIps = app.spUtils.getArray("addr_trade_gp");
            } else {
                StrKey.fromWhichPage = "股票交易";
                ARouterUtils.navigate("/hq/activity/NetworkSpeedActivity", new Intent().putExtra("from_which_page", StrKey.fromWhichPage), this);
            }
        }
        // An empty or missing address list shows no dialog.
        if (sourcceIps == null || sourcceIps.isEmpty()) return;
        serverList.addAll(sourcceIps);
        // One slot more than the list for the auto entry; for example, 3 stored servers give 4
        // choices, and picking position 2 maps back to serverList.get(1).
        String[] ipArr = new String[serverList.size() + 1];
        ipArr[0] = "自动连接最快站点";
        for (int i = 0; i < serverList.size(); i++) {
            // Each stored entry is split on '|' and STD.getValue with index 2 supplies the text
            // shown for it.
            ipArr[i + 1] = STD.getValue(serverList.get(i), 2, '|');
        }
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceList(ipArr, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoose(String value, int position) {
                if (v.getId() == R.id.tv_hq_address) {
                    L.d(TAG, "dialog hq_address:" + value);
                    // Choosing what the label already shows does nothing, which avoids a needless
                    // reconnect.
                    if (TextUtils.equals(hqAddressTV.getText().toString(), value)) return;
                    String tvValue;
                    // Stays true for a specific server and becomes false for the auto choice, and
                    // that choice skips all label confirmation below.
                    boolean isSelectAuto = true;
                    if (position != 0) {
                        tvValue = serverList.get(position - 1);
                    } else {
                        tvValue = value;
                    }
                    if (TextUtils.equals(tvValue, "自动连接最快站点")) {
                        hqAddressTV.setText("自动连接最快站点");
                        tvValue = "";
                        isSelectAuto = false;
                    }
                    // The full stored entry, not the shown text, is persisted; it is what
                    // resolveAddress and the connected-address checks match against.
                    app.spUtils.putString("select_addr_hq", tvValue);
                    OptHqNettyNet hqNet = (OptHqNettyNet) NettyManager.getInstance().getHqNetById(2);
                    OptHqNettyNet hqNet1 = (OptHqNettyNet) NettyManager.getInstance().getHqNetById(6);
                    OptHqNettyNet hqNet2 = (OptHqNettyNet) NettyManager.getInstance().getHqNetById(7);
                    // When a connection is not yet registered under ids 2, 6 and 7, the
                    // NettyManager getters supply one.
                    if (hqNet == null) hqNet = NettyManager.getInstance().getHqNet();
                    if (hqNet1 == null) hqNet1 = NettyManager.getInstance().getHqNet1();
                    if (hqNet2 == null) hqNet2 = NettyManager.getInstance().getHqNet2();
                    String connectAddr = hqNet.getConnectedAddress();
                    L.d(TAG, "dialog connectAddr:" + connectAddr);
                    // Reconnect unless connection 2 is up and its address is part of the chosen
                    // entry; the empty check is needed because any string contains "".
                    if (StringUtils.isEmpty(connectAddr) || !tvValue.contains(connectAddr) || !hqNet.isConnected()) {
                        //断开连接
                        OptHqMDBFRespListener respListener = (OptHqMDBFRespListener) hqNet.getListener();
                        OptHqMDBFRespListener respListener1 = (OptHqMDBFRespListener) hqNet1.getListener();
                        OptHqMDBFRespListener respListener2 = (OptHqMDBFRespListener) hqNet2.getListener();

                        // The response listeners are detached from their nets before the
                        // connections close.
                        respListener.setNetty(null);
                        respListener1.setNetty(null);
                        respListener2.setNetty(null);

                        NettyManager.getInstance().closeConnect(2);
                        NettyManager.getInstance().closeConnect(6);
                        NettyManager.getInstance().closeConnect(7);
                        // After 200 ms the getters are called again to open fresh connections 2, 6
                        // and 7, which then pick up the new stored choice.
                        RxTimer.timer2(200, () -> {
                            NettyManager.getInstance().getHqNet();
                            NettyManager.getInstance().getHqNet1();
                            NettyManager.getInstance().getHqNet2();
                        });
                        if (!isSelectAuto) return;
                        final String finalTvValue = tvValue;
                        final String finalValue = value;
                        // At 1 s the chosen label is shown early if the quote connection already
                        // reports the chosen entry as its address.
                        RxTimer.timer2(1000, () -> {
                            if (TextUtils.equals(app.mConnectAddress.hqAddress, finalTvValue)) {
                                hqAddressTV.setText(finalValue);
                            }
                        });
                        // At 2 s the result is final: if the connection is not on the chosen
                        // entry, the label and stored choice fall back to auto.
                        RxTimer.timer2(2000, () -> {
                            if (!TextUtils.equals(app.mConnectAddress.hqAddress, finalTvValue)) {
                                hqAddressTV.setText("自动连接最快站点");
                                app.spUtils.putString("select_addr_hq", "");
                            } else {
                                hqAddressTV.setText(finalValue);
                            }
                        });
                        // At 500 ms stored notices are deleted, the menu request is restarted and
                        // the stock dictionary is reloaded for the new server.
                        RxTimer.timer2(500, () -> {
                            DataSupport.deleteAll(Notice.class);
                            RequestTmenuInfor.getInstance(context).start();
                            StockDictManager.getInstance().reload();
                        });
                    } else {
                        if (!isSelectAuto) return;
                        hqAddressTV.setText(value);
                    }
                } else if (v.getId() == R.id.tv_qq_address) {
                    if (TextUtils.equals(qqAddressTV.getText().toString(), value)) return;
                    // Unlike the quote branch, the label is set at once, with no connection check.
                    qqAddressTV.setText(value);
                    String tvValue;
                    if (position != 0) {
                        tvValue = serverList.get(position - 1);
                    } else {
                        tvValue = value;
                    }
                    if (TextUtils.equals(tvValue, "自动连接最快站点")) {
                        tvValue = "";
                    }
                    app.spUtils.putString("select_addr_trade_qq", tvValue);
                    // Only when brokerType is 75 and the user is logged in to trading is the trade
                    // connection closed here.
                    if (brokerType == 75 && app.isTradeLogin) {
                        //断开连接
                        closeTradeNet();
                    }
                } else if (v.getId() == R.id.tv_gp_address) {
                    if (TextUtils.equals(gpAddressTV.getText().toString(), value)) return;
                    gpAddressTV.setText(value);
                    String tvValue;
                    if (position != 0) {
                        tvValue = serverList.get(position - 1);
                    } else {
                        tvValue = value;
                    }
                    if (TextUtils.equals(tvValue, "自动连接最快站点")) {
                        tvValue = "";
                    }
                    app.spUtils.putString("select_addr_trade_gp", position == 0 ? value : serverList.get(position - 1));

                    app.spUtils.putString("select_addr_trade_gp", tvValue);
                }
            }
        });
        dialog.show();
    }

    private void updateHqAddress() {
        String hqAddr = resolveAddress(app.spUtils.getArray("addr_hq"), app.spUtils.getString("select_addr_hq"));
        // The stored quote choice is kept only if one of the three connected quote addresses
        // contains it; otherwise the label shows auto and the stored choice is cleared.
        boolean hasAddr = !TextUtils.isEmpty(app.mConnectAddress.hqAddress) && app.mConnectAddress.hqAddress.contains(hqAddr);
        hasAddr = (!TextUtils.isEmpty(app.mConnectAddress.hqAddress1) && app.mConnectAddress.hqAddress1.contains(hqAddr)) || hasAddr;
        hasAddr = (!TextUtils.isEmpty(app.mConnectAddress.hqAddress2) && app.mConnectAddress.hqAddress2.contains(hqAddr)) || hasAddr;
        if (!hasAddr) {
            hqAddr = "自动连接最快站点";
            app.spUtils.putString("select_addr_hq", "");
        }
        hqAddressTV.setText(hqAddr);
    }

    private void updateQqAddress() {
        String qqaddr = resolveAddress(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        qqAddressTV.setText(qqaddr);
    }

    private void updateGpAddress() {
        String gpaddr = resolveAddress(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
        gpAddressTV.setText(gpaddr);
    }

    /**
     * Turns a stored choice into label text. The result is the auto label when the choice is
     * empty, the list is empty or no list entry contains the choice; otherwise it is the choice,
     * cut to its '|' field at index 2 when it has a '|'.
     */
    private String resolveAddress(List<String> sourcelist, String address) {
        if (!TextUtils.isEmpty(address) && !sourcelist.isEmpty()) {
            boolean isHave = false;
            for (String value : sourcelist) {
                // Matching uses contains, so a stored value that is a substring of a list entry
                // also counts as present.
                if (value.contains(address)) {
                    isHave = true;
                    break;
                }
            }
            if (!isHave) address = "自动连接最快站点";
        } else {
            address = "自动连接最快站点";
        }
        if (!TextUtils.equals(address, "自动连接最快站点") && address.contains("|")) {
            address = STD.getValue(address, 2, '|');
        }
        return address;
    }

    @Override
    public void handleMessage2(Message msg) {
        L.i(TAG,"what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            // On message -100 the label and stored choice are set to the auto label and the quote
            // nets are set up again from the address list.
            case -100:
                hqAddressTV.setText("自动连接最快站点");
                app.spUtils.putString("select_addr_hq", "自动连接最快站点");
                app.initHqNet(app.spUtils.getArray("addr_hq"));
                break;
        }
    }

    /**
     * Applies a quote server choice that comes from an event: v is the choice to store and show,
     * and value is the entry compared with the connected address. It follows the dialog's quote
     * path, but uses RxTimer.timer, reconnects after 500 ms and does not delete notices.
     */
    private void connectHqServer(String v,String value){
        boolean isSelectAuto = true;
        if (TextUtils.equals(v, "自动连接最快站点")) {
            hqAddressTV.setText("自动连接最快站点");
            v = "";
            isSelectAuto = false;
        }
        app.spUtils.putString("select_addr_hq", v);
        /*重连行情服务*/
        if (TextUtils.isEmpty(v)) { value = v; }

        OptHqNettyNet hqNet = (OptHqNettyNet) NettyManager.getInstance().getHqNetById(2);
        OptHqNettyNet hqNet1 = (OptHqNettyNet) NettyManager.getInstance().getHqNetById(6);
        OptHqNettyNet hqNet2 = (OptHqNettyNet) NettyManager.getInstance().getHqNetById(7);
        if (hqNet == null) hqNet = NettyManager.getInstance().getHqNet();
        if (hqNet1 == null) hqNet1 = NettyManager.getInstance().getHqNet1();
        if (hqNet2 == null) hqNet2 = NettyManager.getInstance().getHqNet2();
        String connectAddr = hqNet.getConnectedAddress();
        L.d(TAG, "connectAddr:" + connectAddr);
        if (StringUtils.isEmpty(connectAddr) || !value.contains(connectAddr) || !hqNet.isConnected()) {
            //断开连接
            OptHqMDBFRespListener respListener = (OptHqMDBFRespListener) hqNet.getListener();
            OptHqMDBFRespListener respListener1 = (OptHqMDBFRespListener) hqNet1.getListener();
            OptHqMDBFRespListener respListener2 = (OptHqMDBFRespListener) hqNet2.getListener();

            respListener.setNetty(null);
            respListener1.setNetty(null);
            respListener2.setNetty(null);

            NettyManager.getInstance().closeConnect(2);
            NettyManager.getInstance().closeConnect(6);
            NettyManager.getInstance().closeConnect(7);
            //重连
            RxTimer.timer(500, () -> {
                NettyManager.getInstance().getHqNet();
                NettyManager.getInstance().getHqNet1();
                NettyManager.getInstance().getHqNet2();
            });

            if (!isSelectAuto) return;
            // The connected address is compared with value, and on a match the label shows v.
            final String finalTvValue = value;
            final String finalValue = v;
            RxTimer.timer(1000, () -> {
                if (TextUtils.equals(app.mConnectAddress.hqAddress, finalTvValue)) {
                    hqAddressTV.setText(finalValue);
                }
            });
            RxTimer.timer(2000, () -> {
                if (!TextUtils.equals(app.mConnectAddress.hqAddress, finalTvValue)) {
                    hqAddressTV.setText("自动连接最快站点");
                    app.spUtils.putString("select_addr_hq", "");
                } else {
                    hqAddressTV.setText(finalValue);
                }
            });
            RxTimer.timer(500, () -> {
                RequestTmenuInfor.getInstance(context).start();
                StockDictManager.getInstance().reload();
            });
        } else {
            if (!isSelectAuto) return;
            hqAddressTV.setText(v);
        }
    }
}
