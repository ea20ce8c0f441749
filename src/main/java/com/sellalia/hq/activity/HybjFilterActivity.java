/*
 * Lets the user choose a contract filter and returns it to the calling page as an activity result.
 * initViews reads the T-quote menu and, when a filter was saved, the stored choices.
 * loadRequestData then builds one radio button per choice in each group and checks the stored
 * ones, so it needs menuList from initViews and the views found in initTitleBar. On confirm,
 * onClick turns the checked buttons back into keys, stores them under the preference keys
 * initViews reads if the box is ticked, and returns them as extras.
 */
package com.sellalia.hq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.hq.R;
import com.sellalia.utils.HybjFilterUtils;

import java.util.List;

/**
 * 合约筛选条件：标的、类型、月份、虚实、合约种类。确定后把条件交回 HybjActivity，勾选保存时同时存入 "is_save_hysx"/"hybj_*"
 */
public class HybjFilterActivity extends BaseActivity implements View.OnClickListener {

    private TextView backView;
    private TextView titleView;
    private TextView confirmView;
    private RadioGroup titleGroup;
    private RadioGroup typeGroup;
    private RadioGroup dateGroup;
    private RadioGroup xsdGroup;
    private RadioGroup hydGroup;
    private CheckBox saveBox;

    /**
     * The underlyings offered in the title group. A title button's key is its index in this list,
     * and that index is how the confirmed underlying is found again.
     */
    private List<TypeTmenu> menuList;
    private int titleIndex = 0;
    /**
     * The starting keys: -1 is the lowest key built for type, date and xsd, and 0 is the lowest
     * for hyd.
     */
    private int type = -1;
    private int date = -1;
    private int xsd = -1;
    private int hyd = 0;

    @Override
    protected void initViews() {
        // A saved filter is shown as the starting choice; otherwise the first underlying and "all".
        menuList = app.mTMenu.menuList;
        if (app.spUtils.getBoolean("is_save_hysx")) {
            TypeTmenu saved = new Gson().fromJson(app.spUtils.getString("hybj_title"), TypeTmenu.class);
            // Matches the saved underlying by both code and market. If nothing was parsed or
            // nothing matches, titleIndex stays 0. If several entries match, the last one wins
            // because the loop does not stop early.
            for (int i = 0; saved != null && i < menuList.size(); i++) {
                if (menuList.get(i).code != null && menuList.get(i).code.equals(saved.code)
                        && menuList.get(i).market == saved.market) {
                    titleIndex = i;
                }
            }
            // These defaults equal the field initialisers, so a missing key starts the same as an
            // unsaved filter.
            type = app.spUtils.getInt("hybj_type", -1);
            date = app.spUtils.getInt("hybj_date", -1);
            xsd = app.spUtils.getInt("hybj_xsd", -1);
            hyd = app.spUtils.getInt("hybj_hyd", 0);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_hybj_filter);
    }

    @Override
    protected void initTitleBar() {
        backView = (TextView) findViewById(R.id.tv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        confirmView = (TextView) findViewById(R.id.tv_right);
        titleGroup = (RadioGroup) findViewById(R.id.rg_title);
        typeGroup = (RadioGroup) findViewById(R.id.rg_type);
        dateGroup = (RadioGroup) findViewById(R.id.rg_date);
        xsdGroup = (RadioGroup) findViewById(R.id.rg_xsd);
        hydGroup = (RadioGroup) findViewById(R.id.rg_hyd);
        saveBox = (CheckBox) findViewById(R.id.cb_save);
        titleView.setText("合约筛选");
        confirmView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void loadRequestData() {
        // Each choice keeps its key as the button id, so the checked id is the value to send.
        for (int i = 0; i < menuList.size(); i++) {
            addChoice(titleGroup, i, menuList.get(i).name, i == titleIndex);
        }
        // Key ranges are type -1..1, date -1..3, xsd -1..2 and hyd 0..2, and HybjFilterUtils
        // supplies the label for each key.
        for (int key = -1; key <= 1; key++) {
            addChoice(typeGroup, key, HybjFilterUtils.byKeyGetHyType(key), key == type);
        }
        for (int key = -1; key <= 3; key++) {
            addChoice(dateGroup, key, HybjFilterUtils.byKeyGetHyDate(key), key == date);
        }
        for (int key = -1; key <= 2; key++) {
            addChoice(xsdGroup, key, HybjFilterUtils.byKeyGetHyXsd(key), key == xsd);
        }
        for (int key = 0; key <= 2; key++) {
            addChoice(hydGroup, key, HybjFilterUtils.byKeyGetHyHyd(key), key == hyd);
        }
        // The box shows the stored flag, so confirming with it still ticked saves again.
        saveBox.setChecked(app.spUtils.getBoolean("is_save_hysx"));
    }

    /**
     * Ids must be positive, so the key is stored with an offset of 100.
     */
    private void addChoice(RadioGroup group, int key, String text, boolean checked) {
        RadioButton button = new RadioButton(this);
        // Example: key -1 becomes id 99 and key 3 becomes id 103. checkedKey subtracts the same
        // 100 to get the key back.
        button.setId(key + 100);
        button.setText(text);
        group.addView(button);
        if (checked) {
            group.check(key + 100);
        }
    }

    private int checkedKey(RadioGroup group, int def) {
        int id = group.getCheckedRadioButtonId();
        // If no button is checked, the caller's default is returned. Otherwise id 101 gives key 1.
        return id == View.NO_ID ? def : id - 100;
    }

    @Override
    protected void initListeners() {
        backView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_back) {
            finish();
        } else if (id == R.id.tv_right) {
            // Without a T-quote menu there is no underlying to filter on.
            if (menuList.isEmpty()) {
                finish();
                return;
            }
            // The title key is an index into menuList, so with nothing checked the first
            // underlying is used.
            TypeTmenu title = menuList.get(checkedKey(titleGroup, 0));
            type = checkedKey(typeGroup, -1);
            date = checkedKey(dateGroup, -1);
            xsd = checkedKey(xsdGroup, -1);
            hyd = checkedKey(hydGroup, 0);
            boolean save = saveBox.isChecked();
            // The flag is written even when false, so unticking stops the next visit from loading
            // the stored hybj_* values, which are left in place unread.
            app.spUtils.putBoolean("is_save_hysx", save);
            if (save) {
                app.spUtils.putString("hybj_title", new Gson().toJson(title));
                app.spUtils.putInt("hybj_type", type);
                app.spUtils.putInt("hybj_date", date);
                app.spUtils.putInt("hybj_xsd", xsd);
                app.spUtils.putInt("hybj_hyd", hyd);
            }
            Intent data = new Intent();
            data.putExtra("hybj_title", title);
            data.putExtra("hybj_type", type);
            data.putExtra("hybj_date", date);
            data.putExtra("hybj_xsd", xsd);
            data.putExtra("hybj_hyd", hyd);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void handleMessage2(Message msg) {
    }
}
