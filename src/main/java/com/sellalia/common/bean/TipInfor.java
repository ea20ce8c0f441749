package com.sellalia.common.bean;

/**
 * A risk or privacy notice entry: title, the page or file it opens, and its check state.
 */
public class TipInfor {
    public String title;
    //详情页标题
    public String detailPageTitle;
    //网址或本地文件名
    public String urlOrFileName;
    //是否网址
    public boolean isUrl;
    public boolean isChecked;
    //详情页是否显示撤回按钮
    public boolean recallView;
}
