/*
 * Shows an intraday trend chart for the stock saved as JSON under the "hyinfo" preference key. A
 * request first subscribes to the stock's quote over app.mHqNet2, tagged with pageId;
 * handleResponse takes the matching quote reply, passes it to trendLayout and then asks for the
 * trend. When the trend reply arrives it is drawn. For a KCB or CYB stock that KcbCybStatusUtil
 * reports as in its extra phase, it also asks the presenter for more points, which
 * showHq04_48_104Info appends after the stored ones. Event-bus registration follows visibility: on
 * when resumed or shown, off when paused or hidden.
 */
package com.sellalia.hq.fragment;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.PageEvent;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TrendBean;
import com.sellalia.common.bean.TrendData;
import com.sellalia.common.bean.TrendInfo;
import com.sellalia.common.bean.TrendKlinePageEvent;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.hq.presenter.Hq_04_48_104_Presenter;
import com.sellalia.common.hq.viewipl.IHq_04_48_104_View;
import com.sellalia.common.kcbcyb.KcbCybStatusUtil;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.hq.OptHqNettyNet;
import com.sellalia.event.StockChangeEvent;
import com.sellalia.hq.R;
import com.sellalia.hq.activity.QLTrendKlineActivity;
import com.sellalia.hq.views.TrendLayout;
import com.sellalia.utils.KcbCybUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.STD;
import com.sellalia.utils.rxjava.RxTimer;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TrendInorderFragment extends BaseFragment implements IHq_04_48_104_View, View.OnClickListener {
    private final static String TAG = TrendInorderFragment.class.getSimpleName();

    private TrendLayout trendLayout;

    /**
     * Tags every request, and handleResponse drops any reply whose pageId differs.
     */
    private int pageId = 113;
    /**
     * Last matching quote reply; the trend branch of handleResponse and showHq04_48_104Info read
     * it, so both rely on a quote reply having come first.
     */
    private StockInfo stockInfo;

    /**
     * Set only on the extended path of handleResponse; it is the base the presenter's extra points
     * are appended to and what is redrawn on their error.
     */
    private TrendData trendData;

    private Hq_04_48_104_Presenter presenter;

    @Override
    public int getLayoutId() {
        return R.layout.ql_trend_inorder;
    }

    @Override
    public void initView() {
        // Presenter replies come back through showHq04_48_104Info or showHq04_48_104Error; it is
        // released in onDestroyView.
        presenter = new Hq_04_48_104_Presenter(this, null);
        presenter.init();
    }

    @Override
    public void initData() {
        trendLayout = rootView.findViewById(R.id.trendView);
    }

    @Override
    public void onMultiEvent(MultiEvent event) {
        super.onMultiEvent(event);
        // A hidden fragment ignores these events; type 4 is handled like a resume, so it
        // re-registers and fetches again.
        if (isHidden())
            return;

        if (event.getType() == 4) {
            onResume();
        }
    }

    /**
     * 股票切换后重新请求分时数据，并移除粘性事件
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(StockChangeEvent event) {
        requestTrendData();
        // The event is sticky so one posted before registration is still delivered; it is removed
        // because registration repeats on every resume and would otherwise deliver it again.
        EventBus.getDefault().removeStickyEvent(event);
    }

    /***
     *
     * 图表头部 滑动切换界面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PageEvent event) {
        // Only subIndex 2 with secondSubIndex 2 reacts.
        if (event.subIndex == 2 && event.secondSubIndex == 2) {
            if (app.mConfigInfo.isShowTrendKline()) {
                Intent intent = new Intent(getActivity(), QLTrendKlineActivity.class);
                intent.putExtra("select_page", 1);
                startActivity(intent);
                // Posted sticky after 200 ms, so a subscriber that registers after the delay still
                // receives page 1.
                RxTimer.timer2(200L, () -> EventBus.getDefault().postSticky(new TrendKlinePageEvent(1)));
            } else {
                Toast.makeText(context, "跳转到分时页面", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 告诉Fragment Fragment 是否可见
     *
     * @param hidden true 不可见
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // While hidden no events arrive; becoming visible again also refreshes the data.
        if (hidden) {
            unregisterEventBus();
        } else {
            registerEventBus();
            requestTrendData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterEventBus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment resumed with its host neither subscribes nor fetches.
        if (isHidden())
            return;
        registerEventBus();
        requestTrendData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) presenter.release();
    }

    private void requestTrendData() {
        // Without a saved "hyinfo" value nothing is requested and no progress dialog appears.
        if (initFields() == null)
            return;
        // For pageType 75 the request runs without a progress dialog.
        if (pageType != 75) {
            showProgress("请求数据,请稍候...");
        }
        subscribeStock();
    }

    /**
     * 行情连接不可用时重新获取连接并延迟订阅
     */
    private void subscribeStock() {
        ZxStockInfo hqData = initFields();
        if (hqData == null) {
            return;
        }
        int timeout = 0;
        // With no connection, or one not connected, a connection is taken from NettyManager and
        // the send waits 500 ms; otherwise the delay is 0. The cast assumes app.mHqNet2 is an
        // OptHqNettyNet.
        if (app.mHqNet2 == null || !((OptHqNettyNet) app.mHqNet2).isConnected()) {
            app.mHqNet2 = NettyManager.getInstance().getHqNet2();
            timeout = 500;
        }
        RxTimer.timer2(timeout, () -> {
            // The handler is set before sending so the replies go to mainHandler.
            app.mHqNet2.setHandler(mainHandler);
            HqNetProcess.requestStockInfo(app.mHqNet2, hqData.market, hqData.zqdm, pageId);
        });
    }

    private void requestTrend() {
        ZxStockInfo hqData = initFields();
        if (hqData == null)
            return;

        TrendBean trendBean = new TrendBean();
        trendBean.code = hqData.zqdm;
        trendBean.market = hqData.market;
        trendBean.startTime = 0;

        // The connection is not checked here, since this runs only from handleResponse after a
        // quote reply came over it.
        app.mHqNet2.setHandler(mainHandler);
        HqNetProcess.requestTrend(app.mHqNet2, trendBean, pageId);
    }

    private void showTrendData(TrendData trendData) {
        ZxStockInfo hqData = initFields();
        if (hqData == null)
            return;
        // The market passed to the chart is the saved one, not the one in trendData.
        trendLayout.setTrendData(trendData, hqData.market);
    }

    public ZxStockInfo initFields() {
        // Parsed afresh on each call; an empty or missing value gives null, which every caller
        // treats as nothing to show.
        String hyinfo = app.spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(hyinfo))
            return null;
        return new Gson().fromJson(hyinfo, ZxStockInfo.class);
    }

    @Override
    public void handleResponse(Message msg) {
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            // Replies 101 and 100 with arg1 10 are handled alike: keep the quote, refresh the
            // layout, then ask for the trend.
            case 101: {
                if (msg.arg1 == 10) {
                    if (msg.obj instanceof StockInfo) {
                        StockInfo stockInfo = (StockInfo) msg.obj;
                        if (stockInfo.pageId == pageId) {
                            //页面订阅成功后的返回
                            this.stockInfo = stockInfo;
                            trendLayout.setRealStock(stockInfo);
                            requestTrend();
                        }
                    }
                }
            }
            break;
            case 100: {
                if (msg.arg1 == 10) {
                    if (msg.obj instanceof StockInfo) {
                        StockInfo stockInfo = (StockInfo) msg.obj;
                        if (stockInfo.pageId == pageId) {
                            //页面订阅成功后的返回
                            this.stockInfo = stockInfo;
                            trendLayout.setRealStock(stockInfo);
                            requestTrend();
                        }
                    }
                } else if (msg.arg1 == 33) {
                    // Any trend reply ends the progress dialog, even one later dropped for a
                    // pageId mismatch.
                    dismissProgress();
                    if (msg.obj instanceof TrendData) {
                        TrendData trendData = (TrendData) msg.obj;
                        if (trendData.pageId == pageId) {
                            boolean isKcb = KcbCybUtil.isKCB(stockInfo.market, stockInfo.zqlb);
                            boolean isCYB = KcbCybUtil.isCYB(stockInfo.market, stockInfo.zqlb);
                            boolean isKcbDyjj = KcbCybStatusUtil.isInPhTime(stockInfo.hqtime, stockInfo.kcbStatus);
                            boolean isCybDyjj = KcbCybStatusUtil.isInPhTime(stockInfo.hqtime, stockInfo.cybStatus);
                            // Only the code is set; it is used just for the presenter's extra
                            // request.
                            TrendBean trendBean = new TrendBean();
                            trendBean.code = stockInfo.zqdm;
                            // The chart is first drawn with 241 minutes; on the extended path the
                            // count becomes 266 and the layout is refreshed before the extra
                            // request, so the axis is wider before the points arrive.
                            stockInfo.minuteCount = 241;
                            trendLayout.setRealStock(stockInfo);
                            showTrendData(trendData);
                            //科创板/创业板满足状态时扩展分钟数并追加请求数据
                            if ((isKcb || isCYB) && QlMobileApp.getInstance().isShowPHFS) {
                                if (isKcbDyjj || isCybDyjj) {
                                    this.trendData = trendData;
                                    stockInfo.minuteCount = 266;
                                    trendLayout.setRealStock(stockInfo);
                                    if (isKcb) {
                                        presenter.requestKcbTrend(trendBean);
                                    } else if (isCYB) {
                                        presenter.requestCybTrend(trendBean);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            break;
        }
    }

    @Override
    public void showHq04_48_104Info(TrendData trendData) {
        if (trendData == null) return;

        L.d("showHq04_48_104Info>>>" + trendData.mTrendInfos.size());
        // The stored list is cloned so this.trendData keeps only the regular points while the new
        // ones are appended to the copy.
        ArrayList<TrendInfo> infoArrayList = (ArrayList<TrendInfo>) this.trendData.mTrendInfos.clone();
        if (!infoArrayList.isEmpty()) {
            TrendInfo last = infoArrayList.get(infoArrayList.size() - 1);
            // Example: if the last stored point has hqTimeInt 900 and sjc 1, the counter starts at
            // 905 and incoming points get 906, 907, and so on.
            int lastTimeInt = last.hqTimeInt + 5;
            for (TrendInfo info : trendData.mTrendInfos) {
                // Each incoming point's sjc is overwritten with the last stored point's sjc before
                // it sets the step.
                info.sjc = last.sjc;
                lastTimeInt = lastTimeInt + info.sjc;
                info.hqTimeInt = lastTimeInt;
                info.hqTime = STD.getTimeSringhhmm(lastTimeInt);
                infoArrayList.add(info);
            }
        }
        // Id, code and market come from the presenter's reply; the points are the combined list.
        TrendData newTrendData = new TrendData();
        newTrendData.pageId = trendData.pageId;
        newTrendData.zqdm = trendData.zqdm;
        newTrendData.market = trendData.market;
        newTrendData.mTrendInfos = infoArrayList;

        trendLayout.setRealStock(stockInfo);
        showTrendData(newTrendData);
    }

    @Override
    public void showHq04_48_104Error(String msg) {
        L.d("showHq04_48_104Error>>>" + msg);
        // On error the stored regular points are redrawn while the minute count set on the
        // extended path stays in stockInfo.
        showTrendData(trendData);
    }

    @Override
    public void onClick(View v) {

    }
}
