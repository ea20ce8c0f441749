package com.sellalia.news;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.net.GlobalNetProcess;

/**
 * Asks the quote server for the news titles of the view's security while the page is shown.
 *
 * @param <T> the page that hosts the view
 */
public class NewsPresenter<T> {

    private final INews81View view;
    private boolean paused = true;

    public NewsPresenter(INews81View view) {
        this.view = view;
    }

    /**
     * Sends the request each time the page comes back after a pause; nothing is sent without a
     * security.
     */
    public void resume() {
        if (!paused) {
            return;
        }
        paused = false;
        NewsTitleBean bean = view.getNewsTitle();
        if (bean != null) {
            GlobalNetProcess.sendNewsTitle(QlMobileApp.getInstance().mHqNet, bean);
        }
    }

    public void pause() {
        paused = true;
    }
}
