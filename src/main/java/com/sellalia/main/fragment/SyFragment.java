/*
 * Builds the home screen: a title bar, a paged grid of menu shortcuts and a paged image banner,
 * each with a dot row that tracks the current page. initData reads the menu entries from
 * app.getMIniFile(), inflates one grid page per menuPageSize entries and fills grids through
 * loadMenuPage; initBanner reads banner entries from app.getTradeConfigure(). initView
 * dereferences menuPager and videoPager, which are only assigned in initData and initBanner, so it
 * relies on initData having run first. loadMenuPage writes menuItems and firstPageEnd, and
 * MyOnItemClickListener reads them to map a tapped cell back to an entry, then dispatches on its
 * label to tabs, activities or routed pages, gating trading behind login and, in browse mode, a
 * risk warning dialog.
 */
package com.sellalia.main.fragment;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.sellalia.R;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.ImgInfo;
import com.sellalia.login.QLLoginForAllActivity;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.ExplainActivity;
import com.sellalia.main.activity.ImportantNoticeActivity;
import com.sellalia.main.activity.RiseFallActivity;
import com.sellalia.router.ARouterUtils;
import com.sellalia.statistics.activity.OptionTransactionStatisticsActivity;
import com.sellalia.stockmarket.StockMarketActivity;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.DrawableUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.ImgIds;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.MyConsumer;
import com.sellalia.utils.PageUtils;
import com.sellalia.utils.RiskWarningDialogUtils;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

public class SyFragment extends BaseFragment {

    /**
     * Caps the visible entries on page 0 and divides the page count: 10 configured entries give
     * ceil(10 / 8.0) = 2 pages.
     */
    private int menuPageSize = 8;//首页菜单个数
    private static final String TAG = SyFragment.class.getSimpleName();

	/**
	 * When true, page 0 hides the entry labelled 股票交易 and MyOnItemClickListener skips over it when
	 * mapping page 0 positions.
	 */
	private boolean hasStockMenu = false;
	/**
	 * Count of menuItems entries consumed by page 0, including any hidden stock-trading entry;
	 * page 1 starts at this index and its click positions are offset by it.
	 */
	private int firstPageEnd = 0;
    private ViewPager videoPager, menuPager;
    private GridView gridMenuFirst, gridMenuSecond;
    private LinearLayout menuDots, videoDots;

    /**
     * Page and dot lists are handed by reference to the pager adapters and listeners in initView,
     * and filled in initData and initBanner.
     */
    private List<View> menuPageViews = new ArrayList<>();
	private List<View> videoPageViews = new ArrayList<>();
	private List<ImageView> menuDotViews = new ArrayList<>();
	private List<ImageView> videoDotViews = new ArrayList<>();

	/**
	 * Parsed menu entries in configuration order; cleared and rebuilt on every loadMenuPage call
	 * and indexed by the click listener.
	 */
	private List<ImgInfo> menuItems = new ArrayList<>();

	/**
	 * Assigned in initData before the first loadMenuPage call, which reads it.
	 */
	private MIniFile iniFile4 = null;

	@Override
	public int getLayoutId() {
		return R.layout.ql_fragment_sy;
	}

	@Override
	public void initView() {
		// Adapters and listeners hold the page and dot lists themselves, so both pagers and their
		// dot rows follow whatever initData and initBanner add to those lists.
		menuPager.setAdapter(new MyPagerAdapter(menuPageViews));
		menuPager.addOnPageChangeListener(new MyPagerListener(menuDotViews));

		videoPager.setAdapter(new MyPagerAdapter(videoPageViews));
		videoPager.addOnPageChangeListener(new MyPagerListener(videoDotViews));
	}

	@Override
	public void initData() {
        TextView tvBack = rootView.findViewById(R.id.tv_back);
        ImageView ivRefresh = rootView.findViewById(R.id.iv_refresh);

        // In SDK mode the back button calls QLOptionsSDK unInitHq only when the host is
        // QLMainActivity, and finishes the host activity in either case.
        if (app.isSdk) {
            tvBack.setVisibility(View.VISIBLE);
            tvBack.setOnClickListener(v -> {
                if (getActivity() instanceof QLMainActivity) {
                    QLOptionsSDK.getInstance().unInitHq();
                }
                getActivity().finish();
            });
        } else {
            tvBack.setVisibility(View.GONE);
        }

        String mTitle;
        // The environment-specific title is used only when the config enables it and
        // environmentName is 1; an empty string resource falls back to the regular home title.
        if (app.mConfigInfo.isShowEnvTitle() && app.environmentName == 1) {
			mTitle = getResources().getString(R.string.ql_title_sy_fz);
			mTitle = TextUtils.isEmpty(mTitle) ? getResources().getString(R.string.ql_title_sy) : mTitle;
		} else {
			mTitle = getResources().getString(R.string.ql_title_sy);
		}
		((TextView)rootView.findViewById(R.id.tv_title)).setText(mTitle);

        menuPager = rootView.findViewById(R.id.view_menu).findViewById(R.id.viewPager);
        menuDots = rootView.findViewById(R.id.view_menu).findViewById(R.id.ll_dots);

        iniFile4 = app.getMIniFile();
        if (iniFile4.ReadInt("HaveStock", "isHave", 0) == 1) {
            //首页第一页不显示股票交易
            hasStockMenu = true;
        }

        int nMenuNum = iniFile4.ReadInt("sytype", "num", 0);

        // Rounds up from the raw configured count, before empty entries are dropped: 0 entries
        // give no pages, 8 give one, 9 give two. The dot row is shown only with more than one
        // page.
        int pageNum = (int) Math.ceil(nMenuNum / (double) menuPageSize);
        L.i(TAG, "menuCount:" + nMenuNum + " pageNum:" + pageNum);
        menuDots.setVisibility(pageNum > 1 ? View.VISIBLE : View.GONE);

        for (int i = 0; i < pageNum; ++i) {
            View view = LayoutInflater.from(context).inflate(R.layout.ql_view_slide_content, null);
            ImageView imgView = new ImageView(context);
            // Page 0 gets gridMenuFirst and the selected dot; every later page assigns its grid to
            // gridMenuSecond just before loadMenuPage runs for it.
            if (i == 0) {
                gridMenuFirst = view.findViewById(R.id.gv_menu);
                imgView.setImageResource(R.drawable.dot_select);
            } else {
                gridMenuSecond = view.findViewById(R.id.gv_menu);
                imgView.setImageResource(R.drawable.dot_normal);
            }
            // Must follow the grid assignment above, because loadMenuPage sets the adapter on
            // gridMenuFirst or gridMenuSecond.
            loadMenuPage(i);

            imgView.setPadding(15,0,0,0);
            menuDotViews.add(imgView);
            menuPageViews.add(view);
            menuDots.addView(imgView);
        }

        initBanner();

    }

    @Override
    public void handleResponse(Message msg) {

    }

    /**
     * Builds the banner from the opt_首页图片 section of the trade configuration, one image page and
     * one dot per entry.
     */
    private void initBanner() {

        videoPager = rootView.findViewById(R.id.view_video).findViewById(R.id.viewPager);
        videoDots = rootView.findViewById(R.id.view_video).findViewById(R.id.ll_dots);

        MIniFile mIniFile1 = app.getTradeConfigure();

        // A count of 0 falls back to all bundled intro images, and any count is capped at
        // ImgIds.OP_INTRO.length because page i shows OP_INTRO[i]; for example cn=7 with 5 images
        // yields 5 pages.
        int nVideoNum = mIniFile1.ReadInt("opt_首页图片", "cn", 0);
        if(nVideoNum == 0) {
            nVideoNum = ImgIds.OP_INTRO.length;
        }
        nVideoNum = Math.min(nVideoNum, ImgIds.OP_INTRO.length);

        for (int i = 0; i < nVideoNum; ++i) {

            // Entry cN is comma separated; fields 2 and 3 become the title and URL given to this
            // page's click listener.
            String s1 = mIniFile1.ReadString("opt_首页图片", "c" + (i+1), "");

            String title = STD.getValue(s1, 2, ',');
            String url = STD.getValue(s1, 3, ',');

			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			int padding = (int) DensityUtils.dp2px(context, 10);
			imageView.setPadding(padding, padding, padding, padding);
			imageView.setImageResource(ImgIds.OP_INTRO[i]);
			imageView.setOnClickListener(new MyViewClickListener(title, url));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);

			videoPageViews.add(imageView);

			ImageView dot = new ImageView(context);
			if (i == 0) {
				dot.setImageResource(R.drawable.dot_select);
			} else {
				dot.setImageResource(R.drawable.dot_normal);
			}

			dot.setPadding(15,0,0,0);
			videoDotViews.add(dot);
			videoDots.addView(dot);
		}

		// Dots are hidden only for a single page; with several, the first dot starts selected to
		// match page 0.
		if(nVideoNum == 1) {
			videoDots.setVisibility(View.GONE);
		}
	}

	/**
	 * Rereads every non-empty sytype/menuN entry into menuItems, resolving each icon name as a
	 * mipmap of this package (getIdentifier gives 0 when none exists), then fills the grid for the
	 * given page. Only indices 0 and 1 get an adapter here.
	 */
	private void loadMenuPage(final int index) {
		int nMenuNum = iniFile4.ReadInt("sytype", "num", 0);
		menuItems.clear();
		for (int i = 0; i < nMenuNum; ++i) {
			String s5 = iniFile4.ReadString("sytype", "menu" + (i+1), "");
			if (s5.length() > 0) {
				String menuName = STD.getValue(s5, 1, ',');
				String menuIcon = STD.getValue(s5, 2, ',');

				int iconId = getResources().getIdentifier(menuIcon, "mipmap", context.getPackageName());

				menuItems.add(new ImgInfo(iconId, menuName));
			}
		}

		switch (index) {
			case 0:
				List<ImgInfo> subFirstItems = new ArrayList<>();
				// pageIndex counts items shown, firstPageEnd counts entries consumed. Example: 10
				// entries, 股票交易 at index 3, hasStockMenu set: entries 0-2 and 4-8 are shown,
				// firstPageEnd ends at 9, and page 1 shows entry 9 alone.
				int pageIndex = 0;
				firstPageEnd = 0;
				for (ImgInfo imgInfo : menuItems) {
					// Checked before counting, so any entry after the eighth shown item, a
					// stock-trading one included, is left for page 1.
					if(pageIndex >= menuPageSize) {
						break;
					}
					firstPageEnd++;

					if("股票交易".equals(imgInfo.label) && hasStockMenu) {
						continue;
					}
					subFirstItems.add(imgInfo);
					pageIndex++;
				}

				// After the first layout, the menu pager's height is set to the first grid's
				// measured height so the pager is sized to page 0; the flag limits this to once
				// although the listener stays registered. The cast requires the pager to sit in a
				// LinearLayout.
				gridMenuFirst.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					boolean firstLayout= true;

					@Override
					public void onGlobalLayout() {
						if(firstLayout) {
							firstLayout = false;
							LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) menuPager.getLayoutParams();
							layoutParam.height = gridMenuFirst.getMeasuredHeight();
							menuPager.setLayoutParams(layoutParam);
						}
					}
				});

				// Page 0 shows subFirstItems, so grid positions differ from menuItems indices
				// whenever an entry was skipped.
				QuickAdapter<ImgInfo> firstGvAdapter = new QuickAdapter<ImgInfo>(getActivity(), R.layout.ql_item_gridview_menu, subFirstItems) {
					@Override
					public void convert(BaseAdapterHelper helper, ImgInfo item) {
						TextView tvTitle = helper.getView(R.id.tv_label);
						tvTitle.setText(item.label);
						DrawableUtils.setAroundDrawable(context, tvTitle, 0, item.resId, 0, 0);
						tvTitle.setCompoundDrawablePadding(10);
					}
				};
				gridMenuFirst.setAdapter(firstGvAdapter);
				gridMenuFirst.setOnItemClickListener(new MyOnItemClickListener(index));
				break;

			case 1:
				List<ImgInfo> subSecondItems = new ArrayList<>();
				// Page 1 starts right after the last entry consumed by page 0, including any
				// skipped stock-trading entry.
				for(int i= firstPageEnd; i< menuItems.size(); i++) {
					subSecondItems.add(menuItems.get(i));
				}

				// Unlike page 0, nothing is filtered here, so a 股票交易 entry after firstPageEnd is
				// shown and maps straight to firstPageEnd + position.
				QuickAdapter<ImgInfo> secondGvAdapter = new QuickAdapter<ImgInfo>(getActivity(), R.layout.ql_item_gridview_menu, subSecondItems) {
					@Override
					public void convert(BaseAdapterHelper helper, ImgInfo item) {
						TextView tvTitle = helper.getView(R.id.tv_label);
						tvTitle.setText(item.label);
						DrawableUtils.setAroundDrawable(context, tvTitle, 0, item.resId, 0, 0);
						tvTitle.setCompoundDrawablePadding(10);
					}
				};
				gridMenuSecond.setAdapter(secondGvAdapter);
				gridMenuSecond.setOnItemClickListener(new MyOnItemClickListener(index));
				break;

			default:

				break;
		}
	}

	/**
	 * Made per grid with its page index, which decides how a tapped position is mapped back into
	 * menuItems.
	 */
	private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		private int pageIndex = 0;

		public MyOnItemClickListener(int index) {
			pageIndex = index;
		}


		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				// The position is mapped back into the full menu list, skipping hidden
				// stock-trading entries on page 0 and starting page 1 after page 0's entries. Any
				// exception, including an index past the end of the list, is caught below and only logged.
				int itemIndex = pageIndex == 0 ? position : firstPageEnd + position;
				// Each hidden stock-trading entry at or before the running index pushes it one
				// further. Example: with 股票交易 at index 3, tapping position 3 checks entries 0-3,
				// finds it at 3, and lands on entry 4.
				if (pageIndex == 0 && hasStockMenu) {
					for (int i = 0; i <= itemIndex && i < menuItems.size(); i++) {
						if ("股票交易".equals(menuItems.get(i).label)) {
							itemIndex++;
						}
					}
				}
				ImgInfo imgInfo = menuItems.get(itemIndex);
				if (imgInfo == null) {
					return;
				} else if ("行情报价".equals(imgInfo.label)) {
					// Quote and watchlist entries switch the host's tab by label, only when the
					// host is QLMainActivity; the second argument varies by entry: -1 here, 1 for
					// stock trading, 0 for option trading.
					if ((getActivity() != null) && (getActivity() instanceof QLMainActivity)) {
						((QLMainActivity) getActivity()).selectTabByTitle(imgInfo.label, -1);
					}
				} else if ("合约筛选".equals(imgInfo.label)) {
					ARouterUtils.navigate("/hq/activity/HybjActivity", context);
				} else if ("自选商品".equals(imgInfo.label)) {
					if ((getActivity() != null) && (getActivity() instanceof QLMainActivity)) {
						((QLMainActivity) getActivity()).selectTabByTitle(imgInfo.label, -1);
					}
				} else if ("股票交易".equals(imgInfo.label)) {
					// Without stock-account login this opens the combined login screen in
					// trade-only mode; with it, the host tab is switched.
					MyConsumer gpFunc = it -> {
						if (!app.isGpLogin) {
							Intent intent1 = new Intent(getActivity(), QLLoginForAllActivity.class);
							intent1.putExtra("from_which_page", 14);
							intent1.putExtra("is_only_trade", true);
							startActivity(intent1);
						} else {
							if ((getActivity() != null) && (getActivity() instanceof QLMainActivity)) {
								((QLMainActivity) getActivity()).selectTabByTitle(imgInfo.label, 1);
							}
						}
					};

					// In browse mode the action runs only after the risk warning is acknowledged,
					// first passing true to app.buglyInitConsumer when it is set; option and
					// strategy trading below use the same pattern.
					if(app.isBrowse) {
						MyConsumer clickKnow = it -> {
							if (app.buglyInitConsumer != null) {
								app.buglyInitConsumer.accept(true);
							}
							gpFunc.accept("");
						};
						RiskWarningDialogUtils.getInstance().showDialogRiskWarning(getActivity(), clickKnow, null);
					} else {
						gpFunc.accept("");
					}
				} else if ("期权交易".equals(imgInfo.label)) {
					// Same flow as stock trading, gated on the option trade login and using
					// from_which_page 13.
					MyConsumer qqFunc = it -> {
						if (!app.isTradeLogin) {
							Intent intent1 = new Intent(getActivity(), QLLoginForAllActivity.class);
							intent1.putExtra("from_which_page", 13);
							intent1.putExtra("is_only_trade", true);
							startActivity(intent1);
						} else {
							if ((getActivity() != null) && (getActivity() instanceof QLMainActivity)) {
								((QLMainActivity) getActivity()).selectTabByTitle(imgInfo.label, 0);
							}
						}
					};

					if(app.isBrowse) {
						MyConsumer clickKnow = it -> {
							if (app.buglyInitConsumer != null) {
								app.buglyInitConsumer.accept(true);
							}
							qqFunc.accept("");
						};
						RiskWarningDialogUtils.getInstance().showDialogRiskWarning(getActivity(), clickKnow, null);
					} else {
						qqFunc.accept("");
					}
				} else if ("重要通告".equals(imgInfo.label)) {
					Intent intent1 = new Intent(getActivity(), ImportantNoticeActivity.class);
					HqUtil.getIntent(intent1);
					startActivity(intent1);
				} else if ("策略交易".equals(imgInfo.label)) {
					// Routes to the option login page without trade login, otherwise to the
					// strategy selection page.
					MyConsumer celueFunc = it -> {
						if (!app.isTradeLogin) {
							ARouterUtils.navigate("/options/activity/LoginForQQActivity", new Intent().putExtra("from_which_page", 19), getActivity());
						} else {
							ARouterUtils.navigate("/options/activity/QLPolicySelectActivity", context);
						}
					};

					if(app.isBrowse) {
						MyConsumer clickKnow = it -> {
							if (app.buglyInitConsumer != null) {
								app.buglyInitConsumer.accept(true);
							}
							celueFunc.accept("");
						};
						RiskWarningDialogUtils.getInstance().showDialogRiskWarning(getActivity(), clickKnow, null);
					} else {
						celueFunc.accept("");
					}
				} else if ("股票行情".equals(imgInfo.label)) {
					Intent stockIntent = new Intent(getActivity(), StockMarketActivity.class);
					HqUtil.getIntent(stockIntent);
					startActivity(stockIntent);
				}  else if ("期货交易".equals(imgInfo.label)) {
					ARouterUtils.navigate("/futures/activity/QLFuturesLoginActivity", context);
				} else if (getString(R.string.txt_rise_fall).equals(imgInfo.label)) {
					// This label comes from a string resource rather than a literal; without trade
					// login it routes to the option login page with from_which_page 10.
					if (app.isTradeLogin) {
						Intent intent = new Intent(getActivity(), RiseFallActivity.class);
						startActivity(intent);
					} else {
						Postcard postcard = ARouterUtils.build("/options/activity/LoginForQQActivity");
						postcard.withInt("from_which_page", 10);
						ARouterUtils.navigate(postcard);
					}
				} else if ("波动指数".equals(imgInfo.label)) {
					// 波动指数
					ARouterUtils.navigate("/hq/activity/BDZSActivity", context);
				} else if ("组合对冲".equals(imgInfo.label)) {
					// 组合对冲
					if (!app.isGpLogin) {
						//登录股票账号再跳转
						ARouterUtils.navigate("/hsstock/activity/LoginForGPActivity", new Intent().putExtra("from_which_page", 20), getActivity());
					} else if (!app.isTradeLogin) {
						//登录期权再跳转
						ARouterUtils.navigate("/options/activity/LoginForQQActivity", new Intent().putExtra("from_which_page", 20), getActivity());
					} else {
						ARouterUtils.navigate("/options/activity/ZhdcStructureZuHeActivity", context);
					}
				} else if ("市场统计".equals(imgInfo.label)) {
					// 市场统计
					startActivity(HqUtil.getIntent(new Intent(getActivity(), OptionTransactionStatisticsActivity.class)));
				} else if ("玩赚期权".equals(imgInfo.label)) {
					// The three web entries open the same routed page and differ only in the
					// webtype extra: 0, 1 or 2.
					Postcard postcard = ARouterUtils.build("/options/activity/MoNiWebActivity");
					postcard.withString("webtype", "0");
					ARouterUtils.navigate(postcard);
				} else if ("投资学堂".equals(imgInfo.label)) {
					Postcard postcard = ARouterUtils.build("/options/activity/MoNiWebActivity");
					postcard.withString("webtype", "1");
					ARouterUtils.navigate(postcard);
				} else if ("我要开户".equals(imgInfo.label)) {
					Postcard postcard = ARouterUtils.build("/options/activity/MoNiWebActivity");
					postcard.withString("webtype", "2");
					ARouterUtils.navigate(postcard);
				} else if("历史行情".equals(imgInfo.label)) {
					// Opens the history quote URL from the config in a web page titled with the
					// entry's label.
					PageUtils.openUrlPage(context, imgInfo.label, app.mConfigInfo.getHistoryHqUrl(), true, "historyHq");
				}

			} catch (Exception e) {
				L.e(TAG, e.getMessage());
			}
		}
	}

	/**
	 * Serves prebuilt views: each page's view is also its key object, which is why
	 * isViewFromObject compares identity and destroyItem removes the stored view.
	 */
	private static class MyPagerAdapter extends PagerAdapter {

		private final List<View> pageViews;

		private MyPagerAdapter(List<View> mPageViews) {
			pageViews = mPageViews;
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

	/**
	 * Marks the dot at the selected index and resets all others; it expects one dot per page, as
	 * initData and initBanner create them.
	 */
	private class MyPagerListener implements ViewPager.OnPageChangeListener {

		private List<ImageView> dots;

		private MyPagerListener(List<ImageView> dots) {
			super();
			this.dots = dots;
		}

		@Override
		public void onPageSelected(int index) {
			for(int i = 0; i < dots.size(); i++) {
				if(i == index) {
					dots.get(index).setImageResource(R.drawable.dot_select);
				} else {
					dots.get(i).setImageResource(R.drawable.dot_normal);
				}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	/**
	 * 启动相对应的跳转页面
	 */
	private class MyViewClickListener implements View.OnClickListener {

		private String title;
		private String url;

		private MyViewClickListener(String title, String url) {
			this.title = title;
			this.url = url;
		}

		@Override
		public void onClick(View v) {
			// Banner taps open ExplainActivity with the entry's title and URL, and do nothing when
			// the URL is empty.
			if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(getActivity(), ExplainActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            startActivity(intent);
				}
		}
	}
}
