/*
 * Decides on each fund reply whether to show a forced-liquidation warning. show looks up the risk
 * field in the trade config, then reads and parses the reply's text for it. A value above 100
 * opens a dialog that cannot be cancelled, while a value at or below 100 clears warned. The single
 * shared instance holds the last dialog and the warned flag, so at most one warning is raised each
 * time the risk climbs above the limit.
 */
package com.sellalia.common.view;

import android.app.Activity;
import android.text.TextUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.net.MDBF;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

/**
 * 风险度提示：资金应答中的实时风险度超过100%时弹出强平风险提示。
 * 风险度字段取自交易配置"opt_首页"中名称含"风险度"的一项
 */
public class FengXianView {
    private static final String SECTION = "opt_首页";
    private static final float RISK_LIMIT = 100.0f;

    private static FengXianView instance;
    private DialogUtils dialog;
    /** 已提示过本次超限，风险度回落到100%以内后才会再次提示 */
    private boolean warned;

    public static synchronized FengXianView getInstance() {
        if (instance == null) {
            instance = new FengXianView();
        }
        return instance;
    }

    public void show(Activity activity, MDBF reader) {
        if (activity == null || activity.isFinishing() || reader == null) {
            return;
        }
        // The config is read on every call, and a reply is skipped while no 风险度 entry exists.
        int field = findRiskField();
        if (field <= 0) {
            return;
        }
        // Empty or unreadable text parses to 0, which counts as within the limit and also clears
        // warned.
        float risk = parseRisk(reader.getString(field));
        // The limit itself does not warn: 100 is fine, 100.1 warns.
        if (risk <= RISK_LIMIT) {
            warned = false;
            return;
        }
        // A dialog that is still open also suppresses a new one, without setting warned.
        if (warned || (dialog != null && dialog.isShowing())) {
            return;
        }
        warned = true;
        String msg = "您的实时风险度为" + risk + "%,已超过100%,将会有强制平仓风险!请及时平仓或者增加保证金!";
        dialog = new DialogUtils(activity, "提示", msg, null, true);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Entries read "label,x,key:field"; the last entry whose label holds 风险度 wins. 0 when none.
     */
    private int findRiskField() {
        MIniFile cfg = QlMobileApp.getInstance().getTradeCfg();
        if (cfg == null) {
            return 0;
        }
        int field = 0;
        int count = cfg.ReadInt(SECTION, "cn", 0);
        for (int i = 0; i < count; i++) {
            String value = cfg.ReadString(SECTION, "c" + (i + 1), "");
            if (STD.getValue(value, 1, ',').contains("风险度")) {
                field = STD.getValueInt(STD.getValue(value, 3, ','), 1, ':');
            }
        }
        return field;
    }

    /**
     * "105.3%" and "105.3" both give 105.3; empty or unreadable text gives 0.
     */
    private static float parseRisk(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0f;
        }
        String number = value.trim();
        if (number.endsWith("%")) {
            number = number.substring(0, number.length() - 1);
        }
        try {
            return Float.parseFloat(number);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}
