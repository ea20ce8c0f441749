/*
 * Switches between the default theme and a dark skin and stores the choice under "skin_style":
 * true for the default, false for the skin. initTitleBar shows the check mark next to the stored
 * choice. SelectStyle and SelectStyle2 move the mark, store the flag, and tell SkinManager to
 * restore the default theme or to load the skin file.
 */
package com.sellalia.main.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.utils.FileUtils;

import java.io.File;

public final class SkinChangActivity extends BaseActivity {

    private TextView      titleView;
    private ImageView     iv_selected;
    private ImageView     iv_selected2;

    /**
     * Marks the first option, stores true and returns SkinManager to its default theme.
     */
    public void SelectStyle(View v){
        iv_selected.setVisibility(View.VISIBLE);
        iv_selected2.setVisibility(View.INVISIBLE);
        app.spUtils.putBoolean("skin_style", true);
        SkinManager.getInstance().restoreDefaultTheme();
    }

    public void SelectStyle2(View v){
        iv_selected2.setVisibility(View.VISIBLE);
        iv_selected.setVisibility(View.INVISIBLE);
        // The flag is stored before the copy and load below.
        app.spUtils.putBoolean("skin_style", false);
        // Each time this style is picked, black.skin is copied from assets to the app's private
        // files directory and that path is passed to SkinManager.
        String skinPath = getFilesDir() + File.separator + "black.skin";
        FileUtils.copyApkFromAssets(context, "black.skin", skinPath);
        File file = new File(skinPath);
        SkinManager.getInstance().load(file.getAbsolutePath());
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_skin_chang);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initListeners() {
        titleView.setText("风格切换");
    }

    @Override
    protected void initTitleBar() {
        titleView = findViewById(R.id.tv_title);
        iv_selected = findViewById(R.id.iv_selected);
        iv_selected2 = findViewById(R.id.iv_selected2);

        // A missing key defaults to true, so the default theme shows as selected until a choice is
        // stored.
        if (app.spUtils.getBoolean("skin_style", true)) {
            iv_selected.setVisibility(View.VISIBLE);
            iv_selected2.setVisibility(View.INVISIBLE);
        }else{
            iv_selected.setVisibility(View.INVISIBLE);
            iv_selected2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void loadRequestData() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SkinChangActivity.this.finish();
            }
        });
    }

    @Override
    public void handleMessage2(Message message) {
    }

}
