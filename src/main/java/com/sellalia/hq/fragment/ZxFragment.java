/*
 * Shows the user's saved stock list as rows under a header of sortable columns that scrolls
 * sideways. When the fragment becomes visible (onResume while not hidden, or un-hidden) it
 * registers for events and uploads the saved code list. The upload reply (what 100, arg1 53)
 * triggers requestZxList(true). List replies (arg1 17, pageID 0) then fill ZxAdapter or show the
 * empty view. Header cells re-request the list with a new sort type held in the shared rankBean.
 * initView uses view fields that initData looks up, so initData has to run before it.
 */
package com.sellalia.hq.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.RankBean;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.ZxStockBean;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.view.HScrollViewZx;
import com.sellalia.hq.R;
import com.sellalia.hq.activity.ManageZxActivity;
import com.sellalia.hq.activity.SearchActivity;
import com.sellalia.hq.adapter.ZxAdapter;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.utils.DrawableUtils;
import com.sellalia.utils.FiledToName;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZxFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = ZxFragment.class.getSimpleName();

    private TextView tvName;

    private View emptyView;
    private ListView lvZx;
    private LinearLayout groupLayout;
    private ZxAdapter zxAdapter;
    private HScrollViewZx zxHScrollView;
    /**
     * Reused by newInstance, so repeated calls on the same object return one fragment whose
     * arguments are replaced each time.
     */
    private ZxFragment instance = null;
    /**
     * Shared with every registered HScrollViewZx through setViews; addScrollView only appends a
     * view not already equal to one in the list.
     */
    protected List<HScrollViewZx> scrollViews = new ArrayList<>();
    private ImageView ivSearch;
    private TextView tvRight;

    private RankBean rankBean;
    /**
     * Column field ids in display order; the same list goes to the adapter and to every list
     * request, so row cells line up with header cells.
     */
    private List<Integer> sortFieldIds;
    /**
     * -1 means no column has been sorted yet; lastSortView lets the next click on another column
     * clear the old arrow.
     */
    private int lastSortFieldId = -1;
    private TextView lastSortView;
    private View lastClickedView;
    boolean fromHuaRong = false;

    /**
     * Keyed by code, "_" and the market as an int, e.g. code "600000" with market 1 gives
     * "600000_1"; rebuilt from app.mZxStockInfos on every initFields call.
     */
    private final Map<String, StockInfo> stockInfoMap = new HashMap<String, StockInfo>();

    /**
     * 上传自选股
     */
    private void initFields() {
        L.d(TAG, "上传自选股");
        // The handler is created lazily because hiding the fragment sets mainHandler to null, and
        // replies reach this fragment through the handler set on mHqNet.
        if (mainHandler == null) {
            initMainHandler();
        }
        ZxStockBean bean = new ZxStockBean();
        bean.codeList = app.getZxCodeList();
        if (app != null && app.mHqNet != null) {
            app.mHqNet.setHandler(mainHandler);
            // The reply arrives as what 100, arg1 53, and handleResponse then calls
            // requestZxList(true), so the list fetch always follows a completed upload.
            HqNetProcess.uploadZxList(app.mHqNet, bean);

            // Cleared before refilling so stocks removed since the last visit drop out of the map.
            stockInfoMap.clear();
            for (ZxStockInfo zi : app.mZxStockInfos) {
                StockInfo si = new StockInfo();
                si.zqdm = zi.zqdm;
                si.zqmc = zi.name;
                si.market = zi.market;
                stockInfoMap.put(si.zqdm + "_" + (int) si.market, si);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_right) {
            Intent intent = new Intent(getActivity(), ManageZxActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.iv_search) {
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            startActivity(intent);
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        // Repacks the event into a Message so bus replies take the same handleResponse path as
        // handler replies; MAIN thread mode lets that path update views directly.
        int netType = event.getType();
        int pageID = event.getWhat();
        int requestNo = event.getArg1();
        event.getArg2();

        Message msg = new Message();
        msg.arg1 = requestNo;
        msg.arg2 = event.getArg2();
        msg.what = pageID;
        msg.obj = event.getObj();
        L.i(TAG, "onEvent--->type:" + netType + "--->[" + pageID + "," + requestNo + "]");
        handleResponse(msg);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        L.i(TAG, "hidden:" + hidden);
        // Showing registers and uploads. Hiding unregisters and clears the handler, then
        // requestZxList(false) creates a fresh one before requesting.
        if (!hidden) {
            registerEventBus();
            initFields();
        } else {
            unregisterEventBus();
            mainHandler = null;
            requestZxList(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Same teardown as hiding, except mainHandler is kept.
        unregisterEventBus();
        requestZxList(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerEventBus();

        // A fragment that is resumed while hidden in a show/hide container does not upload.
        if (!isHidden()) {
            initFields();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_zx;
    }

    @Override
    public void initView() {
        // getArguments() must not be null here; newInstance always sets a bundle.
        fromHuaRong = getArguments().getBoolean("isFromHuaRongTradePage");
        addScrollView(zxHScrollView);
        ivSearch.setVisibility(View.VISIBLE);
        ivSearch.setImageResource(R.mipmap.qqbd_search);
        tvName.setTextColor(getResources().getColor(R.color.ql_zx_list_text));
        tvName.setBackgroundColor(getResources().getColor(R.color.bg_gray));
        // 21 ids give 21 columns, each screenWidth / 5 wide, so five fit on screen and the header
        // spans 4.2 screen widths scrolled by zxHScrollView.
        sortFieldIds = new ArrayList<Integer>();
        sortFieldIds.add(5);
        sortFieldIds.add(17);
        sortFieldIds.add(23);
        sortFieldIds.add(6);
        sortFieldIds.add(160);

        sortFieldIds.add(72);
        sortFieldIds.add(73);
        sortFieldIds.add(182);
        sortFieldIds.add(178);
        sortFieldIds.add(179);

        sortFieldIds.add(177);
        sortFieldIds.add(180);
        sortFieldIds.add(181);
        sortFieldIds.add(171);
        sortFieldIds.add(183);

        sortFieldIds.add(502);
        sortFieldIds.add(172);
        sortFieldIds.add(173);
        sortFieldIds.add(174);
        sortFieldIds.add(175);

        sortFieldIds.add(176);
        // Each cell gets its own SortListener, so every column keeps its own ascending flag.
        for (Integer s : sortFieldIds) {
            LinearLayout llGroup = new LinearLayout(context);
            llGroup.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, LayoutParams.MATCH_PARENT));
            llGroup.setGravity(Gravity.CENTER);
            llGroup.setBackgroundColor(getResources().getColor(R.color.bg_gray));
            TextView tvTopRightText = new TextView(context);
            tvTopRightText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            tvTopRightText.setGravity(Gravity.CENTER);
            tvTopRightText.setText(FiledToName.byFiledIdGetName(s));
            tvTopRightText.setTextColor(getResources().getColor(R.color.ql_zx_list_text));
            llGroup.setOnClickListener(new SortListener(s, tvTopRightText));
            llGroup.addView(tvTopRightText);
            groupLayout.addView(llGroup);
        }
        zxAdapter = new ZxAdapter(getActivity(), screenWidth, sortFieldIds, this);
        // ReadInt falls back to 0 when the key is absent; only a stored 1 sets the adapter flag.
        boolean isDel = app.getMIniFile().ReadInt("HaveStock", "isHave", 0) == 1 ? true : false;
        if (isDel) {
            zxAdapter.setHaveStock(true);
        }
        lvZx.setAdapter(zxAdapter);
        lvZx.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            fromSy = bundle.getBoolean("from_sy", false);
        }
        TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.ql_title_zx);

        ivSearch = (ImageView) rootView.findViewById(R.id.iv_search);
        ivSearch.setOnClickListener(this);
        TextView tvBack = (TextView) rootView.findViewById(R.id.tv_back);
        // Without "isshowtitle" the whole title bar is hidden.
        if (!getArguments().getBoolean("isshowtitle")) {
            rootView.findViewById(R.id.re_titele).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.re_titele).setVisibility(View.VISIBLE);
        }
        // The back button is hidden when not in SDK mode and "isshowback" is false. Otherwise it
        // shows only when pageType is 75 or fromSy is set. For example, isSdk false, isshowback
        // true and pageType 75 gives a visible button. The click listener is attached only in this
        // second branch.
        if (!app.isSdk && !getArguments().getBoolean("isshowback")) {
            tvBack.setVisibility(View.GONE);
        } else {
            if (pageType != 75 && !fromSy) {
                tvBack.setVisibility(View.GONE);
            } else {
                tvBack.setVisibility(View.VISIBLE);
            }
            tvBack.setOnClickListener(v -> {
                HqUtil.judgeIsNeedCloseHq_HuaRong(fromHuaRong);
                // In SDK mode inside QLMainActivity the quote module is torn down before the
                // activity closes.
                if (getActivity() instanceof QLMainActivity && app.isSdk) {
                    QLOptionsSDK.getInstance().unInitHq();
                }
                requireActivity().finish(); //返回
            });
        }

        tvRight = (TextView) rootView.findViewById(R.id.tv_right);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setOnClickListener(this);
        emptyView = rootView.findViewById(R.id.tv_result);
        lvZx = (ListView) rootView.findViewById(R.id.lv_zx);

        zxHScrollView = (HScrollViewZx) rootView.findViewById(R.id.hsvc);
        groupLayout = (LinearLayout) rootView.findViewById(R.id.ll_group);

        tvName = (TextView) rootView.findViewById(R.id.tv_name);
    }

    /**
     * For each saved stock, finds the first returned row with the same code and market and copies
     * its zqmc_qq into name. It then persists the whole saved list as JSON under "zx_data". Saved
     * stocks with no match keep their old name.
     */
    private void updateZxStockNames(List<StockInfo> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        for (ZxStockInfo zi : app.mZxStockInfos) {
            for (StockInfo si : list) {
                if (TextUtils.equals(zi.zqdm, si.zqdm) && zi.market == si.market) {
                    zi.name = si.zqmc_qq;
                    break;
                }
            }
        }
        app.spUtils.putString("zx_data", new Gson().toJson(app.mZxStockInfos));
    }

    private void requestZxList(boolean forceZx) {
        L.d(TAG, "请求自选股列表");
        // The shared app.mStockInfos is emptied before every request.
        app.mStockInfos.clear();
        // Created once and shared with SortListener, so the last chosen sortType carries into
        // later requests such as the one after an upload.
        if (rankBean == null) {
            rankBean = new RankBean();
        }
        if (mainHandler == null) {
            initMainHandler();
        }
        if (app != null && app.mHqNet != null) {
            app.mHqNet.setHandler(mainHandler);
            HqNetProcess.requestZxStockList(app.mHqNet, rankBean, sortFieldIds, forceZx);
        }
    }

    private class SortListener implements View.OnClickListener {
        private int fieldId;
        private TextView sortTextView;
        private boolean sortAscending = true;

        public SortListener(int fieldId, TextView sortTextView) {
            this.fieldId = fieldId;
            this.sortTextView = sortTextView;
        }

        @Override
        public void onClick(View v) {
            // The old arrow is cleared only when a different column is clicked; clicking the same
            // column just swaps its arrow below.
            if (lastSortFieldId != -1
                    && lastSortFieldId != fieldId
                    && lastSortView != null) {
                lastSortView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            // The flag starts true, so the first click flips it to false and shows sort_down, and
            // the second flips it back to true with sort_up. The new value is what gets converted
            // to a sort type.
            if (sortAscending) {
                sortAscending = false;
                DrawableUtils.setAroundDrawable(context, sortTextView, 0, 0, R.mipmap.sort_down, 0);
            } else {
                sortAscending = true;
                DrawableUtils.setAroundDrawable(context, sortTextView, 0, 0, R.mipmap.sort_up, 0);
            }
            if (rankBean == null) rankBean = new RankBean();
            //转换为排序类型
            int sortType = FiledToName.byFiledIdGetSortType(fieldId, sortAscending);
            rankBean.sortType = (byte) sortType;
            if (mainHandler == null) {
                initMainHandler();
            }
            if (app != null && app.mHqNet != null) {
                app.mHqNet.setHandler(mainHandler);
                // Sorting always passes forceZx true, unlike the request made on hide or pause.
                HqNetProcess.requestZxStockList(app.mHqNet, rankBean, sortFieldIds, true);
            }
            // Recorded after the request so the next click can compare against this column.
            lastSortFieldId = fieldId;
            lastSortView = sortTextView;
            lastClickedView = v;
        }
    }

    public ZxFragment newInstance(boolean isshowback, boolean isshowtitle, boolean fromHuaRongTradePage, boolean from_sy) {
        if (instance == null) {
            instance = new ZxFragment();
        }
        // A new bundle each call replaces any earlier arguments on the shared instance.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isshowback", isshowback);
        bundle.putBoolean("isshowtitle", isshowtitle);
        bundle.putBoolean("isFromHuaRongTradePage", fromHuaRongTradePage);
        bundle.putBoolean("from_sy", from_sy);
        instance.setArguments(bundle);
        return instance;
    }

    private boolean fromSy = false;

    //处理返回结果
    @Override
    public void handleResponse(Message msg) {
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                switch (msg.arg1) {
                    case 53:
                        L.d(TAG, "成功上传自选股");
                        requestZxList(true);
                        break;
                    case 17:
                        if (msg.obj instanceof StockListData) {
                            StockListData stockListData = (StockListData) msg.obj;
                            switch (stockListData.pageID) {
                                case 0:
                                    List<StockInfo> list = stockListData.mStockInfos;
                                    // A null or empty list hides the rows and shows the empty view
                                    // instead.
                                    if (list == null || list.isEmpty()) {
                                        lvZx.setVisibility(View.GONE);
                                        emptyView.setVisibility(View.VISIBLE);
                                    } else {
                                        emptyView.setVisibility(View.GONE);
                                        lvZx.setVisibility(View.VISIBLE);
                                        zxAdapter.setData(stockListData.mStockInfos);
                                        // Names are refreshed only after the adapter already holds
                                        // the new rows.
                                        updateZxStockNames(list);
                                    }
                                    break;
                            }
                        }
                        break;
                }
                break;
            case 101:
                switch (msg.arg1) {
                    case 17:
                        if (msg.obj instanceof StockListData) {
                            StockListData stockListData = (StockListData) msg.obj;
                            switch (stockListData.pageID) {
                                case 0:
                                    List<StockInfo> list = stockListData.mStockInfos;
                                    if (list == null || list.isEmpty()) {
                                        lvZx.setVisibility(View.GONE);
                                        emptyView.setVisibility(View.VISIBLE);
                                    } else {
                                        emptyView.setVisibility(View.GONE);
                                        lvZx.setVisibility(View.VISIBLE);
                                        zxAdapter.setData(stockListData.mStockInfos);
                                    }
                                    break;
                            }
                        }
                        break;
                }
                break;
        }
    }

    @SuppressLint("CheckResult")
    public void addScrollView(HScrollViewZx hScrollView) {
        // AtomicBoolean lets the subscriber lambdas set a flag that the completion lambda reads.
        AtomicBoolean isExist = new AtomicBoolean(false);
        // The first view is added directly with no equality scan.
        if (scrollViews.isEmpty()) {
            scrollViews.add(hScrollView);
            hScrollView.setViews(scrollViews);
        } else {
            // fromIterable with no scheduler runs synchronously, so the scan and any append finish
            // before this method returns.
            Flowable.fromIterable(scrollViews)
                    .map(hScrollView::equals)
                    .subscribe(aBoolean -> {
                        if (aBoolean) {
                            isExist.set(true);
                        }
                    }, throwable -> L.e(throwable.getMessage()), () -> {
                        // post delays the scroll until the view is laid out, then aligns it with
                        // zxHScrollView's current position so every row starts at the same
                        // horizontal offset.
                        if (!isExist.get()) {
                            //新加入的视图同步到当前的横向滚动位置
                            hScrollView.post(
                                    () -> hScrollView.scrollTo(zxHScrollView.scrollPosX, zxHScrollView.scrollPosY)
                            );
                            scrollViews.add(hScrollView);
                            hScrollView.setViews(scrollViews);
                        }
                    });
        }
    }


    @Override
    public void onMultiEvent(MultiEvent event) {
        super.onMultiEvent(event);
        // A type 4 event reruns onResume, which re-registers the bus and uploads again if the
        // fragment is visible.
        if (event.getType() == 4) {
            onResume();
        }
    }
}
