/*
 * Lists the stored server addresses for one of three kinds (quote, options trade or stock trade),
 * measures each one's speed and saves the row the user taps as the selected address. The kind is
 * picked by the label in the "from_which_page" extra. initListeners needs the views and adapter
 * that initTitleBar creates. It reads the address list and builds addressMap keyed by server ID.
 * It then builds the rows, with a fixed auto-connect row at index 0 followed by one row per server
 * in stored order, and starts a test. Speed callbacks update rows on the UI thread. selectAddress
 * stores the choice and, for quote servers, closes and reopens three quote connections.
 */
package com.sellalia.hq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.R;
import com.sellalia.common.adapter.NetWorkSpeedAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.constant.StrKey;
import com.sellalia.common.net.NetworkSpeed;
import com.sellalia.common.net.bean.NetWorkSpeedBean;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.common.INetty;
import com.sellalia.common.net.netty.hq.OptHqMDBFRespListener;
import com.sellalia.common.net.netty.hq.OptHqNettyNet;
import com.sellalia.common.service.RequestTmenuInfor;
import com.sellalia.manager.StockDictManager;
import com.sellalia.utils.STD;
import com.sellalia.utils.rxjava.RxTimer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class NetworkSpeedActivity extends BaseActivity {
    private NetWorkSpeedAdapter adapter;
    private RecyclerView recyclerView;
    private TextView testButton, backView, titleView;
    private List<String> addressList = null;
    /**
     * Keeps the stored order: row i of list, for i ≥ 1, belongs to servers.get(i - 1), so the two
     * lists must stay aligned.
     */
    private final List<String> servers = new ArrayList<>();
    private List<NetWorkSpeedBean> list = new ArrayList<>();
    /**
     * Keyed by server ID in sorted key order, which can differ from the order of servers;
     * addresses sharing an ID leave only the last one in the map.
     */
    private Map<String, String> addressMap = new TreeMap<>();
    private String entrust;
    private NetworkSpeed networkSpeed;
    /**
     * Filled by onSpeedResult during a run and read back by onAllResults to rebuild every row.
     */
    private Map<String, Long> speedResults = new TreeMap<>(); // 存储所有结果

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {
        servers.clear();
        networkSpeed = new NetworkSpeed(this); // 初始化测速工具
        backView.setOnClickListener(v -> finish());

        Intent intent = getIntent();
        if (intent != null) {
            entrust = intent.getStringExtra("from_which_page");
            // Checked in this order, so the first label found picks the title and the preference
            // key for addressList.
            if(entrust.contains("行情服务器")){
                titleView.setText("行情服务器站点选择");
                addressList = app.spUtils.getArray("addr_hq");
            } else if(entrust.contains("期权交易")){
                titleView.setText("期权交易服务器站点选择");
                addressList = app.spUtils.getArray("addr_trade_qq");
            }else if(entrust.contains("股票交易")){
                titleView.setText("股票服务器站点选择");
                addressList = app.spUtils.getArray("addr_trade_gp");
            }
        }
        servers.addAll(addressList);

        //以地址串的第一段作为服务器 ID
        addressMap.clear();
        for (String addr : servers) {
            // Blank or whitespace-only entries get no map entry and so are never tested, but they
            // still get a row below.
            if (!TextUtils.isEmpty(addr) && !TextUtils.isEmpty(addr.trim())) {
                // Example: "a|b|c" gives the ID "a"; an address with no '|' uses the whole string
                // as its ID.
                String serverId = addr.split("\\|")[0];
                addressMap.put(serverId, addr); // serverId -> 原始地址串
            }
        }

        // One slot more than servers, for the auto-connect row at index 0; every other row shows
        // STD.getValue(addr, 2, '|').
        String[] serverArray = new String[servers.size() + 1];
        serverArray[0] = "自动连接最快站点";
        for (int i = 0; i < servers.size(); i++) {
            serverArray[i + 1] = STD.getValue(servers.get(i), 2, '|');
        }

        list.clear();
        for (int i = 0; i < serverArray.length; i++) {
            // A speed of -1 marks a row with no measured value yet.
            list.add(new NetWorkSpeedBean(serverArray[i], -1, false));
        }
        adapter.updateData(list, entrust);
        // A test runs as soon as the screen opens; the button reruns it over the same map.
        startSpeedTest(addressMap);
        testButton.setOnClickListener(v -> startSpeedTest(addressMap));
        adapter.setItemClickListener(position -> {
            adapter.selectItem(position);
            // The choice is saved before the screen closes.
            selectAddress(list.get(position), position);
            finish();
        });
    }

    @Override
    protected void loadRequestData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (networkSpeed != null) {
            networkSpeed.stop();
        }
    }

    @Override
    protected void initTitleBar() {

        recyclerView = findViewById(R.id.speedList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new NetWorkSpeedAdapter(this);
        recyclerView.setAdapter(adapter);

        //加载标题
        View titleView = findViewById(R.id.speedTitle);
        this.titleView = titleView.findViewById(R.id.tv_title);
        this.backView = titleView.findViewById(R.id.tv_back);
        this.testButton = (TextView) findViewById(R.id.speedOnclick);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        setContentView(R.layout.network_speed_activity);
    }

    /**
     * Clears the last run's speeds and hands addressMap to NetworkSpeed. Each callback hops to the
     * UI thread because it touches list and the adapter.
     */
    private void startSpeedTest(Map<String, String> addresses) {
        speedResults.clear();
        networkSpeed.testAddresses(addresses, new NetworkSpeed.SpeedTestListener() {
            @Override
            public void onSpeedResult(String serverId, long speed, String error) {
                runOnUiThread(() -> {
                    // speedResults is cleared at the start of each run. A server that reports
                    // nothing in a later run has no value.
                    speedResults.put(serverId, speed);
                    // 更新 RecyclerView 对应 item
                    for (int i = 1; i < list.size(); i++) {
                        NetWorkSpeedBean bean = list.get(i);
                        // Maps a row back to a server ID by its display name. If two servers share
                        // a display name, both rows resolve to the first key in TreeMap order, so
                        // the loop updates only the first row with that name. break stops after
                        // one row.
                        if (serverId.equals(findAddressKey(bean.getName()))) {
                            // The long speed is narrowed to int for the bean.
                            bean.setSpeed((int) speed);
                            adapter.notifyItemChanged(i);
                            break;
                        }
                    }
                });
            }

            @Override
            public void onAllResults(Map<String, Long> results) {
                runOnUiThread(() -> {
                    // 第一项为默认项
                    for (int i = 1; i < list.size(); i++) {
                        String addr = servers.get(i - 1);
                        String serverKey = addr.split("\\|")[0];
                        Long speed = speedResults.get(serverKey);

                        NetWorkSpeedBean bean = list.get(i);
                        bean.setName(STD.getValue(addr, 2, '|')); // IP 别名
                        bean.setSpeed(speed != null ? speed.intValue() : -1);
                    }
                    adapter.notifyDataSetChanged();
                });
            }
        });
    }

    /**
     * Returns the key of the first entry, in TreeMap key order, whose display value equals
     * name. Returns "" when nothing matches.
     */
    private String findAddressKey(String name) {
        for (Map.Entry<String, String> entry : addressMap.entrySet()) {
            String value = STD.getValue(entry.getValue(), 2, '|');
            if (name.equals(value)) {
                return entry.getKey();
            }
        }
        return "";
    }

    /**
     * Branches on the same labels as initListeners and stores the full address string of the
     * tapped row, or "" for the auto-connect row, under that kind's preference key. Returns early
     * when the stored value already matches.
     */
    private void selectAddress(NetWorkSpeedBean bean, int position) {
        if (entrust.contains("行情服务器")) {
            String name = bean.getName();
            String selectAddress = app.spUtils.getString("select_addr_hq");
            // Only a stored display name returns here. A stored full address goes on to the
            // connected check below, which keeps a live link to it and re-makes a dropped one.
            if (TextUtils.equals(selectAddress, name)) {
                return;
            }

            // Row 0 keeps its label; any other row uses its full stored address string.
            String addr = name;
            if (position != 0) {
                addr = servers.get(position - 1);
            }
            // Becomes false only for the auto-connect row, which ends the method right after the
            // connections are rebuilt.
            boolean isAutoQuick = true;
            if (TextUtils.equals(addr, "自动连接最快站点")) {
                isAutoQuick = false;
                addr = "";
            }
            app.spUtils.putString("select_addr_hq", addr);

            // Looks up the three quote connections by ID, falling back to the getHqNet getters
            // when a lookup gives null.
            OptHqNettyNet hqHandle = (OptHqNettyNet) NettyManager.getInstance().getHqNetById(2);
            OptHqNettyNet hqHandle1 = (OptHqNettyNet) NettyManager.getInstance().getHqNetById(6);
            OptHqNettyNet hqHandle2 = (OptHqNettyNet) NettyManager.getInstance().getHqNetById(7);

            if (hqHandle == null) {
                hqHandle = NettyManager.getInstance().getHqNet();
            }
            if (hqHandle1 == null) {
                hqHandle1 = NettyManager.getInstance().getHqNet1();
            }
            if (hqHandle2 == null) {
                hqHandle2 = NettyManager.getInstance().getHqNet2();
            }

            String hqIP = hqHandle.getConnectedAddress();
            // 当前连接的是要选择的
            if (!StringUtils.isEmpty(hqIP) && addr.split("\\|")[0].trim().equals(hqIP) && hqHandle.isConnected()) {
                return;
            }

            OptHqMDBFRespListener listener = (OptHqMDBFRespListener) hqHandle.getListener();
            OptHqMDBFRespListener listener1 = (OptHqMDBFRespListener) hqHandle1.getListener();
            OptHqMDBFRespListener listener2 = (OptHqMDBFRespListener) hqHandle2.getListener();
            // Each listener's netty is cleared before closeConnect runs on IDs 2, 6 and 7.
            listener.setNetty((INetty) null);
            listener1.setNetty((INetty) null);
            listener2.setNetty((INetty) null);

            NettyManager.getInstance().closeConnect(2);
            NettyManager.getInstance().closeConnect(6);
            NettyManager.getInstance().closeConnect(7);

            // The three getters run again 500 ms later, after the close calls above.
            RxTimer.timer2(500, () -> {
                NettyManager.getInstance().getHqNet();
                NettyManager.getInstance().getHqNet1();
                NettyManager.getInstance().getHqNet2();
            });
            // The auto-connect row stops here, so it also skips the menu request and code-table
            // reload below.
            if (!isAutoQuick) {
                return;
            }

            final String finalAddr = addr;
            RxTimer.timer2(1000, () -> {
                TextUtils.equals(app.mConnectAddress.hqAddress, finalAddr);
            });

            //如果连接不成功就使用自动连接
            RxTimer.timer2(2000, () -> {
                if (!TextUtils.equals(app.mConnectAddress.hqAddress, finalAddr)) {
                    app.spUtils.putString("select_addr_hq", "");
                }
            });

            //重新请求菜单信息并重新加载码表
            RxTimer.timer2(500, () -> {
                // Scheduled at 500 ms, the same delay as the reconnect.
                RequestTmenuInfor.getInstance(context).start();
                StockDictManager.getInstance().reload();
            });
        } else if (entrust.contains("期权交易")) {
            String name = bean.getName();
            String selectAddress = app.spUtils.getString("select_addr_trade_qq");
            // The options branch also returns when the stored value equals this row's full
            // address.
            if (TextUtils.equals(selectAddress, name)
                    || (position != 0 && TextUtils.equals(selectAddress, servers.get(position - 1)))) {
                return;
            }

            // The display name goes under a separate key; the full address is stored under
            // "select_addr_trade_qq".
            app.spUtils.putString(StrKey.SELECT_ADDR_TRADE_QQ_STR, name);

            String addr = name;
            if (position != 0) {
                addr = servers.get(position - 1);
            }
            if (TextUtils.equals(addr, "自动连接最快站点")) {
                addr = "";
            }
            app.spUtils.putString("select_addr_trade_qq", addr);

            // Trade connections close only when brokerType is 75 and the user is logged in to
            // trading.
            if (brokerType == 75 && app.isTradeLogin) {
                closeTradeNet();
            }
        } else if (entrust.contains("股票交易")) {
            String name = bean.getName();
            String selectAddress = app.spUtils.getString("select_addr_trade_gp");
            if (TextUtils.equals(selectAddress, name)) {
                return;
            }

            app.spUtils.putString(StrKey.SELECT_ADDR_TRADE_GP_STR, name);

            // The write at the end of this branch replaces this value: the same address for server
            // rows, and "" for row 0.
            app.spUtils.putString("select_addr_trade_gp", position == 0 ? name : servers.get(position - 1));

            String addr = name;
            if (position != 0) {
                addr = servers.get(position - 1);
            }
            if (TextUtils.equals(addr, "自动连接最快站点")) {
                addr = "";
            }
            app.spUtils.putString("select_addr_trade_gp", addr);
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        // For message -100, the auto-connect label itself, not "", is stored under both keys, and
        // the quote connections are set up from the stored address list.
        if (msg.what == -100) {
            app.spUtils.putString(StrKey.SELECT_ADDR_STR, "自动连接最快站点");
            app.spUtils.putString("select_addr_hq", "自动连接最快站点");
            app.initHqNet(app.spUtils.getArray("addr_hq"));
        }
    }
}
