package com.sellalia.news;

import java.util.List;

/**
 * View of the news titles of a security: names the security and shows the titles.
 */
public interface INews81View {

    NewsTitleBean getNewsTitle();

    void showNewsList(List<NewsResponse> newsList);
}
