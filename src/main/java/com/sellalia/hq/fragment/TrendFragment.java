package com.sellalia.hq.fragment;

import androidx.fragment.app.Fragment;

/**
 * 分时页面：QLTrendKLineFragment 只以它作为新闻请求（NewsPresenter）的页面类型
 */
public class TrendFragment extends Fragment {
}
