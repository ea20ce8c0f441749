/*
 * Shows the options bank-transfer screen as two tabbed pages in a ViewPager: the transfer fragment
 * and a query-management fragment built from the opt_银衍操作记录 section. The layout is set in
 * initData, the pager and tab strip are looked up in initTitleBar, and initListeners then builds
 * the adapter. The three must run in that order. The back button sets result code 988 and
 * finishes.
 */
package com.brisavex.common.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brisavex.common.fragment.OptionsQueryManageFragment;
import com.brisavex.common.fragment.QQTransferFragment;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.view.PagerSlidingTabStrip;
import com.sellalia.options.R;

import java.util.ArrayList;
import java.util.List;

public class QQTransferActivityNew extends BaseActivity {
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    /**
     * fragments and pageTitles run in parallel, so the title at index i labels the fragment at
     * index i. Both lists must keep the same length.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> pageTitles = new ArrayList<>();
    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {
        // Each call appends another pair of pages and titles.
        fragments.add(QQTransferFragment.newInstance());
        fragments.add(OptionsQueryManageFragment.newInstance("opt_银衍操作记录", true));
        pageTitles.add("银衍互转");
        pageTitles.add("转账查询");
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()){

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return pageTitles.get(position);
            }
        };
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);
    }

    @Override
    protected void initTitleBar() {
        // findViewById finds these views only after setContentView in initData has run.
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finish so that the calling activity receives 988.
                setResult(988);
                finish();
            }
        });
    }

    @Override
    protected void loadRequestData() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_qqtransfer_new);
    }

    @Override
    public void handleMessage2(Message msg) {

    }
}
