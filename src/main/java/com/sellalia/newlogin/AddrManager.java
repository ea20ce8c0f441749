/*
 * Parses the route text that certification returns and stores each type of server address, then
 * merges the stored lists with the addresses kept in the app's ini file. The route text is split
 * on semicolons into segments; each segment carries a type and up to twenty addrN entries, and
 * their addresses are saved through SPUtils under type-specific keys. For types 1 and 2, and for
 * any of those lists still empty at the end, mergeAddrs replaces the stored list with a sorted,
 * de-duplicated union of the ini entries and the new ones.
 */
package com.sellalia.newlogin;

import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AddrManager {
    private static AddrManager instance;
    private static final String TAG = "AddrManager";

    private AddrManager() {

    }

    /**
     * Created on the first call, with no locking.
     */
    public static AddrManager getInstance() {
        if (instance == null)
            instance = new AddrManager();
        return instance;
    }

    public void parseAddrConfig(String routers) {
        QlMobileApp app = QlMobileApp.getInstance();
        SPUtils spUtils = app.spUtils;
        // A string with no ';' gives size 0, so even a single well-formed segment such as
        // "type=1,addr1=x" is not parsed, and only the merges at the end run.
        int size = routers != null && routers.contains(";") ? routers.split(";").length : 0;
        List<String> hqIps = new ArrayList<>();
        List<String> fundIps = new ArrayList<>();
        List<String> tradeIps = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            String segment = STD.getValue(routers, i + 1, ';');
            // Stops at the first empty segment, so any segments after it are ignored.
            if (TextUtils.isEmpty(segment)) break;
            L.i(TAG, segment);
            int type = STD.getParaInt(segment, "type", '=', ',');
            switch (type) {
                case 1://行情地址
                    // Type 1 skips empty addrN slots and keeps scanning up to addr20, while the
                    // other types stop at the first empty slot: with addr1 and addr3 set, type 1
                    // keeps both, but type 2 keeps only addr1.
                    for (int j = 1; j < 21; j++) {
                        String addr = STD.getPara(segment, "addr" + j, '=', ',');
                        if (TextUtils.isEmpty(addr)) continue;
                        L.i(TAG, "行情地址：" + addr);
                        hqIps.add(addr);
                    }
                    L.d("jirh", "认证下发行情地址：" + GsonUtils.toJson(hqIps));
                    // The raw list is saved first because mergeAddrs reads it back from this key
                    // and overwrites it with the merged result.
                    spUtils.putArray(hqIps, "addr_hq");
                    mergeAddrs("addr_hq", app.HqIp);
                    break;
                case 2:// 交易地址
                    for (int j = 1; j < 21; j++) {
                        String addr = STD.getPara(segment, "addr" + j, '=', ',');
                        if (TextUtils.isEmpty(addr)) break;
                        L.d(TAG, "addr:" + addr);
                        tradeIps.add(addr);
                        // The same addresses fill both trade lists, which are stored under
                        // separate keys and merged with separate ini sections.
                        fundIps.add(addr);
                    }
                    spUtils.putArray(tradeIps, "addr_trade_qq");
                    spUtils.putArray(fundIps, "addr_trade_gp");

                    mergeAddrs("addr_trade_qq", app.QqIp);
                    mergeAddrs("addr_trade_gp", app.GpIp);
                    break;
                case 3:// 资讯地址
                    List<String> managerAddrs = new ArrayList<>();
                    for (int j = 1; j < 21; j++) {
                        String addr = STD.getPara(segment, "addr" + j, '=', ',');
                        if (TextUtils.isEmpty(addr)) break;
                        L.e(TAG, "addr: " + addr);
                        // Addresses are kept only when the segment text contains this marker;
                        // otherwise an empty list is still saved and passed to initMessageNet.
                        if (segment.contains("资讯")) {
                            managerAddrs.add(addr);
                        }
                    }
                    // 保存
                    spUtils.putArray(managerAddrs, "addr_message");
                    // 初始化资讯网络
                    app.initMessageNet(managerAddrs);
                    break;
                case 6:// 认证地址
                    List<String> credentialsAddrs = new ArrayList<>();
                    for (int j = 1; j < 21; j++) {
                        String addr = STD.getPara(segment, "addr" + j, '=', ',');
                        if (TextUtils.isEmpty(addr)) break;
                        L.i(TAG, "addr: " + addr);
                        // Same marker rule as type 3; this list is saved but not merged with ini
                        // entries.
                        if (segment.contains("认证")) {
                            credentialsAddrs.add(addr);
                        }
                    }
                    // 保存
                    spUtils.putArray(credentialsAddrs, "addr_attestation");
                    break;
            }
        }
        // Any list still empty after the loop is rebuilt from the ini entries plus whatever was
        // stored under the key earlier.
        if (hqIps.isEmpty()) {
            // 合并缓存中的行情IP
            mergeAddrs("addr_hq", app.HqIp);
        }
        if (tradeIps.isEmpty()) {
            // 合并缓存中的交易IP
            mergeAddrs("addr_trade_qq", app.QqIp);
        }
        if (fundIps.isEmpty()) {
            // 合并缓存中的交易IP
            mergeAddrs("addr_trade_gp", app.GpIp);
        }
    }

    /**
     * Builds the union of an ini section and the list stored under key, keyed by the text before
     * the first '|'. Ini entries go in first, and stored entries overwrite them on the same key;
     * the TreeMap sorts by key. Example: ini entries "B|old" and "A|x" with stored "B|new" give
     * ["A|x", "B|new"], which is saved back and returned.
     */
    public List<String> mergeAddrs(String key, String field) {
        QlMobileApp app = QlMobileApp.getInstance();
        SPUtils spUtils = app.spUtils;
        MIniFile mIniFile = app.getMIniFile();
        Map<String, String> map = new TreeMap<>();
        // 旧缓存
        int len = mIniFile.ReadInt(field, "num", 0);
        for (int i = 0; i < len; i++) {
            String ipText = mIniFile.ReadString(field, "ip" + (i + 1), "").trim();
            // Ini keys are trimmed but stored-list keys are not, so " A|1" in the list and "A|2"
            // in the ini stay separate. A missing ipN reads as "" and is kept under the empty key.
            map.put(ipText.split("\\|")[0].trim(), ipText);
        }
        // 新地址
        List<String> ipList = spUtils.getArrayByKey(key);
        for (String str : ipList) {
            if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(str.trim())) {
                String nKey = str.split("\\|")[0];
                map.put(nKey, str);
            }
        }
        // The list read from SPUtils is reused as the output: it is cleared and then refilled in
        // key order.
        ipList.clear();
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            ipList.add(entry.getValue());
        }
        map.clear();
        //保存
        spUtils.putArray(ipList, key);
        return ipList;
    }
}
