/*
 * Shows a list of contracts for one underlying item, chosen from a saved menu or from the filter
 * screen, with one header column per saved field id and rows that scroll sideways together.
 * loadHybjData turns the filter values into a fresh HybjBean, and requestHybjData sends it through
 * HqNetProcess. The reply comes back through onEvent, which repacks it into a Message for
 * handleMessage2, and that hands the stock list to the adapter. Header clicks resend the same bean
 * with a new sortType. scrollViews holds the header and the row scroll views so that scrollAllTo
 * can keep them at one horizontal offset.
 */
package com.sellalia.hq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.HybjBean;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.hq.R;
import com.sellalia.hq.adapter.HybjAdapter;
import com.sellalia.hq.views.HScrollViewContract;
import com.sellalia.utils.CommonUtils;
import com.sellalia.utils.DrawableUtils;
import com.sellalia.utils.FiledToName;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.HybjFilterUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.TextSizeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HybjActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG7 = HybjActivity.class.getSimpleName();
    /**
     * The header scroll view is added first in initListeners and row views are added later through
     * addScrollView; scrollAllTo moves every entry.
     */
    protected List<HScrollViewContract> scrollViews = new ArrayList<HScrollViewContract>();
    /**
     * Compared by reference in scrollAllTo; while it is null, every registered view is moved.
     */
    public HorizontalScrollView currentTouchView; //当前正在滑动的scrollView，不参与联动
    private HScrollViewContract headerScroll; //表头scrollView
    private TextView backView;
    private ListView listView;
    private TextView titleView;
    private TextView showSxView;
    private TypeTmenu typeTmenu; //类型

    private LinearLayout groupLayout; //LinearLayout 组控件
    private TextView nameView;//顶部"名称"控件
    private ImageView sxView; //筛选控件
    private HybjBean hybjBean; //筛选请求请求发送bean

    /**
     * Current filter values, taken from saved preferences or from the filter screen result, then
     * narrowed to bytes in the request bean.
     */
    private int type = -1;
    private int date = -1;
    private int xsd = -1; //行使对
    private int hyd = -1; //合约对

    private HybjAdapter adapter; //适配器
    private List<Integer> filedIds; //字段

    /**
     * 单项排序功能
     */
    private int lastSortFiled = -1;//保存上次点击列表表头的字段id
    private TextView lastSortView;//保存上次点击列表表头TextView
    private ImageView refreshView;
    private View lastSortClickView;//保存上次点击列表表头的View
    private int sortType; //当前操作的sortType

    boolean fromHuaRongPage = false;

    @Override
    protected void initViews() {
    	// A failure here is only logged, so the flag stays false and back navigation does not ask
    	// to close the quote.
    	try {
            Intent intent = getIntent();
            if(intent!=null) {
            	fromHuaRongPage = intent.getBooleanExtra("isFromHuaRongTradePage", false);
            }
        } catch(Exception e) {
        	L.e(e.getMessage());
        }
    }

    @Override
    protected void initListeners() {
        scrollViews.add(headerScroll);
        titleView.setText("合约筛选");
        refreshView.setImageResource(R.mipmap.qqbd_search);
        nameView.setTextColor(getResources().getColor(R.color.ql_zx_list_text));
        //添加控件
        filedIds = app.spUtils.loadHybjFiledArray();
        groupLayout.removeAllViews();
        for(int filedId : filedIds) {
            LinearLayout filedLayout = new LinearLayout(context);
            // Each column is a fifth of the screen wide, for example 1080 / 5 = 216 px, so with
            // more than five fields the header must be scrolled sideways.
            filedLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/5, LinearLayout
                    .LayoutParams.MATCH_PARENT));
            filedLayout.setGravity(Gravity.CENTER);
            TextView filedView = new TextView(context);
            filedView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            filedView.setGravity(Gravity.CENTER);
            TextSizeUtils.setTextSize(filedView, this, R.dimen.page_center_list_control_size);
            filedView.setText(FiledToName.byFiledIdGetName(filedId));
            filedView.setTextColor(getResources().getColor(R.color.ql_zx_list_text));
            // Each column gets its own SortListener, so each column keeps its own ascending or
            // descending state.
            filedLayout.setOnClickListener(new SortListener(filedId, filedView));
            filedLayout.addView(filedView);
            groupLayout.addView(filedLayout);
        }
        //绑定适配器
        adapter = new HybjAdapter(this, screenWidth, filedIds);
        listView.setAdapter(adapter);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);//关闭滚动过界效果
        //请求数据
        if(app.spUtils.getBoolean("is_save_hysx")) {
            String json = app.spUtils.getString("hybj_title");
            typeTmenu = new Gson().fromJson(json, TypeTmenu.class);
            type = app.spUtils.getInt("hybj_type", -1);
            date = app.spUtils.getInt("hybj_date", -1);
            xsd = app.spUtils.getInt("hybj_xsd", -1);
            hyd = app.spUtils.getInt("hybj_hyd", 0);
            loadHybjData(typeTmenu ,-1, type, date, xsd, hyd);
        } else {
            loadHybjData(null ,0, -1, -1, -1, -1);
        }
    }

    /**
     * 排序点击事件
     */
    private class SortListener implements View.OnClickListener {

        private int filedId; //字段id
        private boolean ascending = true; //true为升序，false为降序
        private TextView sortView; //对应列表表头的TextView

        public SortListener(int filedId, TextView sortView) {
            this.filedId = filedId;
            this.sortView = sortView;
        }

        @Override
        public void onClick(View v) {
            // Clicks do nothing until a load has set an underlying code on the bean.
            if(TextUtils.isEmpty(hybjBean.code)) return;
            // Removes the arrow from the previously sorted column only when a different column is
            // clicked.
            if(lastSortFiled != -1 && lastSortFiled != filedId && lastSortView != null) {
                lastSortView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            // ascending starts true, so the first click on a column switches to descending with a
            // down arrow, and the next click goes back to ascending.
            if(ascending) {
                ascending = false;
                DrawableUtils.setAroundDrawable(context, sortView, 0, 0, R.mipmap.sort_down, 0);
            } else {
                ascending = true;
                DrawableUtils.setAroundDrawable(context, sortView, 0, 0, R.mipmap.sort_up, 0);
            }
            // The sort type comes from the field id and direction; only sortType changes on the
            // existing bean, so the underlying item and filters stay the same.
            sortType = (byte)FiledToName.byFiledIdGetSortType(filedId, ascending);
            hybjBean.sortType = (byte) sortType;
            requestHybjData(hybjBean, filedIds);
            lastSortFiled = filedId; //保存当前点击字段id
            lastSortView = sortView;//保存当前点击listview header textview
            lastSortClickView = v;//保存当前点击的View
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.d(TAG7, "onActivityResult()");
        // The request code is not checked, so any OK result is read as a filter result. Index -1
        // makes loadHybjData use the returned menu.
        if(resultCode == RESULT_OK) {
            typeTmenu = (TypeTmenu) data.getSerializableExtra("hybj_title");
            type = data.getIntExtra("hybj_type", -1);
            date = data.getIntExtra("hybj_date", -1);
            xsd = data.getIntExtra("hybj_xsd", -1);
            hyd = data.getIntExtra("hybj_hyd", 0);
            loadHybjData(typeTmenu ,-1, type, date, xsd, hyd);
        }
    }

    @Override
    public void onClick(View v) {
        // Repeated clicks that come too fast are dropped.
        if(CommonUtils.isFastClick()) return;
        int id = v.getId();
        if (id == R.id.tv_back) {//返回
            HqUtil.judgeIsNeedCloseHq_HuaRong(fromHuaRongPage);
            finish();
        } else if (id == R.id.iv_sx) {//打开合约筛选页面
            Intent intent = new Intent(this, HybjFilterActivity.class);
            startActivityForResult(intent, 11);
        } else if (id == R.id.iv_refresh) {
            // This view shows the search icon set in initListeners, and it opens the search
            // screen.
            Intent intent = new Intent(this, SearchActivity.class);
            startActivity(intent);
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        // This local type hides the filter field of the same name.
        int type = event.getType();
        int subType = event.getWhat();
        int hqType = event.getArg1();
        Object obj = event.getObj();
        Message msg = new Message();
        msg.arg1 = hqType;
        msg.arg2 = event.getArg2();
        msg.obj = obj;
        msg.what = subType;
        L.i(TAG7, TAG7 + ">>>onEvent--->type:" + type + "--->[" + subType + "," + hqType + "]");
        // Only events of type 0 with arg2 145 and hqType 28 reach handleMessage2; all other events
        // are ignored here.
        if(type == 0) {
            if(event.getArg2() == 145) {
                switch (event.getArg1()) {//hqType
                    case 28: //合约筛选
                        handleMessage2(msg);
                        break;
                }
            }
    }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back does the same quote-closing check as the back button, and then default
        // handling goes on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //关闭行情
        	HqUtil.judgeIsNeedCloseHq_HuaRong(fromHuaRongPage);
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void initTitleBar() {
        backView = (TextView) findViewById(R.id.tv_back);
        listView = (ListView) findViewById(R.id.lv_hybj);
        titleView = (TextView) findViewById(R.id.tv_title);
        showSxView = (TextView) findViewById(R.id.tv_showSx);
        headerScroll = (HScrollViewContract) findViewById(R.id.hsvc);
        groupLayout = (LinearLayout) findViewById(R.id.ll_group);
        nameView = (TextView) findViewById(R.id.tv_name);
        sxView = (ImageView) findViewById(R.id.iv_sx);
        refreshView = (ImageView) findViewById(R.id.iv_refresh);
    }

    @Override
    protected void loadRequestData() {
        backView.setOnClickListener(this);
        sxView.setOnClickListener(this);
        refreshView.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_hybj);
    }

    /**
     * Returns at once when there is no menu and the index is negative. Otherwise it clears the
     * shared stock list and builds a new bean, so any earlier column sort is replaced by the
     * default field 188 sort with ascending false.
     */
    private void loadHybjData(TypeTmenu tmenu, int index, int type, int date, int xsd, int hyd) {
        if(tmenu == null && index < 0) return;
        app.mStockInfos.clear();
        hybjBean = new HybjBean();
        hybjBean.direction = (byte) type;
        hybjBean.date = (byte) date;
        //行使对
        hybjBean.xsd = (byte) xsd;
        //合约对
        hybjBean.hyd = (byte) hyd;
        //排序类型
        hybjBean.sortType = (byte) FiledToName.byFiledIdGetSortType(188, false);
        hybjBean.flag = 1;
        hybjBean.startPos = 0;
        hybjBean.num = -1;
        // With no menu given, it uses the in-memory menu list, refilling it from the saved
        // txbj_menu JSON when it is empty. If the list is still empty, it returns with no request
        // and the new bean has no code, so header sorting stays ignored.
        if(tmenu == null) {
            if(app.mTMenu.menuList.isEmpty()) {
                String menuJson = app.spUtils.getString("txbj_menu");//读取保存的菜单列表
                TMenu tMenu = new Gson().fromJson(menuJson, TMenu.class);
                if (tMenu != null && !tMenu.menuList.isEmpty()) {
                    app.mTMenu = tMenu;
                }
            }
            if(app.mTMenu.menuList.isEmpty()) {
                return;
            }
            tmenu = app.mTMenu.menuList.get(index);
            typeTmenu = tmenu;
        }
        hybjBean.market = tmenu.market;
        hybjBean.code = tmenu.code;
        // Builds the summary label as the menu name and the four filter labels joined by "+", for
        // example name+type+date+xsd+hyd.
        String text = tmenu.name +"+" + HybjFilterUtils.byKeyGetHyType(type) + "+" + HybjFilterUtils.byKeyGetHyDate(date)
                +"+" + HybjFilterUtils.byKeyGetHyXsd(xsd) +"+" + HybjFilterUtils.byKeyGetHyHyd(hyd);
        showSxView.setText(text);
        requestHybjData(hybjBean, filedIds);
    }

    @Override
    public void handleMessage2(Message msg) {
        // what 100 and 101 are handled the same way: for hqType 28, the progress dialog is
        // dismissed and the list is passed to the adapter with the current market.
        switch (msg.what) {
            case 100:
                if(msg.arg1 == 28) {
                    dismissProgress();
                    if(msg.obj instanceof StockListData) {
                        StockListData rcvdStockListData = (StockListData) msg.obj;
                        adapter.updateData(rcvdStockListData.mStockInfos, hybjBean.market);
                    }
                }
                break;
            case 101:
                if(msg.arg1 == 28) {
                    dismissProgress();
                    if(msg.obj instanceof StockListData) {
                        StockListData rcvdStockListData = (StockListData) msg.obj;
                        adapter.updateData(rcvdStockListData.mStockInfos, hybjBean.market);
                    }
                }
                break;
        }
    }
    /**
     * 增加引用scrollView到scrollViews
     */
    public void addScrollView(final HScrollViewContract scrollTarget) {
        if (!scrollViews.isEmpty()) {
            int size = scrollViews.size();
            //获取scrollViews中存储的最后一个scrollView，也就是上一个scrollView
            final int scrollX = scrollViews.get(size - 1).getScrollX();
            if (scrollX != 0) {
                //如果上一个scrollView的scrollX不为0，那么，就将当前新建的scrollView的scrollX设置为同样的偏移量
                listView.post(new Runnable() {
                    public void run() {
                        scrollTarget.scrollTo(scrollX, 0);
                    }
                });
            }
        }
        // Entries are added here and dropped only when the columns are rebuilt.
        scrollViews.add(scrollTarget);
    }

    /**
     * Sends every registered view except the one being touched to (l, t).
     */
    public void scrollAllTo(int l, int t, int oldl, int oldt) {
        for (Iterator iterator = scrollViews.iterator();
             iterator.hasNext();) {
            HScrollViewContract scrollView = (HScrollViewContract) iterator.next();
            if (currentTouchView != scrollView)
                scrollView.smoothScrollTo(l, t);
        }
    }

    private void requestHybjData(HybjBean hybjBean, List<Integer> filedIds) {
        // The reply is not returned here; it arrives later through onEvent.
        HqNetProcess.sendHybjRequest(app.mHqNet, hybjBean, filedIds);
    }

    @Override
    public void handleMultiEvent(MultiEvent multiEvent) {
        super.handleMultiEvent(multiEvent);
        switch (multiEvent.getType()) {
            // Event type 4 clears the registered scroll views and reruns initListeners, which
            // registers the header, rebuilds the columns and reloads the data.
            case 4:
                scrollViews.clear();
                initListeners();
                break;
        }
    }
}
