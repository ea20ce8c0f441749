/*
 * Shows a two-tab pager. The first tab holds a GPTransferFragment, and the second holds a history
 * query fragment fetched through ARouter; a PagerSlidingTabStrip draws the tab headers.
 * initTitleBar finds the views and initListeners fills the fragments and titles. The adapter reads
 * straight from those two lists, so they must be filled before the pager asks for pages.
 */
package com.sellalia.stock.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.sellalia.router.ARouterUtils;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.view.PagerSlidingTabStrip;
import com.sellalia.hstrade.R;
import com.sellalia.stock.fragment.GPTransferFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 银证互转 (Deprecated)
 */
@Deprecated
public final class GpTransferActivityNew extends BaseActivity {

    /**
     * Pages in display order. Index 0 is the transfer fragment and index 1 the history fragment,
     * matched position for position by titles.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    @Override
    protected void initTitleBar() {
        // findViewById returns null unless the layout set in initData is already attached, so
        // these lookups depend on that content view being in place.
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Back finishes with result code 988 and no data Intent.
                setResult(988);
                GpTransferActivityNew.this.finish();
            }
        });


    }

    @Override
    protected void initData(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_gptransfer_new);

    }

    @Override
    protected void initViews() {
        
    }

    @Override
    protected void initListeners() {
        final GPTransferFragment transferFragment = GPTransferFragment.newInstance();
        fragments.add(transferFragment);

        // The history page is built from its route path, with have_data_select and queryType
        // passed as postcard extras.
        Postcard postcard = ARouterUtils.build("/hsstock/fragment/StockHistoryQueryFragment");
        postcard.withString("have_data_select", "opt_银证操作记录");
        postcard.withBoolean("queryType", true);
        Fragment historyFragment = ARouterUtils.getFragment(postcard);
        fragments.add(historyFragment);

        // Titles are added in the same order as the fragments. getPageTitle indexes titles by
        // pager position, so both lists need the same length.
        titles.add("银证互转");
        titles.add("转账查询");

        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(final int position) {
                return fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(final int position) {
                return titles.get(position);
            }
        });
        tabStrip.setViewPager(viewPager);
    }

    @Override
    protected void loadRequestData() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {


            }

            @Override
            public void onPageScrollStateChanged(final int state) {

            }
        });
    }

    @Override
    public void handleMessage2(final Message msg) {

    }
}
