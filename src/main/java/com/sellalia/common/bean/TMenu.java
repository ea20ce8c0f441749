package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The T-quote menu: the list of option underlyings, cached as JSON under "txbj_menu".
 */
public class TMenu {
    public List<TypeTmenu> menuList = new ArrayList<>();
}
