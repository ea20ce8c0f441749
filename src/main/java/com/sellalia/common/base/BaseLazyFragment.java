package com.sellalia.common.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.seldato.skin.manager.base.SkinBaseFragment;

/**
 * A fragment that sets itself up only when the user first sees it. The first time it is shown
 * onLazyInit and then onLazyLoad run; every time it is shown or hidden (tab switch, show/hide,
 * resume/pause) onViewShown or onViewHidden runs.
 */
public abstract class BaseLazyFragment extends SkinBaseFragment {
    protected View rootView;
    protected Activity activity;
    private boolean lazyInitDone;
    private boolean viewShown;

    /**
     * The layout inflated once into rootView; 0 for none.
     */
    public abstract int getLayoutId();

    public abstract void onLazyInit();

    public abstract void onLazyLoad();

    public void onViewShown() {
    }

    public void onViewHidden() {
    }

    /**
     * Inflates the layout the first time and hands back the same rootView afterwards.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        if (rootView == null && getLayoutId() != 0) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        }
        if (rootView != null && rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden() && getUserVisibleHint()) {
            dispatchShown();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchHidden();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            dispatchHidden();
        } else if (isResumed()) {
            dispatchShown();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isResumed()) {
            return;
        }
        if (isVisibleToUser) {
            dispatchShown();
        } else {
            dispatchHidden();
        }
    }

    private void dispatchShown() {
        if (viewShown) {
            return;
        }
        viewShown = true;
        if (!lazyInitDone) {
            lazyInitDone = true;
            onLazyInit();
            onLazyLoad();
        }
        onViewShown();
    }

    private void dispatchHidden() {
        if (!viewShown) {
            return;
        }
        viewShown = false;
        onViewHidden();
    }
}
