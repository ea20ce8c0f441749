package com.sellalia.utils;

import com.sellalia.R;

/**
 * Built-in images: the home banners and the bottom tab icons, indexed by the image type of the
 * main ini's [main] menu entries (0 home, 1 quotes, 2 options, 3 trade, 4 settings).
 */
public final class ImgIds {

    public static final int[] OP_INTRO = {R.drawable.ql_op_intro_1, R.drawable.ql_op_intro_2};

    public static final int[] BTM_HOME = {
            R.drawable.ql_btm_tab_home,
            R.drawable.ql_btm_tab_quote,
            R.drawable.ql_btm_tab_option,
            R.drawable.ql_btm_tab_trade,
            R.drawable.ql_btm_tab_setting};

    private ImgIds() {
    }
}
