package com.sellalia.hq.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.hq.views.MCHScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * T型报价列表页面：MTxbjAdapter 的每一行把左右两个横向滚动容器和最新价格子登记到这里，
 * 同侧的容器一起滚动，左侧（列倒序、初始在最右端）与右侧镜像滚动
 */
public class MTxbjActivity extends BaseActivity {

    private final List<MCHScrollView> leftScrollViews = new ArrayList<>();
    private final List<MCHScrollView> rightScrollViews = new ArrayList<>();
    private final List<TextView> priceViews = new ArrayList<>();
    /** The container being moved by a sync, so the moves it causes do not echo back. */
    private View syncingView;

    public void registerScrollView(MCHScrollView scrollView, boolean isLeft) {
        (isLeft ? leftScrollViews : rightScrollViews).add(scrollView);
        // The scroll callback exists only on API 23 and above; older devices do not follow.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        scrollView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            if (syncingView != null) {
                return;
            }
            syncingView = v;
            // The right-side offset is the common one: the left side stands at its end minus it.
            int rightX = isLeft ? maxScrollX((MCHScrollView) v) - scrollX : scrollX;
            for (MCHScrollView right : rightScrollViews) {
                if (right != v) right.scrollTo(rightX, 0);
            }
            for (MCHScrollView left : leftScrollViews) {
                if (left != v) left.scrollTo(maxScrollX(left) - rightX, 0);
            }
            syncingView = null;
        });
    }

    public void registerPriceView(TextView priceView) {
        priceViews.add(priceView);
    }

    private int maxScrollX(MCHScrollView scrollView) {
        if (scrollView.getChildCount() == 0) {
            return 0;
        }
        return Math.max(0, scrollView.getChildAt(0).getWidth() - scrollView.getWidth());
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initTitleBar() {
    }

    @Override
    protected void loadRequestData() {
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public void handleMessage2(Message msg) {
    }
}
