/*
 * Adds or edits one server entry of a given type and hands the result back to the caller. The
 * launching intent supplies the type, a list position and, when editing, the existing entry as
 * "address:port|name". initViews reads these values, initTitleBar binds the views and click
 * handlers, and initListeners fills the labels and prefills the fields. These steps rely on the
 * views already being bound. On verify, the fields are checked, joined back into the same
 * "address:port|name" form and stored through ServerUtils, and the activity finishes with
 * RESULT_OK.
 */
package com.sellalia.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.utils.NumberUtil;
import com.sellalia.utils.ServerDataEvent;
import com.sellalia.utils.ServerUtils;

import org.greenrobot.eventbus.EventBus;

public class AddServerActivity extends BaseActivity {

    private int type = 0;               //1 行情  2 期权  3 股票
    private int position = 0;           //选择下标
    /**
     * Empty means add mode; otherwise it holds the old entry, which is later replaced.
     * getStringExtra can yield null, which the TextUtils.isEmpty checks treat as empty.
     */
    private String serverData = "";

    private TextView titleView;
    private TextView serverNameLabel;
    private TextView serverAddrLabel;
    private EditText serverNameEdit;
    private EditText serverAddrEdit;
    private EditText serverPortEdit;
    /**
     * Stays "" for a type outside 1 to 3, so the titles and hints are built with nothing inserted.
     */
    private String typeName = "";

    @Override
    public void handleMessage2(Message msg) {
    }

    @Override
    protected void initData(Bundle bundle) {
        setContentView(R.layout.ql_activity_add_server);
    }

    @Override
    protected void loadRequestData() {
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("type", 0);
            position = intent.getIntExtra("position", 0);
            serverData = intent.getStringExtra("data");
        }
    }

    @Override
    protected void initListeners() {
        switch (type) {
            case 1:  typeName = "行情";    break;
            case 2:  typeName = "期权";    break;
            case 3:  typeName = "股票";    break;
        }

        titleView.setText(String.format("新增%s站点", typeName));
        serverNameLabel.setText(String.format("%s站点名称", typeName));
        serverAddrLabel.setText(String.format("%s站点地址", typeName));
        serverNameEdit.setHint(String.format("请输入%s站点名称", typeName));
        serverAddrEdit.setHint(String.format("请输入%s站点地址", typeName));
        // The entry must contain "|" with a name after it, since index 1 of the split is read.
        if (!TextUtils.isEmpty(serverData)) {
            serverNameEdit.setText(serverData.split("\\|")[1]);
            int last = serverData.split("\\|")[0].lastIndexOf(":");
            if (last > 0) {
                serverAddrEdit.setText(serverData.split("\\|")[0].substring(0, last));
            }
            String[] temp = serverData.split("\\|")[0].split(":");
            serverPortEdit.setText(temp[temp.length -1]);
        }
    }

    @Override
    protected void initTitleBar() {
        titleView = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());

        serverNameLabel = (TextView) findViewById(R.id.tv_server_name);
        serverAddrLabel = (TextView) findViewById(R.id.tv_server_addr);
        serverNameEdit = (EditText) findViewById(R.id.et_server_name);
        serverAddrEdit = (EditText) findViewById(R.id.et_server_addr);
        serverPortEdit = (EditText) findViewById(R.id.et_server_port);
        //验证
        findViewById(R.id.tv_verify).setOnClickListener(v -> {
            if (validateInput()) {
                String data = String.format("%s:%s|%s",
                        serverAddrEdit.getText().toString(), serverPortEdit.getText().toString(), serverNameEdit.getText().toString());
                // An empty serverData adds a new entry. Otherwise the old string is swapped for
                // the new one, and only that path posts a ServerDataEvent carrying both strings.
                if (TextUtils.isEmpty(serverData)) {
                    ServerUtils.addServerData(type, data);
                } else {
                    ServerUtils.updateServerData(type, serverData, data);
                    EventBus.getDefault().post(new ServerDataEvent(type, 2, serverData, data));
                }
                Intent intent = new Intent();
                // A position of 0 is returned as -1; any other position is echoed unchanged.
                intent.putExtra("position", position == 0 ? -1 : position);
                intent.putExtra("data", data);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        findViewById(R.id.tv_cancel).setOnClickListener(v -> finish());

        // Filter builds the text the edit would produce, keeping input only if that parses
        // to 0..65535. For example, "6553" plus "6" gives 65536, which is dropped with a dialog.
        // Returning "" drops non-digit input.
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            String sourceText = source.subSequence(start, end).toString();
            String destText = dest.toString();

            try {
                Integer integer = Integer.parseInt(destText.substring(0, dstart) + sourceText + destText.substring(dend));
                if (integer >= 0 && integer <= 65535) {
                    return null;
                } else {
                    showDialog("端口号范围为0-65535");
                }
            } catch (NumberFormatException nfe) {
            }

            // Clearing the field still works. For example, deleting the only digit makes the
            // parsed text "", which throws and reaches this return, and "" is exactly the
            // replacement a deletion asks for.
            return "";
        };
        serverPortEdit.setFilters(new InputFilter[]{filter});
    }

    //验证
    private boolean validateInput() {
        // The fields are checked in a fixed order: name, then address, then port. The first one
        // that fails shows its dialog and stops the check.
        String serverName = serverNameEdit.getText().toString();
        if (TextUtils.isEmpty(serverName)) {
            showDialog(String.format("请输入%s站点名称", typeName));
            return false;
        }

        String serverAddr = serverAddrEdit.getText().toString();
        if (TextUtils.isEmpty(serverAddr)) {
            showDialog(String.format("请输入%s站点地址", typeName));
            return false;
        }

        String serverPort = serverPortEdit.getText().toString();
        if (TextUtils.isEmpty(serverPort)) {
            showDialog("请输入站点端口");
            return false;
        }

        //端口号验证
        if (NumberUtil.parseLong(serverPort) < 0 || NumberUtil.parseLong(serverPort) > 65535) {
            showDialog("请输入正确的端口");
            return false;
        }

        return true;
    }
}
