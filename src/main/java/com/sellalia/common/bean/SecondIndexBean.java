package com.sellalia.common.bean;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The sub-tabs under a quote detail: titles and their fragments, and where the T-quote tab is.
 */
public class SecondIndexBean {
    public String[] mIndexTitles;
    public List<String> mIndexTitleList = new ArrayList<>();
    public List<Fragment> mIndexFragments = new ArrayList<>();
    //是否含T型报价页及其位置
    public boolean isContainTxbj;
    public int indexTxbj;
}
