package com.sellalia.common.basenew;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.seldato.skin.manager.base.SkinBaseFragment;

import com.sellalia.common.app.QlMobileApp;

/**
 * Base of the newer fragments. onCreateView inflates getLayoutId into rootView, then calls
 * initPresenter, initData and initView in that order.
 */
public abstract class BaseFragmentNew extends SkinBaseFragment {
    protected QlMobileApp app;
    protected View rootView;
    /**
     * The broker id of the configuration (its qsid).
     */
    protected int sourceType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        app = QlMobileApp.getInstance();
        if (app.mConfigInfo == null) {
            app.initQlmobileCfg();
        }
        sourceType = app.mConfigInfo.getQsId();
        rootView = inflater.inflate(getLayoutId(), container, false);
        initPresenter();
        initData();
        initView();
        return rootView;
    }

    public abstract int getLayoutId();

    protected void initPresenter() {
    }

    public abstract void initView();

    public abstract void initData();
}
