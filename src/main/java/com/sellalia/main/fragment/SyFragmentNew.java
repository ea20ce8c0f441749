/*
 * Builds the home screen of the app: a paged grid of menu shortcuts, either a slide pager of
 * built-in images or a grid of videos or banners, and an embedded news web page. initData runs
 * first. It finds the views, reads the menu and ad settings from INI-style config files, and
 * builds the menu pages and dots through loadMenu. initView then attaches pager adapters to those
 * pre-built page lists and, for most page types, sets up the video grid that onResume fills from
 * the network. Menu taps map back into the shared menuItems list and are dispatched by label to
 * tabs, routes, login screens or web pages. Many branches depend on pageType and on app-level
 * flags such as isHideIndexMenu.
 */
package com.sellalia.main.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.pacific.adapter.Adapter;
import com.pacific.adapter.AdapterHelper;
import com.sellalia.R;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.BaseQuickAdapter;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.ImgInfo;
import com.sellalia.common.bean.IndexRMTJData;
import com.sellalia.common.bean.VideoItem;
import com.sellalia.common.view.CustomGridview;
import com.sellalia.jsapi.AndroidAndJsInterface;
import com.sellalia.login.QLLoginForAllActivity;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.ExplainActivity;
import com.sellalia.main.activity.ImportantNoticeActivity;
import com.sellalia.main.activity.RiseFallActivity;
import com.sellalia.main.activity.SettingActivity;
import com.sellalia.router.ARouterUtils;
import com.sellalia.statistics.activity.OptionTransactionStatisticsActivity;
import com.sellalia.stockmarket.StockMarketActivity;
import com.sellalia.update.http.IRequestCallback;
import com.sellalia.update.http.OkHttpRequestManager;
import com.sellalia.utils.ArrayListUtil;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.DrawableUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.ImgIds;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.MyConsumer;
import com.sellalia.utils.MyOptional;
import com.sellalia.utils.PageUtils;
import com.sellalia.utils.RiskWarningDialogUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.ScreenUtils;
import com.sellalia.utils.WebviewUrlUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class SyFragmentNew extends BaseFragment implements View.OnClickListener, AndroidAndJsInterface.AndroidAndJsInterfaceListener {
    private static final String logTag5 = SyFragmentNew.class.getSimpleName();

    // 基本信息菜单View
    private List<View> menuPageViews = new ArrayList<View>();
    // 广告View
    private List<View> adPageViews = new ArrayList<View>();
    private List<ImageView> menuDotViews = new ArrayList<>();// 基本信息图标下的小点集合
    private List<ImageView> adDotViews = new ArrayList<>();// 广告图片下的小点集合

    /**
     * Filtered menu entries that loadMenu rebuilds from config on every call.
     * MyOnItemClickListener indexes into it by page number times pageSize plus the tapped
     * position.
     */
    private List<ImgInfo> menuItems = new ArrayList<ImgInfo>();

    /**
     * Set in initData from app.getMIniFile() and read again by loadMenu, so loadMenu must not run
     * before initData assigns it.
     */
    private MIniFile configFile = null;
    /**
     * Set to 8 in initData for page type 40001 before the page count is computed. Changing it
     * after that would desynchronise pages from click indexes.
     */
    private int pageSize = 10;// 每页显示几个图标
    /**
     * False only when config key HaveStock/isHave equals 1. loadMenu then drops the "股票交易" entry.
     */
    private boolean showStockTrade = true;

    private ViewPager menuPager;
    private LinearLayout menuDots;

    private ViewPager videoPager;
    private LinearLayout videoDots;

    private LinearLayout qqbxyLine;
    private LinearLayout tjpdLine;
    /**
     * Grid of menu page 0. Its measured height also sets the height of menuPager.
     */
    private GridView menuGridFirst;
    /**
     * Reassigned for every menu page after the first, so it always refers to the grid of the page
     * most recently built in initData.
     */
    private GridView menuGridSecond;


    //期权学院
    private ImageView moreVideoIcon;
    private TextView moreVideoText;
    /**
     * Backing data for videoAdapter. It is replaced only when a response has at least one item,
     * and the grid's click handler indexes into it.
     */
    private List<VideoItem.DataBean> videoList = new ArrayList<>();
    private Adapter<VideoItem.DataBean> videoAdapter;
    private CustomGridview bannerGrid;
    /**
     * Two fixed banner entries used by initBanner. Their order matches the adapter, so click
     * positions map directly to this list.
     */
    private List<IndexRMTJData.Data> bannerList = new ArrayList<>();

    //新闻资讯
    private FrameLayout webContainer;
    private WebView webView;
    private ProgressBar webProgressBar;
    private ImageView moreNewsIcon;
    private TextView moreNewsText;
    /**
     * Set by onReceivedError for main-frame failures only. onPageFinished reads it to decide
     * visibility and then resets it for the next load.
     */
    private boolean loadError;

    private View newsTitleLayout;
    private View qqbxyTitleLayout;
    private View divider1;
    private View divider2;

    private TextView titleText;

    /**
     * True after a main-frame load finishes without error, and false once a main-frame error is
     * reported.
     */
    private boolean pageShown;

    /**
     * The icon and the text of each "more" row share one handler, so either one opens the same URL
     * page. The college link passes false, while the news link passes true plus the "Android" tag
     * to PageUtils.
     */
    @Override
    public void onClick(View view) {
        String url;
        int id = view.getId();
        if (id == R.id.ivMore || id == R.id.tv_video_more) {
            url=app.mConfigInfo.getCollegeUrl();
            PageUtils.openUrlPage(context, "期权宝学院", url, false);
        } else if (id == R.id.ivMore_news || id == R.id.tv_news_more) {
            PageUtils.openUrlPage(context, "新闻资讯", app.mConfigInfo.getNewsMoreUrl(), true, "Android");
        }
    }

    @Override
    public int getLayoutId() {
        // A QSID of 43 from the INI file selects an alternate layout. Other code also branches on
        // this same value (column count in initData, web view in initWebView).
        if (app.getQSIDFromMIniFile() == 43) {
            return R.layout.ql_fragment_sy_zhongyuan;
        } else {
            return R.layout.ql_fragment_sy_new;
        }
    }

    /**
     * Needs initData to have run first, because menuPager, videoPager and the page and dot lists
     * are all assigned and filled there. Otherwise the pagers are null.
     */
    @Override
    public void initView() {
        // 填充基本信息菜单的ViewPager
        menuPager.setAdapter(new MyPagerAdapter(menuPageViews));
        menuPager.addOnPageChangeListener(new MyPagerListener(menuDotViews));

        // Same guard as onResume: the video adapter exists only for these page types, so
        // loadVideoList never runs without it.
        if (pageType != 40001 && pageType != 48) {
            initVideo();
        }

        // 填充广告的ViewPager
        videoPager.setAdapter(new MyPagerAdapter(adPageViews));
        videoPager.addOnPageChangeListener(new MyPagerListener(adDotViews));
    }

    @Override
    public void initData() {
        // Must come before the pageNum calculation below, because the page count and every page
        // slice depend on pageSize.
        if (pageType == 40001) {
            pageSize = 8;
        }

        qqbxyLine = (LinearLayout) rootView.findViewById(R.id.line_qqbxy);
        tjpdLine = (LinearLayout) rootView.findViewById(R.id.line_tjpd);
        TextView tv_back = (TextView) rootView.findViewById(R.id.tv_back);
        ImageView ivRefresh = (ImageView) rootView.findViewById(R.id.iv_refresh);

        // In SDK mode a back button finishes the hosting activity. If that activity is
        // QLMainActivity, the quote connection is also shut down through unInitHq first.
        if (app.isSdk) {
            tv_back.setVisibility(View.VISIBLE);
            tv_back.setOnClickListener(view -> {
                if (getActivity() instanceof QLMainActivity) {
                    QLOptionsSDK.getInstance().unInitHq();
                }
                getActivity().finish();
            });
        } else {
            tv_back.setVisibility(View.GONE);
        }

        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        updateTitle();


        // Both sections reuse the same inner layout, so the pager and dot ids are looked up inside
        // each section's root view rather than in rootView, which would return the first match.
        View view1 = rootView.findViewById(R.id.view_menu);
        menuPager = view1.findViewById(R.id.viewPager);
        menuDots = view1.findViewById(R.id.ll_dots);
        View view2 = rootView.findViewById(R.id.view_video);
        videoPager = view2.findViewById(R.id.viewPager);
        videoDots = view2.findViewById(R.id.ll_dots);


        bannerGrid = rootView.findViewById(R.id.gridView);
        moreVideoIcon = rootView.findViewById(R.id.ivMore);
        moreVideoText = rootView.findViewById(R.id.tv_video_more);
        moreNewsIcon = rootView.findViewById(R.id.ivMore_news);
        moreNewsText = rootView.findViewById(R.id.tv_news_more);

        newsTitleLayout = rootView.findViewById(R.id.rl_news_title);
        qqbxyTitleLayout = rootView.findViewById(R.id.rl_qqbxy_title);

        divider1 = rootView.findViewById(R.id.ql_divider_1);
        divider2 = rootView.findViewById(R.id.ql_divider_2);


        moreNewsIcon.setOnClickListener(this);
        moreNewsText.setOnClickListener(this);
        moreVideoIcon.setOnClickListener(this);
        moreVideoText.setOnClickListener(this);

        configFile = app.getMIniFile();
        // Any value other than 1, including the default 0 when the key is absent, keeps stock
        // trading visible.
        showStockTrade = configFile.ReadInt("HaveStock", "isHave", 0) != 1;
        int menuCount = configFile.ReadInt("sytype_new", "num", 0);
        // Rounds up so a partial page still gets its own page. For example, 13 entries with
        // pageSize 10 gives 2 pages, and 0 entries gives 0 pages and no grid at all. The count
        // here is the raw config count before loadMenu filters items out, so a later page can end
        // up short or empty.
        int pageNum = (int) Math.ceil((double) menuCount / pageSize);

        L.i(logTag5, "menuCount:" + menuCount + " pageNum:" + pageNum);
        // One page or none needs no page indicator.
        menuDots.setVisibility(pageNum <= 1 ? View.GONE : View.VISIBLE);

        //基本信息
        for (int a = 0; a < pageNum; a++) {
            View gridView = LayoutInflater.from(context).inflate(R.layout.ql_view_slide_content, null);
            ImageView dotView = new ImageView(context);
            // Page 0 gets the selected dot and a column count chosen by config: 3 for QSID 43, 4
            // when the index menu is hidden, and 5 otherwise.
            if (a == 0) {
                menuGridFirst = (GridView) gridView.findViewById(R.id.gv_menu);
                if (app.getQSIDFromMIniFile() == 43) {
                    menuGridFirst.setNumColumns(3);
                } else if (HqUtil.isHideIndexMenu()) {
                    menuGridFirst.setNumColumns(4);
                } else {
                    menuGridFirst.setNumColumns(5);
                }
                dotView.setImageResource(R.drawable.dot_select);
            } else {
                // Each later page overwrites this field, and loadMenu reads it right after, so the
                // assignment must stay before loadMenu(a).
                menuGridSecond = (GridView) gridView.findViewById(R.id.gv_menu);
                dotView.setImageResource(R.drawable.dot_normal);
            }
            // Fills the grid just inflated for page a. loadMenu picks menuGridFirst for page 0 and
            // menuGridSecond otherwise.
            loadMenu(a);

            dotView.setPadding(15, 0, 0, 0);
            menuDotViews.add(dotView);
            menuPageViews.add(gridView);
            menuDots.addView(dotView);
        }

        // Page types 9, 61 and 4 show the image-slide section. All others show the college
        // section, and type 48 hides that section and its divider as well.
        if (pageType != 9 && pageType != 61 && pageType != 4) {
            tjpdLine.setVisibility(View.GONE);
            qqbxyLine.setVisibility(View.VISIBLE);
            if (pageType == 48) {
                qqbxyLine.setVisibility(View.GONE);
                divider2.setVisibility(View.GONE);
            }
        } else {
            tjpdLine.setVisibility(View.VISIBLE);
            qqbxyLine.setVisibility(View.GONE);
            initAdSlides();
        }

        initWebView();

        if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
            TextView tv_setting = (TextView) rootView.findViewById(R.id.tv_setting);
            tv_setting.setVisibility(View.VISIBLE);
            tv_setting.setOnClickListener(view -> startActivity(new Intent(getActivity(), SettingActivity.class)));
        }


        //隐藏新闻资讯
        if (pageType == 40001 || HqUtil.isHideIndexMenu()) {

            // Hides only the news heading and dividers. initWebView hides the web view and its
            // container under overlapping conditions.
            newsTitleLayout.setVisibility(View.GONE);
            divider1.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);

            // When the index menu is hidden, the college heading stays visible even though news is
            // hidden.
            if (HqUtil.isHideIndexMenu()) {
                qqbxyTitleLayout.setVisibility(View.VISIBLE);
            } else {
                qqbxyTitleLayout.setVisibility(View.GONE);
            }

            // Page type 40001 skips initVideo, so bannerGrid is free to take the banner adapter
            // here instead of the video adapter.
            if (pageType == 40001) {
                //期权宝
                initBanner();
            }

        }


    }

    @Override
    public void handleResponse(Message msg) {

    }


    /**
     * Refreshes the title each time the fragment becomes visible again, so it reflects the current
     * environment settings.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            updateTitle();
        }

    }


    /**
     * 期权宝学院
     */
    private void initBanner() {
        // Fills bannerGrid with two local banner images in a single column. Each item's link comes
        // from the optional Zhht service by position. When that service is absent the URL stays
        // unset and a tap opens the page with that unset URL.
        bannerGrid.setNumColumns(1);

        BaseQuickAdapter<IndexRMTJData.Data, BaseAdapterHelper> bannerAdapter = new QuickAdapter<IndexRMTJData.Data>(context, R.layout.ql_item_gridview_banner) {
            @Override
            public void convert(BaseAdapterHelper helper, IndexRMTJData.Data data) {
                ImageView view = (ImageView) helper.getView(R.id.iv_video);
                view.setImageDrawable(SyFragmentNew.this.context.getResources().getDrawable(data.getImageId()));
            }
        };

        bannerList.clear();
        for (int position = 0; position < 2; position++) {
            IndexRMTJData.Data data = new IndexRMTJData.Data();
            if (position == 0) {
                data.setImageId(R.mipmap.qw_banner1);
            } else {
                data.setImageId(R.mipmap.qw_banner3);
            }
            // Copies the loop counter into a local because the lambda below can only capture an
            // effectively final variable.
            int index = position;
            MyOptional.ofNullable(ARouterUtils.getQqZhhtService()).ifPresent(service -> data.setImageUrl(service.getBannerUrl(index)));
            bannerList.add(data);
        }

        bannerAdapter.addAll(bannerList);
        bannerGrid.setAdapter(bannerAdapter);
        // The click position indexes bannerList directly, which holds because the adapter was
        // filled from the same list in the same order.
        bannerGrid.setOnItemClickListener((parent, view, position, id) -> {
            IndexRMTJData.Data data = bannerList.get(position);
            PageUtils.openUrlPage(context, "权王期权社区", data.getImageUrl(), 0);
        });

    }

    /**
     * Binds an empty video adapter to bannerGrid. loadVideoList fills it later through replaceAll,
     * and taps open the detail page at the base URL plus the item id.
     */
    private void initVideo() {

        videoAdapter = new Adapter<VideoItem.DataBean>(context, new int[]{R.layout.ql_item_gridview_video}) {
            @Override
            protected void convert(AdapterHelper helper, VideoItem.DataBean item) {
                TextView view = (TextView) helper.getView(R.id.tv_title);
                view.setText(item.title);
                ImageView iv = (ImageView) helper.getView(R.id.iv_video);
                // Sizes each cover to half the screen width by a third of it. On a 1080 px wide
                // screen that is 540 by 360 px, and the max bounds are capped to the same values.
                int width = ScreenUtils.getScreenWidth(SyFragmentNew.this.context);

                ViewGroup.LayoutParams params = iv.getLayoutParams();
                params.width = width / 2;
                params.height = width / 3;
                iv.setLayoutParams(params);
                iv.setMaxWidth(params.width);
                iv.setMaxHeight(params.height);

                Glide.with(SyFragmentNew.this.context).load(item.cover).into(iv);

                TextView view1 = (TextView) helper.getView(R.id.tv_play_num);
                view1.setText(item.readcnt);

                TextView view2 = (TextView) helper.getView(R.id.tv_ispaid);
                // An ispaid value of 0 is shown as free; any other value is shown as paid.
                if (item.ispaid == 0) {
                    view2.setText("免费");
                } else {
                    view2.setText("付费");
                }
            }

        };

        bannerGrid.setAdapter(videoAdapter);
        bannerGrid.setOnItemClickListener((parent, view, position, id) -> {
            // Relies on videoList matching the adapter's contents, which loadVideoList keeps true
            // by replacing both together.
            VideoItem.DataBean item = videoList.get(position);

            String url=app.mConfigInfo.getVideoDetailUrl() + item.id;
            PageUtils.openUrlPage(context, "期权宝学院",url,false);
        });
    }

    /**
     * Builds one full-size image page and one indicator dot per slide. Images always come from the
     * built-in ImgIds.OP_INTRO array by index, and the trade config supplies only each slide's
     * title and link.
     */
    private void initAdSlides() {
        MIniFile configFile = app.getTradeConfigure();
        int adNum = configFile.ReadInt("opt_首页图片", "cn", 0);
        // A configured count of 0, including a missing key, falls back to the number of built-in
        // images.
        adNum = adNum == 0 ? ImgIds.OP_INTRO.length : adNum;//未配置数量时使用内置图片数量
        // Caps the count at the built-in image count so OP_INTRO[i] below stays in range. For
        // example, a configured count of 7 with 5 built-in images gives 5 slides.
        adNum = Math.min(adNum, ImgIds.OP_INTRO.length);
        for (int i = 0; i < adNum; i++) {
            // Entries are keyed c1, c2 and so on. The comma-separated fields at index 2 and 3 hold
            // the title and link, and a missing entry yields empty strings.
            String picInfo = configFile.ReadString("opt_首页图片", "c" + (i + 1), "");
            String title = STD.getValue(picInfo, 2, ',');// 标题
            String url = STD.getValue(picInfo, 3, ',');// url连接地址

            ImageView adView = new ImageView(context);
            adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            int padding = (int) DensityUtils.dp2px(context, 10.0F);
            adView.setPadding(padding, padding, padding, padding);
            adView.setImageResource(ImgIds.OP_INTRO[i]);
            // A slide whose link is empty is still shown, but tapping it does nothing.
            adView.setOnClickListener(new MyViewClickListener(title, url));
            adView.setScaleType(ImageView.ScaleType.FIT_XY);
            adPageViews.add(adView);

            ImageView dotView = new ImageView(context);
            if (i == 0) {
                dotView.setImageResource(R.drawable.dot_select);
            } else {
                dotView.setImageResource(R.drawable.dot_normal);
            }
            dotView.setPadding(15, 0, 0, 0);
            adDotViews.add(dotView);
            videoDots.addView(dotView);
        }
        // 设置了一张图片时直接隐藏下面小圆点
        if (adNum == 1) {
            videoDots.setVisibility(View.GONE);
        }
    }


    /**
     * Configures the news web view: JavaScript, multiple windows, DOM storage and wide viewport
     * are on, and saved passwords are off. It then registers the bridges and either loads the news
     * URL or hides the view for page types 43 and 40001 and when the index menu is hidden.
     */
    private void initWebView() {
        webContainer=rootView.findViewById(R.id.mFrameLayout);
        webView = rootView.findViewById(R.id.ql_webview);
        webProgressBar = rootView.findViewById(R.id.progressBar);
        webView.getSettings().setJavaScriptEnabled(true); //设置支持javaScript
        //支持多窗口
        webView.getSettings().setSupportMultipleWindows(true);
        // 对window.open(url)启用JS
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //设置允许访问文件数据
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");//设置编码格式

        //自适应屏幕
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().setSavePassword(false);
        //启用DOM storage API功能
        webView.getSettings().setDomStorageEnabled(true);


        // The project utility clears interfaces from the web view before this code adds its own
        // two bridges below.
        WebviewUrlUtils.removeJavascriptInterface(webView);
        WebviewUrlUtils.setMixedContentMode(webView);
        // Exposed to page scripts as "newsHeadlines", without a listener. The second bridge, named
        // "Android", passes this fragment as listener so scripts can reach openNews.
        webView.addJavascriptInterface(new AndroidAndJsInterface(getActivity()), "newsHeadlines");
        if (pageType != 43 && pageType != 40001 && !HqUtil.isHideIndexMenu()) {
            webView.loadUrl(app.mConfigInfo.getNewsUrl());
        } else {
            webView.setVisibility(View.GONE);
            webContainer.setVisibility(View.GONE);
        }

        webView.addJavascriptInterface(new AndroidAndJsInterface(getActivity(), this), "Android");

        // These clients handle link routing, load-error visibility and full-screen custom views.
        // They are set after loadUrl, which is enough because loading runs asynchronously.
        webView.setWebViewClient(new MyWebViewClient());//设置WebViewClient
        webView.setWebChromeClient(new MyWebChromeClient());

        // Page type 48 enlarges the container. A height of 400 becomes 400 × 3 − 300 = 900.
        if (pageType == 48) {
            ViewGroup.LayoutParams params=webContainer.getLayoutParams();
            params.height=params.height*3-300;
            webContainer.setLayoutParams(params);
        }
    }

    /**
     * Posts the JSON body {"flag":"0"} to the video list URL. A response with items replaces both
     * videoList and the adapter contents. A response with no items leaves the current list in
     * place, and a failure is only logged.
     */
    private void loadVideoList() {
        try {
            JSONObject param = new JSONObject();
            param.put("flag", "0");
            OkHttpRequestManager.getInstance().post(app.mConfigInfo.getVideoListUrl(), param.toString(), new IRequestCallback() {
                @Override
                public void onSuccess(String response) {
                    L.d(logTag5, "response=" + response);
                    Gson gson = new Gson();
                    VideoItem item = gson.fromJson(response, VideoItem.class);
                    if (item != null) {
                        if (item.data.size() > 0) {
                            videoList.clear();
                            videoList.addAll(item.data);
                            videoAdapter.replaceAll(videoList);
                        }
                    }

                }


                @Override
                public void onFailure(Throwable t) {
                    L.d(logTag5, "onFailure");
                }
            });
        } catch (JSONException e) {
            L.e(e.getMessage());
        }
    }

    //由JS调用，打开新闻页面
    @Override
    public void openNews(String url) {
        PageUtils.openUrlPage(context, "新闻资讯", url, true, "Android");
    }


    /**
     * The environment title is used only when the config enables it and environmentName equals 1.
     * If the ql_title_sy_fz string is empty it falls back to ql_title_sy; otherwise the app name
     * is shown.
     */
    private void updateTitle() {
        if (app.mConfigInfo.isShowEnvTitle() && app.environmentName == 1) {
            String testTitle = getResources().getString(R.string.ql_title_sy_fz);
            if (TextUtils.isEmpty(testTitle)) {
                testTitle = getResources().getString(R.string.ql_title_sy);
            }

            titleText.setText(testTitle);
        } else {
            titleText.setText(R.string.ql_app_name);
        }
    }

    /**
     * Re-reads every sytype_new menu entry into menuItems, then binds only the slice for page
     * pageNum to that page's grid. Since every call rebuilds the same full list, menuItems holds
     * all filtered entries once initData finishes, which the click listener depends on.
     */
    private void loadMenu(int pageNum) {
        // Labels dropped from the menu when HqUtil.isHideIndexMenu() is true.
        List<String> list = ArrayListUtil.createArrayList(new String[]{"策略交易", "重要通告", "市场统计", "波动指数", "历史行情"});

        int menuCount = configFile.ReadInt("sytype_new", "num", 0);
        menuItems.clear();
        for (int a = 0; a < menuCount; a++) {
            String menuString = configFile.ReadString("sytype_new", "menu" + (a + 1), "");
            // Empty entries are skipped. Field 1 is the label and field 2 a mipmap resource name,
            // and getIdentifier yields 0 when no drawable has that name.
            if (menuString.length() > 0) {
                String label = STD.getValue(menuString, 1, ',');
                String imgName = STD.getValue(menuString, 2, ',');
                int drawableId = getResources().getIdentifier(imgName, "mipmap", context.getPackageName());
                // 隐藏股票交易 或者 隐藏特定菜单
                if (TextUtils.equals(label, "股票交易") && !showStockTrade || (HqUtil.isHideIndexMenu() && list.contains(label))) {
                    continue;
                }
                menuItems.add(new ImgInfo(drawableId, label));
            }
        }

        // Page 0 takes the first pageSize filtered items. With 13 items and pageSize 10 it shows
        // items 0 to 9.
        if (pageNum == 0) {
            List<ImgInfo> list1 = new ArrayList<ImgInfo>();
            int index = 0;
            for (ImgInfo imgInfo : menuItems) {
                if (index < pageSize) {
                    list1.add(imgInfo);
                }
                index++;
            }

            // Resizes menuPager to page 0's measured grid height on the first layout pass only.
            // The flag blocks later passes, but the listener stays registered.
            menuGridFirst.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                boolean layoutHandled = true;

                @Override
                public void onGlobalLayout() {
                    if (layoutHandled) {
                        layoutHandled = false;
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) menuPager.getLayoutParams();
                        params.height = menuGridFirst.getMeasuredHeight();
                        menuPager.setLayoutParams(params);
                    }
                }
            });

            QuickAdapter<ImgInfo> gridAdapter = new QuickAdapter<ImgInfo>(getActivity(), R.layout.ql_item_gridview_menu, list1) {
                @Override
                public void convert(BaseAdapterHelper helper, ImgInfo item) {
                    TextView tv = (TextView) helper.getView(R.id.tv_label);
                    tv.setText(item.label);
                    DrawableUtils.setAroundDrawable(SyFragmentNew.this.context, tv, 0, item.resId, 0, 0);
                    tv.setCompoundDrawablePadding(10);
                }
            };

            menuGridFirst.setAdapter(gridAdapter);
            menuGridFirst.setOnItemClickListener(new MyOnItemClickListener(pageNum));
        } else {
            List<ImgInfo> list2 = new ArrayList<ImgInfo>();
            // Later pages take items from pageNum × pageSize up to the end of that page or of the
            // list. With 13 items, page 1 shows 10 to 12; if filtering left 9 items, the same page
            // gets an empty range.
            int menuNum = Math.min(menuItems.size(), (pageNum + 1) * pageSize);
            for (int a = pageNum * pageSize; a < menuNum; a++) {
                list2.add(menuItems.get(a));
            }

            QuickAdapter<ImgInfo> gridAdapter = new QuickAdapter<ImgInfo>(getActivity(), R.layout.ql_item_gridview_menu, list2) {
                @Override
                public void convert(BaseAdapterHelper helper, ImgInfo item) {
                    TextView tv = (TextView) helper.getView(R.id.tv_label);
                    tv.setText(item.label);
                    DrawableUtils.setAroundDrawable(SyFragmentNew.this.context, tv, 0, item.resId, 0, 0);
                    tv.setCompoundDrawablePadding(10);
                }
            };

            menuGridSecond.setAdapter(gridAdapter);
            menuGridSecond.setOnItemClickListener(new MyOnItemClickListener(pageNum));
        }
    }

    /**
     * Holds the page index (named position) so a tap inside a page's grid maps to the absolute
     * menuItems index. The label text alone picks the action, and labels with no branch do
     * nothing.
     */
    private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        private int position = 0;

        public MyOnItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int index1, long id) {
            try {
                // For example, with pageSize 10, tapping the third cell (index 2) on page 1
                // selects menuItems[12].
                ImgInfo imgInfo = menuItems.get(position * pageSize + index1);
                if (TextUtils.equals(imgInfo.label, "行情报价")) {
                    if (getActivity() != null && getActivity() instanceof QLMainActivity) {
                        ((QLMainActivity) getActivity()).selectTabByTitle(imgInfo.label, -1);
                    }
                } else if (TextUtils.equals(imgInfo.label, "合约筛选")) {
                    ARouterUtils.navigate("/hq/activity/HybjActivity", context);
                } else if (TextUtils.equals(imgInfo.label, "自选商品")) {
                    if (getActivity() != null && getActivity() instanceof QLMainActivity) {
                        ((QLMainActivity) getActivity()).selectTabByTitle(imgInfo.label, -1);
                    }
                } else if (TextUtils.equals(imgInfo.label, "股票交易")) {
                    // Without a stock login it opens a login screen with from_which_page 14: the
                    // Zhht route for that broker, the generic login screen otherwise. With a login
                    // it switches QLMainActivity to the stock tab with argument 1.
                    MyConsumer consumer = msg -> {
                        if (!app.isGpLogin) {
                            //跳转去登录股票
                            if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
                                ARouterUtils.navigate("/zhht/activity/QLHqLoginActivity", new Intent().putExtra("from_which_page", 14), getActivity());
                            } else {
                                Intent intent = new Intent(getActivity(), QLLoginForAllActivity.class);
                                intent.putExtra("from_which_page", 14);
                                intent.putExtra("is_only_trade", true);
                                startActivity(intent);
                            }
                            return;
                        }
                        if (getActivity() != null && getActivity() instanceof QLMainActivity) {
                            //切换到股票交易页面
                            ((QLMainActivity) getActivity()).selectTabByTitle(imgInfo.label, 1);
                        }
                    };
                    // In browse mode the action goes to the risk-warning dialog, wrapped so
                    // buglyInitConsumer is also invoked first. Otherwise it runs at once.
                    if (app.isBrowse) {
                        MyConsumer browseConsumer = msg -> {
                            if (app.buglyInitConsumer != null) {
                                app.buglyInitConsumer.accept(true);
                            }
                            consumer.accept("");
                        };
                        RiskWarningDialogUtils.getInstance().showDialogRiskWarning(getActivity(), browseConsumer, null);
                    } else {
                        consumer.accept("");
                    }
                } else if (TextUtils.equals(imgInfo.label, "期权交易")) {
                    // Same pattern for options trading: without a trade login it opens login with
                    // from_which_page 13, and with one it selects the tab with argument 0.
                    MyConsumer consumer = msg -> {
                        if (!app.isTradeLogin) {
                            if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
                                ARouterUtils.navigate("/zhht/activity/QLHqLoginActivity", new Intent().putExtra("from_which_page", 13), getActivity());
                            } else {
                                //未交易登录，跳转到交易登录
                                Intent intent = new Intent(getActivity(), QLLoginForAllActivity.class);
                                intent.putExtra("from_which_page", 13);
                                intent.putExtra("is_only_trade", true);
                                startActivity(intent);
                            }
                            return;
                        }
                        if (getActivity() != null && getActivity() instanceof QLMainActivity) {
                            //切换到期权交易页面
                            ((QLMainActivity) getActivity()).selectTabByTitle(imgInfo.label, 0);
                        }
                    };
                    if (app.isBrowse) {
                        MyConsumer browseConsumer = msg -> {
                            if (app.buglyInitConsumer != null) {
                                app.buglyInitConsumer.accept(true);
                            }
                            consumer.accept("");
                        };
                        RiskWarningDialogUtils.getInstance().showDialogRiskWarning(getActivity(), browseConsumer, null);
                    } else {
                        consumer.accept("");
                    }
                } else if (TextUtils.equals(imgInfo.label, "重要通告")) {
                    Intent intent = new Intent(getActivity(), ImportantNoticeActivity.class);
                    startActivity(intent);
                } else if (TextUtils.equals(imgInfo.label, "策略交易")) {
                    // Without a trade login it opens login with from_which_page 19, and the Zhht
                    // route also sets app.loginFromPage to 7. With a login it opens strategy
                    // selection.
                    MyConsumer consumer = msg -> {
                        //期权登录
                        if (!app.isTradeLogin) {
                            if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
                                app.loginFromPage = 7;
                                ARouterUtils.navigate("/zhht/activity/QLHqLoginActivity", new Intent().putExtra("from_which_page", 19), getActivity());
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putInt("from_which_page", 19);
                                ARouterUtils.navigate("/options/activity/LoginForQQActivity", new Intent().putExtras(bundle), context);
                            }
                            return;
                        }
                        //进入策略选择页面
                        ARouterUtils.navigate("/options/activity/QLPolicySelectActivity", context);
                    };
                    if (app.isBrowse) {
                        MyConsumer browseConsumer = msg -> {
                            if (app.buglyInitConsumer != null) {
                                app.buglyInitConsumer.accept(true);
                            }
                            consumer.accept("");
                        };
                        RiskWarningDialogUtils.getInstance().showDialogRiskWarning(getActivity(), browseConsumer, null);
                    } else {
                        consumer.accept("");
                    }
                } else if (TextUtils.equals(imgInfo.label, "股票行情")) {
                    Intent intent = new Intent(getActivity(), StockMarketActivity.class);
                    startActivity(intent);
                } else if (TextUtils.equals(imgInfo.label, "期货交易")) {
                    ARouterUtils.navigate("/futures/activity/QLFuturesLoginActivity", context);
                } else if (TextUtils.equals(imgInfo.label, getString(R.string.txt_rise_fall))) {
                    if (app.isTradeLogin) {
                        Intent intent = new Intent(getActivity(), RiseFallActivity.class);
                        startActivity(intent);
                    } else {
                        // 交易未登录，先交易登录后使用
                        Bundle bundle = new Bundle();
                        bundle.putInt("from_which_page", 10);
                        ARouterUtils.navigate("/options/activity/LoginForQQActivity", new Intent().putExtras(bundle), context);
                    }
                } else if (TextUtils.equals(imgInfo.label, "波动指数")) {
                    ARouterUtils.navigate("/hq/activity/BDZSActivity", context);
                } else if (TextUtils.equals(imgInfo.label, "组合对冲")) {
                    // Requires both logins, stock first. Either login screen is opened with
                    // from_which_page 20, and only with both logins does the combination page
                    // open.
                    if (!app.isGpLogin) {
                        //跳转去登录股票
                        Bundle bundle = new Bundle();
                        bundle.putInt("from_which_page", 20);
                        ARouterUtils.navigate("/hsstock/activity/LoginForGPActivity", new Intent().putExtras(bundle), context);
                    } else if (!app.isTradeLogin) {
                        //跳转去登录期权
                        Bundle bundle = new Bundle();
                        bundle.putInt("from_which_page", 20);
                        ARouterUtils.navigate("/options/activity/LoginForQQActivity", new Intent().putExtras(bundle), context);
                    } else {
                        //进入组合对冲页面
                        ARouterUtils.navigate("/options/activity/ZhdcStructureZuHeActivity", context);
                    }
                } else if (TextUtils.equals(imgInfo.label, "市场统计")) {
                    startActivity(new Intent(getActivity(), OptionTransactionStatisticsActivity.class));
                } else if (TextUtils.equals(imgInfo.label, "玩赚期权")) {
                    // These three labels share one web activity and differ only in the webtype
                    // extra: 0, 1 or 2.
                    Postcard postcard = ARouterUtils.build("/options/activity/MoNiWebActivity");
                    postcard.withString("webtype", "0");
                    ARouterUtils.navigate(postcard);
                } else if (TextUtils.equals(imgInfo.label, "投资学堂")) {
                    Postcard postcard = ARouterUtils.build("/options/activity/MoNiWebActivity");
                    postcard.withString("webtype", "1");
                    ARouterUtils.navigate(postcard);
                } else if (TextUtils.equals(imgInfo.label, "我要开户")) {
                    Postcard postcard = ARouterUtils.build("/options/activity/MoNiWebActivity");
                    postcard.withString("webtype", "2");
                    ARouterUtils.navigate(postcard);
                } else if (TextUtils.equals(imgInfo.label, "历史行情")) {
                    PageUtils.openUrlPage(context, imgInfo.label, app.mConfigInfo.getHistoryHqUrl(), true, "historyHq");
                } else if (TextUtils.equals(imgInfo.label, "龙虎榜")) {
                    PageUtils.openUrlPage(context, imgInfo.label, app.mConfigInfo.getLhbUrl(), false, "");
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    }

    /**
     * Serves pre-built views from a list shared with the fragment. Each view is its own page key,
     * so isViewFromObject is a plain identity check. Pages are added on instantiate and removed on
     * destroy, never recreated.
     */
    private static class MyPagerAdapter extends PagerAdapter {
        private final List<View> pageViews;

        private MyPagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }
    }

    private static class MyPagerListener implements ViewPager.OnPageChangeListener {
        private final List<ImageView> dotViews;

        private MyPagerListener(List<ImageView> dotViews) {
            this.dotViews = dotViews;
        }

        @Override
        public void onPageScrollStateChanged(int position) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Marks only the dot at the selected index and resets all others. It assumes the dot list
         * and page list have the same length, which the build loops ensure by adding one dot per
         * page.
         */
        @Override
        public void onPageSelected(int position) {
            for (int a = 0; a < dotViews.size(); a++) {
                if (a == position) {
                    dotViews.get(position).setImageResource(R.drawable.dot_select);
                } else {
                    dotViews.get(a).setImageResource(R.drawable.dot_normal);
                }
            }
        }
    }

    /**
     * Opens the slide's link in ExplainActivity with the slide title. Slides without a link are
     * inert.
     */
    private class MyViewClickListener implements View.OnClickListener {
        private String title;
        private String url;

        private MyViewClickListener(String title, String url) {
            this.title = title;
            this.url = url;
        }

        @Override
        public void onClick(View view) {
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(getActivity(), ExplainActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reloads the news page whenever the fragment pauses. This also runs for page types where
        // the web view was hidden and never loaded.
        webView.reload();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches the video list on every resume, using the same guard as initView so videoAdapter
        // is guaranteed to exist.
        if (pageType != 40001 && pageType != 48) {
            loadVideoList();
        }
    }


    // Web视图
    private class MyWebViewClient extends WebViewClient {
        /**
         * Links whose host matches the news URL's host, ignoring case, load inside this web view.
         * Any other host, or a link with no host, is handed to the system through ACTION_VIEW, and
         * a failure there is logged. Returning true always stops the web view from navigating on
         * its own.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri target = Uri.parse(url);
            String newsHost = Uri.parse(app.mConfigInfo.getNewsUrl()).getHost();
            if (newsHost != null && newsHost.equalsIgnoreCase(target.getHost())) {
                view.loadUrl(url);
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, target));
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
            return true;
        }

        /**
         * Shows the container only if no main-frame error came in during this load, otherwise
         * hides it. Resetting loadError lets the next load, such as the reload in onPause, start
         * clean.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            webProgressBar.setVisibility(View.GONE);
            if(!loadError){
                pageShown = true;
                webView.setVisibility(View.VISIBLE);
                webContainer.setVisibility(View.VISIBLE);
            }else {
                webView.setVisibility(View.GONE);
                webContainer.setVisibility(View.GONE);
            }
            loadError = false;

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Errors from images, scripts and other subresources are ignored; only a failed main
            // document hides the news section.
            super.onReceivedError(view, request, error);
            if (!request.isForMainFrame()) {
                return;
            }
            loadError = true;
            pageShown = false;
        }
    }

    /**
     * Shows full-screen custom views, such as video, inside webContainer in place of the web view,
     * keeping at most one at a time.
     */
    private class MyWebChromeClient extends WebChromeClient {

        private View customView;
        private CustomViewCallback customViewCallback;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // A second request while one custom view is showing is refused by telling the caller
            // its view is hidden.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            customView = view;
            customViewCallback = callback;
            webContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            webView.setVisibility(View.GONE);
        }

        @Override
        public void onHideCustomView() {
            // The web view is restored even if no custom view is tracked. Otherwise the view is
            // removed, its callback notified, and the slot cleared so a new one can be shown.
            webView.setVisibility(View.VISIBLE);
            if (customView == null) {
                return;
            }
            customView.setVisibility(View.GONE);
            webContainer.removeView(customView);
            customViewCallback.onCustomViewHidden();
            customView = null;
            super.onHideCustomView();
        }
    }



}
