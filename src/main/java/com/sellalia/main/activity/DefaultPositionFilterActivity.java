package com.sellalia.main.activity;

import com.sellalia.R;

/**
 * Picks whether closed positions stay in the position list for a day, kept under "POSITION_FILTER_SETTINGS";
 * no stored value means keeping them for one day, the default SPUtils reads.
 */
public final class DefaultPositionFilterActivity extends ChoiceListActivity {

    @Override
    protected String title() {
        return "仓位筛选条件";
    }

    @Override
    protected String key() {
        return "POSITION_FILTER_SETTINGS";
    }

    @Override
    protected String[] choices() {
        return new String[]{getString(R.string.keep_one_day), getString(R.string.don_not_show)};
    }

    @Override
    protected int resultCode() {
        return 102;
    }
}
