/*
 * Lists the option positions that can be exercised and passes the chosen one to the
 * ExerciseFragment that created this fragment. initView builds the column headers from the trade
 * config and reads an optional preselected position from the intent. queryTradeAccount sends the
 * position request on resume, when the fragment is shown and on certain events. handleResponse
 * hands the returned record set to loadPositions, which builds the rows, applies the selection and
 * subscribes to quotes for rows that lack a server exercise profit. hqHandler then fills in profit
 * columns from those quotes, so filedKeys and firstFieldKey must be set by initHeaderColumns
 * before any response arrives.
 */
package com.brisavex.common.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.BaseQueryFragment1;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.options.R;
import com.sellalia.utils.L;
import com.sellalia.utils.MainHandler;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.NumberUtil;
import com.sellalia.utils.STD;
import com.sellalia.utils.TextSizeUtils;
import com.sellalia.utils.ToolUtil;
import com.sellalia.utils.TradeUtilQQ;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ExercisePositionFragment extends BaseQueryFragment1 {
	
	private static final String logTag = ExercisePositionFragment.class.getSimpleName();
	/**
	 * Set by newInstance for this instance only.
	 */
	private BaseFragment sourceFragment;
	
	/**
	 * Replaced by a new list on every loadPositions; onItemClick indexes it by adapter position.
	 */
	public List<OrderQueryInfo> orderList;
	/**
	 * -1 means no row is selected; otherwise it is the index in orderList of the row whose
	 * isSelected is true.
	 */
	private int selectedIndex = -1;
	
	/**
	 * Comes from the intent extra "select_item"; loadPositions matches it to a row by hydm and
	 * market.
	 */
	private OrderQueryInfo selectedInfo = null;  //从选中的合约跳转进来
	
	/**
	 * Reads "cn" columns c1..cn from the section, with the index increased before use so keys
	 * start at c1. The title is comma part 1 and the type is part 3, whose first colon part is the
	 * field key. For cn=3, c1 fills headerView and sets firstFieldKey, while c2 and c3 each add a
	 * quarter-screen-wide TextView and append their key to filedKeys. With cn=0 nothing is added.
	 */
	private void initHeaderColumns() {
		String section = "opt_行权持仓";
		iniFile = app.getTradeCfg();
		int colnum = iniFile.ReadInt(section, "cn", 0);
		int index = 0;
		while (index < colnum) {
			index++;
			String colKey = "c" + index;
			String value = iniFile.ReadString(section, colKey, "");
			String title = STD.getValue(value, 1, ',');
			String ctype = STD.getValue(value, 3, ',');
			
			int filedKey = STD.getValueInt(ctype, 1, ':');
			L.i(logTag, "filedKey:" + filedKey);
			if (index != 1) {
				TextView textView = new TextView(context);
				textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, LinearLayout.LayoutParams.MATCH_PARENT) );
				textView.setGravity(Gravity.CENTER);
				textView.setText(title);
				textView.setTextColor(getResources().getColor(R.color.text_gray));
				TextSizeUtils.setTextSize(textView,getContext(),R.dimen.page_center_list_control_size);
				columnLayout.addView(textView);
				
				// Any title containing "可用" (available) matches, so a later matching column
				// overwrites the earlier key.
				if (title.contains("可用")) {
					this.availableKey = filedKey;
				}
				
				if (TextUtils.equals(title, "浮动盈亏")) {
					this.floatProfitKey = filedKey;
				}
				
				if (TextUtils.equals(title, "行权盈亏")) {
					this.exerciseProfitKey = filedKey;
				}
				filedKeys.add(filedKey);
			} else {
				this.firstFieldKey = filedKey ;
				headerView.setText(title);
			}
		}
	} 
	
	/**
	 * With a preselected intent item, that object itself is sent, not the matching row; otherwise
	 * row 0 is selected. An empty list or a different source fragment skips selection, but the
	 * adapter is still refreshed.
	 */
	private void updateSelection() {
		if (getActivity() == null) {
			return ;
		}
		
		if (!orderList.isEmpty() && (sourceFragment instanceof ExerciseFragment)) {
			if (selectedInfo != null) {
				((ExerciseFragment)sourceFragment).setPositionInfo(selectedInfo);
			} else {
				((ExerciseFragment)sourceFragment).setPositionInfo(orderList.get(0));
				orderList.get(0).isSelected = true;
				this.selectedIndex = 0;
			}
		}
		
		listAdapter.replaceAll(orderList);
	}
	
	@SuppressLint("HandlerLeak")
	private MainHandler hqHandler = new MainHandler(getActivity()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			L.i(logTag, "行情--->what:" + msg.what + " arg1:" + msg.arg1);
			// Only quote replies (what 100, arg1 36) are handled; obj is a List<StockInfo>,
			// matched to rows by code, every row against every quote.
			if (msg.what == 100) {
				if (msg.arg1 == 36) {
					try {
						List<StockInfo> infos = (List<StockInfo>) msg.obj;
						
						for (OrderQueryInfo item: orderList) {
							for (StockInfo stockInfo: infos) {
								if (!TextUtils.equals(stockInfo.zqdm, item.hydm)) {
									continue ;
								}
								
								float xqPrice = item.xqPrice; 
								// An exercise price of 0 falls back to the latest price zxj,
								// scaled by priceTimes.
								if (xqPrice == 0) {
									String szXQJ = NumConverter.Int2Decimal(stockInfo.zxj, stockInfo.priceTimes, stockInfo.priceTimes);
									try {
										xqPrice = Float.parseFloat(szXQJ);
									} catch (Exception e) {
										L.e(e.getMessage());
									}
								}
								
								String optionPl;
								// A key of 0 means no "行权盈亏" column is configured; the server
								// value xqyk wins when non-empty, else it is computed.
								if (exerciseProfitKey != 0) {
									optionPl = TextUtils.isEmpty(item.xqyk) ? calcExerciseProfit(item, xqPrice, (float)stockInfo.titleNow, stockInfo.VOLUNIT) : item.xqyk;
									item.FiledList.put(exerciseProfitKey, optionPl);
								}
								
								// When both position and total profit calculation are turned off,
								// floating profit is left as loaded.
								if (!app.mConfigInfo.isCalcPositionProfit() && !app.mConfigInfo.isCalcTotalProfit()){
									continue;
								}
								
								String nowPrice = TradeUtilQQ.getPositionInfoNowPrice(stockInfo);
								double nFdyk = 0;
								try {
									// For posType 0: (now − cost) × contracts × unit, e.g. (0.25 −
									// 0.20) × 10 × 10000 = 5000, shown as "5000.00" when pageType
									// is 11. posType 1 and any other type give 0.
									if (item.hynum > 0) {
										float cc = item.hynum;
										double nowPriceDouble=NumberUtil.parseDouble(nowPrice);
										double cjPriceDouble=item.cjjPrice;
										short contractUnit = stockInfo.VOLUNIT;
										switch(item.posType){
											case  0:      //买入
											{
												nFdyk = (nowPriceDouble - cjPriceDouble) * cc * contractUnit;
												break;
											}
											case  1:     //卖出
											{
												nFdyk = 0;
												break;
											}
										}
										
										if (pageType == 11) {
											item.fdyk =  String.format(Locale.CHINA, "%.2f", nFdyk);
										} else {
											item.fdyk = NumConverter.getDoubleValue2String(nFdyk, 3);
										}
									} else {
										item.fdyk = "0";
									}
									
									item.FiledList.put(floatProfitKey, item.fdyk);
								} catch (Exception e) {
									L.e(e.getMessage());
								}
							}
						}
						
						// Rows were changed in place, so a notify is enough here and no list
						// replacement is needed.
						listAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						L.e(logTag, e.toString());
					}
				}
			}
		}
	};
	
	/**
	 * hqHandler is registered on the quote connection before the request so the reply reaches it;
	 * nothing is sent if app or mHqNet is null.
	 */
	private void subscribeHqFields(List<StockInfo> codeInfos) {
		ArrayList<Integer> fieldLists = new ArrayList<>();
		ToolUtil.setRequest36FiledList(fieldLists);  //初始化行情订阅字段
		if(app!=null) {
			if(app.mHqNet != null) {
				app.mHqNet.setHandler(hqHandler);
				HqNetProcess.requestStockQuotes(app.mHqNet, codeInfos, fieldLists, 0);
			}
		}
	}
	
	private void loadPositions(MDBFNew netMdbf) {
		if (getActivity() == null) {
			return ;
		}
		// Resets the selection because every row object is new; the match loop below may set it
		// again.
		this.selectedIndex = -1;
		orderList = new ArrayList<OrderQueryInfo>();
		
		List<StockInfo> hqCodeInfos = new ArrayList<StockInfo>();
		
		int listSize = netMdbf.getRecordCount();
		
		int index = 0;
		while (index < listSize) {
			netMdbf.moveToRow(index);
			
			OrderQueryInfo item = new OrderQueryInfo();
			item.FiledList.clear();
			for (int i : filedKeys) {
				// Configured columns are stored trimmed under their field keys for display.
				String value = netMdbf.getString(i).trim();
				item.FiledList.put(i, value);
			}
			
			item.kysl = netMdbf.getString(212);
			item.fdyk = netMdbf.getString(198);
			
			item.hyName = netMdbf.getString(firstFieldKey).trim();
			item.xqyk = netMdbf.getString(exerciseProfitKey);
			item.hydm = netMdbf.getString(736);
			item.hyType = netMdbf.getString(1704);
			item.hyTypeName = netMdbf.getString(1705);
			item.posType = netMdbf.getInt(1032);
			item.gdzh = netMdbf.getString(190);
			item.market = netMdbf.getInt(22);
			
			item.xqdate = netMdbf.getString(1712);
			item.wtPrice = netMdbf.getString(1801);
			item.xqPrice = NumberUtil.parseFloat(item.wtPrice);
			
			String cjPriceStr = netMdbf.getString(263);
			
			// Average cost comes from field 263, falling back to 285 when empty.
			if (TextUtils.isEmpty(cjPriceStr)) {
				cjPriceStr = netMdbf.getString(285);
			}
			
			item.cjjPrice = NumberUtil.parseFloat(cjPriceStr);
			L.e(logTag, "成交均价: " + item.cjjPrice);
			
			try {
				// Contract count tries 287, then 212, then 210 while the value is 0. If getInt
				// throws, it parses 287's text as a float, or uses 0.
				item.hynum = netMdbf.getInt(287);
				if (item.hynum == 0) {
					item.hynum = netMdbf.getInt(212);
				}
				if (item.hynum == 0) {
					item.hynum = netMdbf.getInt(210);
				}
			} catch (Exception e) {
				String szMchgz = netMdbf.getString(287);
				try {
					item.hynum = Float.parseFloat(szMchgz);
				} catch (Exception e2) {
					item.hynum = 0;
				}
			}
			L.e(logTag, "合约张数: " + item.hynum);
			
			// 默认选中传入的持仓
			if (selectedInfo != null && TextUtils.equals(selectedInfo.hydm, item.hydm)
					&& selectedInfo.market == item.market) {
				item.isSelected = true;
				selectedIndex = index;
			}
			
			orderList.add(item);
			index ++;
			
			// Only rows without a server exercise profit need quotes; market 1 maps to quote
			// market 18, any other to 19.
			if (TextUtils.isEmpty(item.xqyk)) {
				StockInfo hqStockInfo = new StockInfo();
				hqStockInfo.zqdm = item.hydm;
				hqStockInfo.market = (byte)(item.market == 1 ? 18 : 19);
				hqCodeInfos.add(hqStockInfo);
			}
		}
		
		updateSelection();
		if (hqCodeInfos.isEmpty()) {
			return ;
		}
		
		subscribeHqFields(hqCodeInfos);
	}
	
	/**
	 * Only an ExerciseFragment creator receives selections and triggers position queries.
	 */
	public static ExercisePositionFragment newInstance(BaseFragment fragment) {
		ExercisePositionFragment positionFragment = new ExercisePositionFragment();
		positionFragment.sourceFragment = fragment;
		return positionFragment;
	}
	
	@Override
	protected void onItemClick(int position) {
		super.onItemClick(position);
		// Clicking the already selected row changes nothing.
		if (selectedIndex == position) {
			return ;
		}
		
		OrderQueryInfo item = orderList.get(position);
		if (sourceFragment instanceof ExerciseFragment) {
			((ExerciseFragment)sourceFragment).setPositionInfo(item);
		}
		item.isSelected = true;
		
		// Clears the previous row before selectedIndex moves to the new position.
		if (selectedIndex != -1) {
			orderList.get(selectedIndex).isSelected = false;
		}
		listAdapter.replaceAll(orderList);
		selectedIndex = position;
	}

	@Override
	public void convert(BaseAdapterHelper helper, OrderQueryInfo item) {
	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Positions are requested again on every resume while logged in.
		if(app.isTradeLogin) {
			if (sourceFragment instanceof ExerciseFragment) {
				queryTradeAccount();
			}
		}
	}

	@Override
	public void initView() {
		super.initView();
		initHeaderColumns();
		
		// The preselected item is read after the headers are built, so the first load can match
		// it.
		Intent mIntent = getActivity().getIntent();
		if (mIntent != null) {
			selectedInfo = (OrderQueryInfo) mIntent.getSerializableExtra("select_item");
		}
	}

    /**   事件响应    **/
	@Override
	public void onMultiEvent(MultiEvent eventCenter) {
		super.onMultiEvent(eventCenter);
    	if (isHidden()) {
    		return ;
    	}
    	
    	// Type 8 events repeat the resume query, but only while the fragment is visible.
    	if (eventCenter.getType() == 8) {
    		onResume();
    	}
    }
	
	@Override
	public void handleResponse(Message msg) {
		super.handleResponse(msg);
		
		L.i(logTag, "what:" + msg.what + " arg1:" + msg.arg1);
		
		if (msg.what == 100) {
			// Position replies (arg1 15, arg2 16) carrying an MDBFNew go to loadPositions.
			if(msg.arg1 == 15 && msg.arg2 == 16) {  //持仓查询
				if (msg.obj instanceof MDBFNew) {
					loadPositions((MDBFNew) msg.obj);
				}
			}
		}
	}

	@Override
	public void onEvent(MultiEvent eventCenter) {
		super.onEvent(eventCenter);
		if (eventCenter.getType() == 3) {
			Object object = eventCenter.getData();
			// After "DisconnectQQSucceed", positions are queried again only when visible and
			// resumed.
			if (object instanceof String && TextUtils.equals("DisconnectQQSucceed",(String) object)) {
				if(app.isTradeLogin) {
					if ( sourceFragment instanceof ExerciseFragment && !isHidden() && resumed) {
						queryTradeAccount();
					}
				}
			}
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		L.i(logTag, "hidden:" + hidden);
		// Becoming visible triggers a fresh position query.
		if (!hidden) {
			if (sourceFragment instanceof ExerciseFragment) {
				queryTradeAccount();
			}
		}
	}
	
	/**
	 * Sends the fund account and password, with mainHandler registered on the trade connection
	 * first; the request is skipped when that connection is null.
	 */
	public void queryTradeAccount() {
		TradeBaseBean base = new TradeBaseBean();
		base.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
		base.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
		if(app.mTradeqqNet != null) {
			app.mTradeqqNet.setHandler(mainHandler);
			app.mTradeqqNet.sendTradeRequest16_15(base);
		}
	}
}
