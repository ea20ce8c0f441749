package com.sellalia.main.activity;

import com.sellalia.R;

/**
 * Picks which contracts the T-quote shows; the choice is kept under "Tmenu_price_choice", which
 * the settings list shows beside its row. No stored choice means the first entry, which is "all".
 */
public final class TxbjHyXsActivity extends ChoiceListActivity {

    @Override
    protected String title() {
        return getIntent().getStringExtra("title");
    }

    @Override
    protected String key() {
        return "Tmenu_price_choice";
    }

    @Override
    protected String[] choices() {
        return getResources().getStringArray(R.array.txbj_hy_choices);
    }
}
