package com.sellalia.main.activity;

/**
 * Picks the default order price (opposite price or queued price), kept under "dp_name";
 * no stored name means the opposite price, as the order pages read it.
 */
public final class DefalutPriceActivity extends ChoiceListActivity {

    @Override
    protected String title() {
        return "默认委托价格";
    }

    @Override
    protected String key() {
        return "dp_name";
    }

    @Override
    protected String[] choices() {
        return new String[]{"对手价", "挂单价"};
    }

    @Override
    protected int resultCode() {
        return 101;
    }
}
