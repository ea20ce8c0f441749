/*
 * Lets the user pick a standard or a larger font size, previews the choice on this page and saves
 * it when the page is left. initListeners reads the stored type ("1" or "2") and scale, checks the
 * matching radio button and scales the title and option texts. onCheckedChanged then updates the
 * preview image, type and scale for each later pick. Both the back text and the hardware back key
 * go through initApp, so leaving the page stores the current type and applies the current scale.
 */
package com.sellalia.main.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.utils.FontScaleUtil;
import com.sellalia.utils.SPUtils;

/**
 * 设置字体大小
 */

public final class SetFontSizeActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private RadioGroup rg_tab;
    private TextView tv_back;
    private RadioButton rbtn_1;
    private RadioButton rbtn_2;
    private TextView tv_title;
    private ImageView iv;

    /**
     * Index of the checked child in rg_tab: 0 for standard and 1 for bigger; it stays -1 until
     * initListeners sets it.
     */
    private int int_Style = -1;
    // skips the first checked change caused by the initial selection
    private boolean iplaying = true;

    /**
     * Multiplied into the base text sizes: 1.0 for standard and biggerFontScale for bigger.
     */
    private float cFontScale = 1.0f;
    private float biggerFontScale = 1.2f;

    /**
     * Stored under "font_size_type"; "2" means bigger, and every other value is treated as
     * standard.
     */
    private String FONT_SIZE_TYPE = "1";

    // saves the chosen font size type, applies the scale and closes the page
    private void initApp() {
        SPUtils.getInstance(context).putString("font_size_type", FONT_SIZE_TYPE);

        FontScaleUtil.setAppFontScale(cFontScale);
        finish();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_setfontsize);
    }

    @Override
    protected void initViews() {
    }

    /**
     * Restores the saved choice; it needs the views found in initTitleBar, since it scales their
     * text and checks a child of rg_tab.
     */
    @Override
    protected void initListeners() {
        FONT_SIZE_TYPE = SPUtils.getInstance(context).getString("font_size_type");
        cFontScale = app.spUtils.getFloat("fontScale", 1.0f);

        // A stored "2" gives index 1 (bigger); null, empty or any other value falls back to index
        // 0.
        if (!TextUtils.isEmpty(FONT_SIZE_TYPE) && TextUtils.equals(FONT_SIZE_TYPE, "2")) {
            int_Style = 1;
        } else {
            int_Style = 0;
        }

        applyFontScale(cFontScale);
        View view;
        // Children are taken by position, so the layout must put the standard button at index 0
        // and the bigger one at 1; the instanceof check skips a child that is not a RadioButton.
        view = rg_tab.getChildAt(int_Style);
        if (view instanceof RadioButton) {
            ((RadioButton) view).setChecked(true);
        }
    }

    @Override
    protected void initTitleBar() {
        tv_back = findViewById(R.id.tv_back);
        rg_tab = findViewById(R.id.rg_tab);
        rbtn_1 = findViewById(R.id.rbtn_1);
        rbtn_2 = findViewById(R.id.rbtn_2);
        tv_title = findViewById(R.id.tv_title);
        iv = findViewById(R.id.image_1);
        tv_title.setText("字体大小");
    }

    @Override
    protected void loadRequestData() {
        rg_tab.setOnCheckedChangeListener(this);
        tv_back.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (iplaying) {
            iplaying = false;
            return;
        }

        int id = checkedId;
        // Each branch sets the image, the index, the scale and the type together, so the type
        // initApp saves and the scale it applies match.
        if (id == R.id.rbtn_1) {
            iv.setImageResource(R.mipmap.font_standard);
            int_Style = 0;
            cFontScale = 1.0f;
            FONT_SIZE_TYPE = "1";
            applyFontScale(cFontScale);

        } else if (id == R.id.rbtn_2) {
            iv.setImageResource(R.mipmap.font_bigger);
            int_Style = 1;
            cFontScale = biggerFontScale;
            FONT_SIZE_TYPE = "2";
            applyFontScale(cFontScale);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            initApp();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back, so the default back handling does not run after initApp;
        // other keys go to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                initApp();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from being scaled by
     * density a second time; for example, a 16px base at scale 1.2 becomes 19.2px.
     */
    private void applyFontScale(float scale) {
        tv_back.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.page_top_content_size) * scale);
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.page_top_title_size) * scale);
        rbtn_1.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.page_center_default_size) * scale);
        rbtn_2.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.page_center_default_size) * scale);
    }

    @Override
    public void handleMessage2(Message message) {
    }

}
