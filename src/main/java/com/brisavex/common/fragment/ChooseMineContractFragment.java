/*
 * Shows the user's watch-list contracts for selection, first uploading the locally held code list
 * and then requesting the list data for a fixed set of field ids. uploadZxStock runs on resume,
 * when the fragment is shown again, and on a type-4 multi-event; a reply with arg1 53 triggers
 * requestStockList, and the arg1 17 reply fills the adapter or shows the empty view. Header cells
 * and adapter rows share one filedIds list and one scrollViews list, so columns stay aligned and
 * scroll together. Tapping a header cell re-requests the list with a new rankBean sort type.
 */
package com.brisavex.common.fragment;

import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavex.common.adapter.ChooseMineContractFragmentAdapter;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.RankBean;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.ZxStockBean;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.view.HScrollViewZx;
import com.sellalia.options.R;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.DrawableUtils;
import com.sellalia.utils.FiledToName;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 说明：选择标的 自选合约fragment
 */
public final class ChooseMineContractFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = ChooseMineContractFragment.class.getSimpleName();

    /**
     * Bound in initData; initView reads these, so initData must have run before initView.
     */
    private LinearLayout mainLayout;
    private ListView listView;
    private LinearLayout groupLayout;
    private HScrollViewZx headerScrollView;
    private TextView nameView;
    private View resultView;
    /**
     * Field ids in column order; the same list drives the header cells, the adapter and every list
     * request.
     */
    private List<Integer> filedIds;     // 字段id集合
    private ChooseMineContractFragmentAdapter adapter;
    //缓存滑动对象列表
    private List<HScrollViewZx> scrollViews = new ArrayList<>();

    /**
     * Created lazily and reused, so a sort type chosen from the header also applies to later
     * requests from requestStockList.
     */
    private RankBean rankBean;

    /**
     * Holds the field id of the last tapped header cell, not a position; -1 means nothing has been
     * sorted yet.
     */
    private int selectedSortIndex = -1;
    private TextView selectedSortView;
    private View selectedSortLine;

    /**
     * Read only in initView, so setFullMode must be called before the view is built.
     */
    private boolean fullMode = false;       // 全屏模式

    /**
     * Passed to the adapter constructor in initView, so it must be set before that point or the
     * adapter gets null.
     */
    private ChooseMineContractFragmentAdapter.OnChooseMineContraceLisener chooseListener;

    public static ChooseMineContractFragment newInstance() {
        return new ChooseMineContractFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_choose_mine_contract;
    }

    @Override
    public void initView() {
        addScrollView(headerScrollView);
        nameView.setTextColor(getResources().getColor(R.color.ql_text_main));
        if (fullMode) {
            mainLayout.setMinimumHeight(100);
        }
        nameView.setBackgroundColor(getResources().getColor(R.color.ql_divider));
        filedIds = new ArrayList<>();
        filedIds.add(5);
        filedIds.add(17);
        filedIds.add(23);
        filedIds.add(6);
        filedIds.add(160);
        filedIds.add(72);
        filedIds.add(73);
        filedIds.add(182);
        filedIds.add(178);
        filedIds.add(179);
        filedIds.add(177);
        filedIds.add(180);
        filedIds.add(181);
        filedIds.add(171);
        filedIds.add(183);
        filedIds.add(172);
        filedIds.add(173);
        filedIds.add(174);
        filedIds.add(175);
        filedIds.add(176);

        // Builds one header cell per field id, each screenWidth / 5 wide, so five columns fit on
        // screen; with screenWidth 1080 each cell is 216 px and the 20 columns span 4320 px inside
        // the header scroll view.
        for (Integer integer : filedIds) {
            LinearLayout textParent = new LinearLayout(context);
            textParent.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, LinearLayout.LayoutParams.MATCH_PARENT));
            textParent.setGravity(Gravity.CENTER);
            textParent.setBackgroundColor(getResources().getColor(R.color.ql_divider));
            TextView textView = new TextView(context);
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER);
            textView.setText(FiledToName.byFiledIdGetName(integer));
            textView.setTextColor(getResources().getColor(R.color.ql_zx_list_text));
            // Each cell gets its own SortListener, so the sort direction is kept per column.
            textParent.setOnClickListener(new SortListener(integer, textView));
            textParent.addView(textView);
            groupLayout.addView(textParent);
        }

        adapter = new ChooseMineContractFragmentAdapter(getActivity(), getActivity(), screenWidth, filedIds, this, fullMode, chooseListener);
        // Select mode is turned on only when the stored flag reads exactly 1; a missing value
        // reads as 0 and leaves it off.
        if (app.getMIniFile().ReadInt("HaveStock", "isHave", 0) == 1) { // 已经添加了自选
            adapter.setSelectMode(true);
        }
        listView.setAdapter(adapter);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void initData() {
        mainLayout = rootView.findViewById(R.id.ll_main);
        listView = rootView.findViewById(R.id.lv_zx);
        headerScrollView = rootView.findViewById(R.id.hsvc);
        groupLayout = rootView.findViewById(R.id.ll_group);
        nameView = rootView.findViewById(R.id.tv_name);
        resultView = rootView.findViewById(R.id.tv_result);
    }

    public void setFullMode(boolean fullMode) {
        this.fullMode = fullMode;
    }

    public void setChooseListener(ChooseMineContractFragmentAdapter.OnChooseMineContraceLisener chooseListener) {
        this.chooseListener = chooseListener;
    }

    /**
     * @param msg Handle response.
     */
    @Override
    public void handleResponse(Message msg) {
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 17) {
                    dismissProgress();
                    if (msg.obj instanceof StockListData) {
                        StockListData stockListData = (StockListData) msg.obj;
                        // A null or empty stock list swaps the list for the result view instead of
                        // clearing the adapter.
                        if (stockListData.mStockInfos == null || stockListData.mStockInfos.isEmpty()) {
                            listView.setVisibility(View.GONE);
                            resultView.setVisibility(View.VISIBLE);
                        } else {
                            resultView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            adapter.setStocks(stockListData.mStockInfos);
                        }
                    }
                } else if (msg.arg1 == 53) {
                    L.d(TAG, "成功上传自选股");
                    requestStockList();
                }
                break;
            case 101:
                if (msg.arg1 == 17) {
                    if (msg.obj instanceof StockListData) {
                        StockListData stockListData = (StockListData) msg.obj;
                        if (stockListData.mStockInfos == null || stockListData.mStockInfos.isEmpty()) {
                            listView.setVisibility(View.GONE);
                            resultView.setVisibility(View.VISIBLE);
                        } else {
                            resultView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            adapter.setStocks(stockListData.mStockInfos);
                        }
                    }
                }
                break;
        }
    }

    /**
     * 添加滑动对象到缓存列表
     */
    public void addScrollView(HScrollViewZx scrollView) {
        scrollViews.add(scrollView);
        scrollView.setViews(scrollViews);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_right) {     // 管理
            ARouterUtils.navigate("/hq/activity/ManageZxActivity", context);
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        int netId = event.getType();
        int what = event.getWhat();
        int arg1 = event.getArg1();
        Object obj = event.getObj();
        Message msg = new Message();
        msg.arg1 = arg1;
        msg.arg2 = event.getArg1();
        msg.obj = obj;
        msg.what = what;
        L.i(TAG, "onEvent--->type:" + netId + "--->[" + what + "," + arg1 + "]");
        if (netId == 0) {
            if (event.getArg2() == 145) {
                if (event.getArg1() == 17
                        || event.getArg1() == 53) {
                    handleResponse(msg);
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment drops mainHandler; the next upload or request re-creates it through
        // initMainHandler.
        if (!hidden) {
            uploadZxStock();
        } else {
            mainHandler = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            // Upload runs only while visible; the progress dialog is skipped when pageType is 75.
            if (pageType != 75) {
                showProgress("请求数据,请稍后...");
            }
            uploadZxStock();
        }
    }

    /**
     * 显示进度并上传自选股，在 onMultiEvent() 中被调用
     */
    public void initFields() {
        if (pageType != 75) {
            showProgress("请求数据,请稍后...");
        }
        uploadZxStock();
    }

    /**
     * 请求自选股列表
     */
    private void requestStockList() {
        if (app.mHqNet1 == null) {
            app.mHqNet1 = NettyManager.getInstance().getHqNet1();
        }
        L.d(TAG, "请求自选股列表");
        // The shared app.mStockInfos is cleared before the request, so its old entries are gone
        // even if the connection turns out to be null and no request is sent.
        app.mStockInfos.clear();
        if (rankBean == null) {
            rankBean = new RankBean();
        }
        if (mainHandler == null) {
            initMainHandler();
        }
        if (app != null) {
            if (app.mHqNet1 != null) {
                // The handler is set on the connection before each send so the reply reaches this
                // fragment's handleResponse.
                app.mHqNet1.setHandler(mainHandler);
                HqNetProcess.requestZxStockList(app.mHqNet1, rankBean, filedIds, true);
            }
        }
    }

    /**
     * Toggles the sort direction for one column, marks the tapped cell and re-requests the list
     * with the matching sort type.
     */
    private class SortListener implements View.OnClickListener {
        private final int filedId;
        /**
         * Starts true, so the first tap flips it to false, shows sort_down and requests the sort
         * type for (filedId, false).
         */
        private boolean mAscending = true;
        private final TextView sortView;

        public SortListener(int filedId, TextView sortView) {
            this.filedId = filedId;
            this.sortView = sortView;
        }

        @Override
        public void onClick(View v) {
            v.setBackgroundColor(getResources().getColor(R.color.ql_divider));
            // When the tap is on a different column, the previous column's arrow is removed and
            // its cell background reset; tapping the same column again only flips the arrow.
            // Example: tap field 17, then 23: the second tap clears 17's arrow before drawing
            // 23's.
            if (selectedSortIndex != -1 && selectedSortIndex != filedId) {

                if (selectedSortView != null) {
                    selectedSortView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                if (selectedSortLine != null) {
                    selectedSortLine.setBackgroundColor(getResources().getColor(R.color.ql_divider));
                }
            }
            if (mAscending) {
                mAscending = false;
                DrawableUtils.setAroundDrawable(context, sortView, 0, 0, R.mipmap.sort_down, 0);
            } else {
                mAscending = true;
                DrawableUtils.setAroundDrawable(context, sortView, 0, 0, R.mipmap.sort_up, 0);
            }

            if (rankBean == null) {
                rankBean = new RankBean();
            }
            // The direction is read after the flip above, so the request matches the arrow now
            // shown.
            rankBean.sortType = (byte) FiledToName.byFiledIdGetSortType(filedId, mAscending);
            if (mainHandler == null) {
                initMainHandler();
            }
            if (app != null) {
                if (app.mHqNet1 != null) {
                    app.mHqNet1.setHandler(mainHandler);
                    HqNetProcess.requestZxStockList(app.mHqNet1, rankBean, filedIds, true);
                }
            }

            // Recorded after the request so the next tap can tell whether it is on a different
            // column.
            selectedSortIndex = filedId;
            selectedSortView = sortView;
            selectedSortLine = v;
        }
    }

    /**
     * 上传自选股
     */
    private void uploadZxStock() {
        if (app.mHqNet1 == null) {
            app.mHqNet1 = NettyManager.getInstance().getHqNet1();
        }
        L.d(TAG, "上传自选股");
        if (mainHandler == null) {
            initMainHandler();
        }
        ZxStockBean zxStockBean = new ZxStockBean();
        zxStockBean.codeList = app.getZxCodeList();
        if (app != null) {
            if (app.mHqNet1 != null) {
                app.mHqNet1.setHandler(mainHandler);
                HqNetProcess.uploadZxList(app.mHqNet1, zxStockBean);
            }
        }
    }

    @Override
    public void onMultiEvent(MultiEvent event) {
        super.onMultiEvent(event);
        if (event.getType() == 4) {
            initFields();
        }
    }
}
