/*
 * Shows the fund details of a trading account as a list of label and value rows, for the stock or
 * the options account that the launching intent selects. initListeners reads the query section's
 * field layout from the trade config, builds the adapter and sends the first request. Replies go
 * through onEvent, which filters them by type ids, to handleMessage2, which picks a parser by
 * broker id; each parser rebuilds displayItems. For options accounts a position query follows, and
 * its rows are used to subscribe to quotes. Quote pushes then update per-position greeks and
 * profits, and refreshList recomputes the derived totals before handing displayItems to the
 * adapter.
 */
package com.brisavex.common.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.BaseBean;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockBaseBean;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.net.netty.jy.IOptTradeNetty;
import com.sellalia.options.R;
import com.sellalia.utils.DecimalFormatUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.NumberUtil;
import com.sellalia.utils.STD;
import com.sellalia.utils.TextSizeUtils;
import com.sellalia.utils.ToolUtil;
import com.sellalia.utils.TradeUtil;
import com.sellalia.utils.TradeUtilQQ;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class MoneyDetailActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG3 = MoneyDetailActivity.class.getSimpleName();
	/**
	 * Summed greek rows built by initApp. refreshList removes any older greek rows from
	 * displayItems and then appends these after its pass.
	 */
	private List<DescValue> greekItems = new ArrayList<>();

	private ListView listView;
	private TextView titleView;
	private TextView backView;
	private int textColor;

	private MIniFile configFile = null;
	private String queryTitle;
	/**
	 * Rows shown by the list. A copy-on-write list lets refreshList remove entries while
	 * iterating, because the iterator walks a snapshot and is not disturbed by the removal.
	 */
	private final CopyOnWriteArrayList<DescValue> displayItems = new CopyOnWriteArrayList<>();
	private QuickAdapter<DescValue> adapter;
	/**
	 * Maps column id to label for the main query section, in config order. The LinkedHashMap keeps
	 * that order for the rows. A repeated column id replaces the earlier label but keeps its first
	 * position.
	 */
	private final LinkedHashMap<Integer, String> primaryFields = new LinkedHashMap<>();
	/**
	 * Column id to label for the extra section that loadSectionConfig reads; handleNewData uses it
	 * for brokers 52 and 13.
	 */
	private final LinkedHashMap<Integer, String> secondaryFields = new LinkedHashMap<>();
	/**
	 * Ids of the main request. handleMessage2 and onEvent compare reply arg2/arg1 against these,
	 * and handleSummaryData may switch childType to 217.
	 */
	private int mainType = 0, childType = 0;
	/**
	 * These stay 0 until loadSectionConfig reads a section whose field count is non-zero.
	 */
	private int secondMainType = 0, secondChildType = 0;
	private boolean isStock = false; // 是否是股票
	/**
	 * Totals passed in by the intent, falling back to app values. They are shown verbatim for
	 * stock accounts when local asset calculation is on.
	 */
	private String stockZSZ = "0", stockZZC = "0";
	// 交易接口中得到的信息缓存
	private List<PositionInfo> positions = new ArrayList<>();// 持仓列表
	/**
	 * The derived totals are rewritten by updatePositionPrices. In refreshList, a zero value means
	 * "not yet computed".
	 */
	private double floatingProfit = 0;//浮动盈亏
	private double totalAssets = 0;//总资产
	private double marketValue = 0;//总市值
	private double riskRatio = 0;//风险度

	/**
	 * Raw strings cached by the generic branch of handleNewData. They are parsed again each time
	 * total assets or the risk ratio are summed.
	 */
	private String availableBalance = "0";
	private String frozenAmount = "0";
	private String marginDeposit = "0";
	private String optionValue = "0";
	private String stockValue = "0";
	private String otherAssets = "0";

	@SuppressLint("CheckResult")
	private void initApp() {
		if (BrokersInfo.BrokersUtil.isNotShowCalculationBrokers()) {
			return;
		}
		greekItems.clear();
		// 显示希腊字母
		if (positions == null || positions.isEmpty()) {
			greekItems.add(new DescValue("DELTA", "0"));
			greekItems.add(new DescValue("GAMMA", "0"));
			greekItems.add(new DescValue("VEGA", "0"));
			greekItems.add(new DescValue("THETA", "0"));
			greekItems.add(new DescValue("RHO", "0"));
		} else {
			//返回的计算结果
			double resultDelta = 0;
			double resultGamma = 0;
			double resultVega = 0;
			double resultTheta = 0;
			double resultRho = 0;
			// For example, if the helper returns 0.5 and -0.2 for two positions, DELTA sums to 0.3
			// before formatting.
			for (PositionInfo positionInfo : positions) {
				resultDelta += TradeUtil.getXiNaZiMuValueDouble(positionInfo, 172);
				resultGamma += TradeUtil.getXiNaZiMuValueDouble(positionInfo, 173);
				resultVega += TradeUtil.getXiNaZiMuValueDouble(positionInfo, 174);
				resultTheta += TradeUtil.getXiNaZiMuValueDouble(positionInfo, 175);
				resultRho += TradeUtil.getXiNaZiMuValueDouble(positionInfo, 176);
			}
			greekItems.add(new DescValue("DELTA", ToolUtil.formatXiNaZiMuValue(resultDelta)));
			greekItems.add(new DescValue("GAMMA", ToolUtil.formatXiNaZiMuValue(resultGamma)));
			greekItems.add(new DescValue("VEGA", ToolUtil.formatXiNaZiMuValue(resultVega)));
			greekItems.add(new DescValue("THETA", ToolUtil.formatXiNaZiMuValue(resultTheta)));
			greekItems.add(new DescValue("RHO", ToolUtil.formatXiNaZiMuValue(resultRho)));
		}

		refreshList();
	}

	/**
	 * 读取配置中的请求类型和显示字段
	 */
	private void initScreenSize() {
		// Must run before the first sendRequest, because it sets mainType and childType. "func1"
		// holds "main,child". Each cN entry takes its label from the first comma field and the
		// column id from the first colon part of the third field. For example, "Balance,x,216:y"
		// maps 216 to "Balance".
		if (configFile == null) {
			configFile = app.getTradeCfg();
		}
		int fieldCount = configFile.ReadInt(queryTitle, "cn", 0);
		String func = configFile.ReadString(queryTitle, "func1", "");
		mainType = STD.getValueInt(func, 1, ',');
		childType = STD.getValueInt(func, 2, ',');
		primaryFields.clear();
		secondaryFields.clear();
		for (int i = 0; i < fieldCount; i++) {
			String key = "c" + (i + 1);
			String val = configFile.ReadString(queryTitle, key, "");
			String fieldName = STD.getValue(val, 1, ',');
			String tempField = STD.getValue(val, 3, ',');
			int columnId = STD.getValueInt(tempField, 1, ':');
			primaryFields.put(columnId, fieldName);
		}
	}

	/**
	 * Makes one pass over displayItems. It overwrites the floating-profit row when total-profit
	 * calculation is on, drops old greek rows so repeated calls don't duplicate them, and fills
	 * locally computed asset rows. It then reformats money-like values to two decimals, appends
	 * the current greek rows and pushes everything to the adapter.
	 */
	private void refreshList() {
		for (DescValue val : displayItems) {
			if (val.label.contains("浮动盈亏")) {
				if (app.mConfigInfo.isCalcTotalProfit()) {
					val.value = NumConverter.getDoubleValue2String(floatingProfit, 2);
				}
			}
			// Removal during the loop is safe here only because displayItems is copy-on-write. The
			// rest of this iteration still runs on the removed row.
			if (val.label.contains("DELTA") || val.label.contains("GAMMA") || val.label.contains("VEGA") || val.label.contains("THETA") || val.label.contains("RHO")) {
				displayItems.remove(val);
			}
			if (app.mConfigInfo.isLocalCalcAsset()) {
				if (val.label.contains("总市值")) {
					if (isStock) {
						val.value = stockZSZ;
					} else {
						val.value = NumConverter.getDoubleValue2String(marketValue, 3);
					}
				} else if (val.label.contains("总资产")) {
					if (isStock) {
						val.value = stockZZC;
					} else {
						// While totalAssets is still zero, it is summed from the five cached
						// strings. The row's value is written only on a pass where totalAssets is
						// already non-zero.
						if (totalAssets == 0) {
							totalAssets = NumberUtil.parseDouble(availableBalance)
									+ NumberUtil.parseDouble(frozenAmount)
									+ NumberUtil.parseDouble(optionValue)
									+ NumberUtil.parseDouble(stockValue)
									+ NumberUtil.parseDouble(otherAssets);
						} else {
							val.value = NumConverter.getDoubleValue2String(totalAssets, 3);
						}
					}
				} else if (val.label.contains("风险度")) {
					// Same pattern as total assets. For example, frozen "500" and margin "2000"
					// give 25, which a later pass shows with two decimals and a percent sign. A
					// zero or empty margin leaves the ratio at 0.
					if (riskRatio == 0) {
						if (!TextUtils.isEmpty(marginDeposit) && NumberUtil.parseDouble(marginDeposit) > 0) {
							riskRatio = NumberUtil.parseDouble(frozenAmount)/NumberUtil.parseDouble(marginDeposit)*100;
						}
					} else {
						val.value = NumConverter.getDoubleValue2String(riskRatio, 2) + "%";
					}
				}
			}
			// Risk and account rows skip the money formatting below, even when their label also
			// contains one of those words.
			if (val.label.contains("风险率") || val.label.contains("账号") || val.label.contains("风险度")) {
				continue;
			}
			if (val.label.contains("余额") || val.label.contains("保证金") || val.label.contains("资金")
					|| val.label.contains("资产") || val.label.contains("手续费") || val.label.contains("市值")) {
				val.value = DecimalFormatUtil.format2(NumberUtil.parseDouble(val.value));
			}
		}
		// The greek rows are appended after the loop, so this pass never removes or reformats
		// them.
		if (!greekItems.isEmpty()) {
			displayItems.addAll(greekItems);
		}
		adapter.replaceAll(displayItems);
	}

	@Override
	protected void initViews() {
		if (getIntent() != null) {
			try {
				queryTitle = getIntent().getStringExtra("query_type");
				L.e(TAG3, "queryTitle: " + queryTitle);
				isStock = getIntent().getBooleanExtra("is_stock", false);
				stockZSZ = getIntent().getStringExtra("STOCK_ZSZ");
				stockZZC = getIntent().getStringExtra("STOCK_ZZC");
				if (TextUtils.isEmpty(stockZSZ)) {
					stockZSZ = app.stockZSZ;
				}
				if (TextUtils.isEmpty(stockZZC)) {
					stockZZC = app.stockZZC;
				}
			} catch (Exception e) {
				L.e(e.getMessage());
			}
		}
	}

	@Override
	protected void initListeners() {
		titleView.setText("资金信息详情");
		adapter = new QuickAdapter<DescValue>(context, R.layout.ql_item_money_info) {
			@Override
			protected void convert(BaseAdapterHelper helper, DescValue item) {
				helper.setText(R.id.tv_des_info, item.label);
				helper.setTextColor(R.id.tv_des_info, textColor);
				TextSizeUtils.setTextSize(helper.getView(R.id.tv_des_info), MoneyDetailActivity.this, R.dimen.page_center_default_size);
				helper.setText(R.id.tv_value, item.value);
				helper.setTextColor(R.id.tv_value, textColor);
				TextSizeUtils.setTextSize(helper.getView(R.id.tv_value), MoneyDetailActivity.this, R.dimen.page_center_default_size);
			}
		};
		listView.setAdapter(adapter);
		initScreenSize();
		sendRequest(mainType, childType, true, mainType == 16);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_back) {
			finish();
		}
	}

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ResponseEvent event) {
		int type = event.getType();
		int what = event.getWhat();
		int arg1 = event.getArg1();
		int arg2 = event.getArg2();
		Object obj = event.getObj();
		Message pMessage = new Message();
		pMessage.arg1 = arg1;
		pMessage.arg2 = arg2;
		pMessage.obj = obj;
		pMessage.what = what;
		L.i(TAG3, "onEvent--->type:" + type + "--->[" + arg2 + "," + arg1 + "]");
		switch (type) {
			case 1:
				if (arg2 == mainType ||
						(arg2 == secondMainType && arg1 == childType) || arg1 == secondChildType) {
					handleMessage2(pMessage);
				}
				break;
			case 0:
				if (arg1 == 36) {
					handleMessage2(pMessage);
				}
				break;
		}
	}

	@Override
	protected void initTitleBar() {
		listView = (ListView) findViewById(R.id.lv_money_info);
		titleView = (TextView) findViewById(R.id.tv_title);
		backView = (TextView) findViewById(R.id.tv_back);
		textColor = SkinManager.getInstance().getColor(R.color.ql_text_main);
	}

	@Override
	protected void loadRequestData() {
		backView.setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		setContentView(R.layout.ql_activity_money_info);
	}

	@Override
	public void handleMessage2(Message message) {
		dismissProgress();
		if (message.what == 100) {
			if (message.arg1 == 218 && message.obj instanceof MDBF) {
				parsePositions((MDBF) message.obj);
			} else if (message.arg1 == 36 && message.arg2 == 145) {
				// This unchecked cast relies on the 36/145 push carrying a StockInfo list. Page id
				// 95 matches the page id that parsePositions passes when it subscribes, so only
				// quotes this screen requested update its positions.
				List<StockInfo> modifyList = (List<StockInfo>) message.obj;
				if (modifyList != null && !modifyList.isEmpty() && modifyList.get(0) != null) {
					if (modifyList.get(0).pageId == 95) {
						if (app.mConfigInfo.isShowGreeks()) {
							updatePositionGreeks(modifyList);
						}
						if (app.mConfigInfo.isCalcTotalProfit()) {
							updatePositionPrices(modifyList);
						}
					}
				}
			}
			// Brokers 13 and 52 chain two requests. Once the main reply has been parsed,
			// loadSectionConfig sends the second request, and that reply lands in the second-type
			// branch.
			int brokerType = app.mConfigInfo.getQsId();
			switch (brokerType) {
				case 63:
				case 85:
					if (message.arg2 == mainType && message.arg1 == childType) {
						if (message.obj instanceof MDBFNew) {
							handleNewData((MDBFNew) message.obj);
						} else if (message.obj instanceof MDBF) {
							fillFromMdbf((MDBF) message.obj);
						}
					} else if (message.arg2 == 217 && message.arg1 == 146) {
						// Re-sends the main request on the new protocol.
						sendRequest(mainType, childType, true, true);
					}
					break;
				case 13:
					if (message.arg2 == mainType && message.arg1 == childType) {
						if (message.obj instanceof MDBF) {
							fillFromMdbf((MDBF) message.obj);
							loadSectionConfig("opt_vip银衍资金表");
						}
					} else if (message.arg2 == secondMainType && message.arg1 == secondChildType) {
						if (message.obj instanceof MDBFNew) {
							handleNewData((MDBFNew) message.obj);
						}
					}
					break;
				case 52:
					if (message.arg2 == mainType && message.arg1 == childType) {
						if (message.obj instanceof MDBF) {
							fillFromMdbf((MDBF) message.obj);
							loadSectionConfig("opt_对冲后实时风险度");
						}
					} else if (message.arg2 == secondMainType && message.arg1 == secondChildType) {
						if (message.obj instanceof MDBFNew) {
							handleNewData((MDBFNew) message.obj);
						}
					}
					break;
				case 35:
					if (message.arg2 == mainType && message.arg1 == childType) {
						if (message.obj instanceof MDBFNew) {
							handleNewData((MDBFNew) message.obj);
						} else if (message.obj instanceof MDBF) {
							fillFromMdbf((MDBF) message.obj);
						}
					} else if (message.arg2 == 16 && message.arg1 == 64) {
						if (message.obj instanceof MDBFNew) {
							handleNewRows((MDBFNew) message.obj);
						}
					} else if (message.arg2 == 146 && message.arg1 == 217) {
						sendRequest(mainType, childType, true, true);
					}
					break;
				case 78:
					if (message.arg2 == mainType && message.arg1 == childType) {
						if (message.obj instanceof MDBF) {
							// With child type 254 the summary parser runs. When that parser
							// switches childType to 217, the fallback reply comes back here and
							// goes to fillFromMdbf.
							if (childType == 254) {
								handleSummaryData((MDBF) message.obj);
							} else {
								fillFromMdbf((MDBF) message.obj);
							}
						}
					}
					break;
				default:
					if (message.arg2 == mainType && message.arg1 == childType) {
						L.e(TAG3, "mainType: " + mainType + "  ,childType: " + childType);
						if (message.obj instanceof MDBF) {
							fillFromMdbf((MDBF) message.obj);
						} else if (message.obj instanceof MDBFNew) {
							handleNewData((MDBFNew) message.obj);
						}
					}
					break;
			}
		}
	}

	/**
	 * Matches positions to quotes by contract code, with every quote compared against every
	 * position. Matching positions take the quote's greeks and volume unit, and then initApp
	 * rebuilds the summed greek rows.
	 */
	private void updatePositionGreeks(List<StockInfo> modifyList) {
		if (modifyList == null || modifyList.isEmpty() || positions.isEmpty()) return;
		for (PositionInfo pi : positions) {
			for (StockInfo stockInfo : modifyList) {
				if (stockInfo != null && pi != null && !StringUtils.isEmpty(pi.hydm) && !StringUtils.isEmpty(stockInfo.zqdm) && TextUtils.equals(pi.hydm, stockInfo.zqdm)) {
					pi.delta = String.valueOf(stockInfo.Delta);
					pi.gamma = String.valueOf(stockInfo.Gamma);
					pi.vega = String.valueOf(stockInfo.Vega);
					pi.theta = String.valueOf(stockInfo.Theta);
					pi.rho = String.valueOf(stockInfo.Rho);
					pi.unit = stockInfo.VOLUNIT;
				}
			}
		}
		initApp();
	}

	/**
	 * 用行情数据更新持仓的浮动盈亏和市值，并汇总资金数据
	 */
	private void updatePositionPrices(List<StockInfo> modifyList) {
		if (modifyList == null || modifyList.isEmpty()) return;
		if (app.mConfigInfo.isCalcPositionProfit()) {
			for (PositionInfo pi : positions) {
				for (StockInfo stockInfo : modifyList) {
					if (stockInfo != null && pi != null && !StringUtils.isEmpty(pi.hydm) && !StringUtils.isEmpty(stockInfo.zqdm) && TextUtils.equals(pi.hydm, stockInfo.zqdm)) {
						pi.nowPrice = TradeUtilQQ.getPositionInfoNowPrice(stockInfo);
						try {
							if (!TextUtils.isEmpty(pi.num) && Integer.parseInt(pi.num) > 0) {
								int num = Integer.parseInt(pi.num);
								double nowPrice = NumberUtil.parseDouble(pi.nowPrice);
								double costPrice = NumberUtil.parseDouble(pi.CBJ);
								short unit = stockInfo.VOLUNIT;
								double profit;
								double value;
								if (pi.type == 0) {
									profit = (nowPrice - costPrice) * num * unit;
									value = nowPrice * num * unit;
								} else {
									profit = (costPrice - nowPrice) * num * unit;
									value = nowPrice * num * unit;
									// 非0类型持仓的市值取负
									if (value > 0) {
										value *= -1;
									}
								}
								pi.fdyk = NumConverter.getDoubleValue2String(profit, 2);
								pi.cjsz = NumConverter.getDoubleValue2String(value, 2);
							} else {
								pi.fdyk = "0";
								pi.cjsz = "0";
							}
						} catch (Exception e) {
							L.e(e.getMessage());
						}
					}
				}
			}
		}
		// The totals are reset and summed again over every position, including positions this push
		// didn't touch. The risk ratio changes only when the margin deposit is positive; otherwise
		// it keeps its last value.
		if (app.mConfigInfo.isCalcTotalProfit()) {
			floatingProfit = 0;
			marketValue = 0;
			totalAssets = 0;
			for (PositionInfo pi : positions) {
				floatingProfit += NumberUtil.parseDouble(pi.fdyk);
				marketValue += NumberUtil.parseDouble(pi.cjsz);
			}
			totalAssets = marketValue + NumberUtil.parseDouble(availableBalance) + NumberUtil.parseDouble(frozenAmount)
					+ NumberUtil.parseDouble(optionValue) + NumberUtil.parseDouble(stockValue) + NumberUtil.parseDouble(otherAssets);
			if (!TextUtils.isEmpty(marginDeposit) && NumberUtil.parseDouble(marginDeposit) > 0) {
				riskRatio = NumberUtil.parseDouble(frozenAmount)/NumberUtil.parseDouble(marginDeposit)*100;
			}
		}
		refreshList();
	}

	/**
	 * 解析持仓列表
	 */
	private void parsePositions(MDBF mdbfreader) {
		List<StockInfo> stockList = new ArrayList<>();
		positions.clear();
		int recordCount = mdbfreader.getRecordCount();
		for (int i = 0; i < recordCount; i++) {
			mdbfreader.moveToRow(i);
			PositionInfo pi = new PositionInfo();
			pi.tradeMarket = mdbfreader.getInt(7);
			pi.gdzh = mdbfreader.getString(5);
			pi.hyName = mdbfreader.getString(22);
			pi.hydm = mdbfreader.getString(20);
			pi.typeName = mdbfreader.getString(27);
			pi.kysl = mdbfreader.getString(31);
			pi.fdyk = mdbfreader.getString(32);
			pi.typeName = mdbfreader.getString(27);
			pi.isHasPosition = true;
			pi.num = mdbfreader.getString(34);
			pi.hyType = mdbfreader.getString(23);
			pi.bdFlag = mdbfreader.getInt(28);
			pi.bdName = mdbfreader.getString(29);
			pi.bdNum = mdbfreader.getString(54);
			pi.sjcc = mdbfreader.getString(34);
			pi.cjsz = mdbfreader.getString(35);
			pi.CBJ = mdbfreader.getString(40);
			pi.bzj = mdbfreader.getString(33);
			pi.xqyk = mdbfreader.getString(52);
			pi.totalloss = mdbfreader.getString(37);
			pi.drpcyk = mdbfreader.getString(38);
			pi.ljpcyk = mdbfreader.getString(39);
			pi.buyCb = mdbfreader.getString(36);
			pi.type = mdbfreader.getInt(26);
			pi.xj = mdbfreader.getString(41);
			pi.nowPrice = mdbfreader.getString(41);
			pi.ccjj = mdbfreader.getString(48);//持仓均价
			positions.add(pi);
			StockInfo info = new StockInfo();
			info.zqdm = pi.hydm;
			info.market = (byte) (pi.tradeMarket == 1 ? 18 : 19);
			stockList.add(info);
		}

		// If greeks are shown and there are no positions, zero greek rows are displayed without a
		// request. In every other enabled case the quote request is sent, even with an empty list.
		if (app != null && (app.mConfigInfo.isShowGreeks() || app.mConfigInfo.isCalcTotalProfit())) {
			if (app.mConfigInfo.isShowGreeks() && positions.isEmpty()) {
				initApp();
			} else {
				List<Integer> filter = new ArrayList<>();
				filter.add(10);
				filter.add(32);
				filter.add(19);
				filter.add(188);
				filter.add(5);
				filter.add(72);
				filter.add(73);
				filter.add(163);
				filter.add(160);
				filter.add(189);
				filter.add(172);
				filter.add(173);
				filter.add(174);
				filter.add(175);
				filter.add(176);
				filter.add(160);
				// 发送持仓合约列表和推送字段过滤ID
				if (app != null && app.mHqNet != null) {
					HqNetProcess.requestStockQuotes(app.mHqNet, stockList, filter, 95);
				}
			}
		}
	}

	//处理[146,254]返回的资金信息
	private void handleSummaryData(MDBF mdbfreader) {
		// If the reply has no records, childType switches to 217 and the old-protocol request is
		// re-sent. Otherwise each record gives up to three label/value pairs from columns 20–25,
		// and a pair is dropped only when both of its parts are empty.
		mdbfreader.moveToRow(0);
		int nCount = mdbfreader.getRecordCount();
		L.i(TAG3, "[146,254]--->num:" + nCount);
		if (nCount == 0) {
			childType = 217;
			sendRequest(mainType, childType, true, false);
			return;
		}
		displayItems.clear();
		for (int i = 0; i < nCount; i++) {
			mdbfreader.moveToRow(i);
			DescValue value1 = new DescValue();
			DescValue value2 = new DescValue();
			DescValue value3 = new DescValue();
			value1.label = mdbfreader.getString(20);
			value1.value = mdbfreader.getString(21);
			value2.label = mdbfreader.getString(22);
			value2.value = mdbfreader.getString(23);
			value3.label = mdbfreader.getString(24);
			value3.value = mdbfreader.getString(25);
			if (!(TextUtils.isEmpty(value1.label) && TextUtils.isEmpty(value1.value))) displayItems.add(value1);
			if (!(TextUtils.isEmpty(value2.label) && TextUtils.isEmpty(value2.value))) displayItems.add(value2);
			if (!(TextUtils.isEmpty(value3.label) && TextUtils.isEmpty(value3.value))) displayItems.add(value3);
		}
		// If every pair was dropped, the same 217 fallback is taken, but the now-empty list is
		// still refreshed.
		if (displayItems.isEmpty()) {
			childType = 217;
			sendRequest(mainType, childType, true, false);
		}
		refreshList();
	}

	//解析新协议返回的资金信息
	private void handleNewData(MDBFNew mdbfnew) {
		// The branches for 52 and 13 append to the rows that fillFromMdbf has already built, while
		// the other branches replace them. Broker 52 shows an empty value as "0%". Broker 13 skips
		// empty values and any label already present.
		mdbfnew.moveToRow(0);
		int totalCount = mdbfnew.getRecordCount();
		if (brokerType == 52) {
			for (int i = 0; i < totalCount; i++) {
				mdbfnew.moveToRow(i);
				for (int j : secondaryFields.keySet()) {
					if (!TextUtils.isEmpty(secondaryFields.get(j))) {
						String value = mdbfnew.getString(j);
						if (StringUtils.isEmpty(value)) {
							value = "0%";
						}
						DescValue item = new DescValue(secondaryFields.get(j), value);
						displayItems.add(item);
					}
				}
			}
		} else if (brokerType == 13) {
			for (int i = 0; i < totalCount; i++) {
				mdbfnew.moveToRow(i);
				for (int j : secondaryFields.keySet()) {
					String value = mdbfnew.getString(j);
					if (!TextUtils.isEmpty(value)) {
						DescValue item = new DescValue();
						if (j == 2045) {
							if (StringUtils.isEmpty(value)) {
								value = "0%";
							}
							item.value = value;
						} else {
							item.value = value;
						}
						item.label = secondaryFields.get(j);
						boolean isSameLab = false;
						for (int key = 0; key < displayItems.size(); key++) {
							DescValue descValue = displayItems.get(key);
							if (descValue != null) {
								if (descValue.label.equals(item.label)) {
									isSameLab = true;
									break;
								}
							}
						}
						if (!isSameLab) {
							displayItems.add(item);
						}
					}
				}
			}
		} else if (brokerType == 63) {
			// For broker 63, column 1748 is computed by TradeUtil.getBzj from the whole reply
			// instead of being read directly.
			displayItems.clear();
			for (int key : primaryFields.keySet()) {
				String value = mdbfnew.getString(key);
				if (key == 1748) {
					value = TradeUtil.getBzj(mdbfnew);
				}
				if (!TextUtils.isEmpty(value)) {
					DescValue item = new DescValue(primaryFields.get(key), value);
					displayItems.add(item);
				}
			}
		} else {
			displayItems.clear();
			for (int j : primaryFields.keySet()) {
				String value = mdbfnew.getString(j);
				if (!TextUtils.isEmpty(value)) {
					DescValue item = new DescValue(primaryFields.get(j), value);
					displayItems.add(item);
					// Caches the raw strings that refreshList and updatePositionPrices sum into
					// total assets and the risk ratio.
					if (j == 1805) {
						frozenAmount = value;
					} else if (j == 216) {
						availableBalance = value;
					} else if (j == 1748) {
						marginDeposit = value;
					} else if (j == 633) {
						optionValue = value;
					} else if (j == 2223) {
						stockValue = value;
					} else if (j == 2224) {
						otherAssets = value;
					}
				} else if (app.mConfigInfo.isLocalCalcAsset()) {
					if (j == 198 || j == 470 || j == 462 || j == 1747) {
						DescValue item = new DescValue(primaryFields.get(j), value);
						displayItems.add(item);
					}
				}
			}
		}

		if (brokerType == 35) {
			requestData();
		}

		refreshList();
		// Options accounts then query positions, which leads to the quote subscription and live
		// totals.
		if (!isStock) {
			queryStockPosition();
		}
	}

	private void fillFromMdbf(MDBF mdbf) {
		// Rebuilds the rows from the primary fields for every record, so a multi-record reply adds
		// one set of rows per record.
		displayItems.clear();
		mdbf.moveToRow(0);
		int count = mdbf.getRecordCount();
		for (int i = 0; i < count; i++) {
			mdbf.moveToRow(i);
			for (int key : primaryFields.keySet()) {
				String value = mdbf.getString(key);
				if (!TextUtils.isEmpty(value)) {
					DescValue item = new DescValue(primaryFields.get(key), value);
					displayItems.add(item);
				} else if (isStock && app.mConfigInfo.isLocalCalcAsset()) {
					// For stock accounts, columns 22 and 23 are kept even when empty, so that
					// refreshList can write the stock totals into them.
					if (key == 22 || key == 23) {
						DescValue item = new DescValue(primaryFields.get(key), value);
						displayItems.add(item);
					}
				}
			}
		}
		refreshList();
		if (!isStock) {
			queryStockPosition();
		}
	}

	/**
	 * Sends an empty new-protocol [16,64] request on the channel of the current account kind,
	 * after routing its replies here. Broker 35 handles the reply with handleNewRows.
	 */
	private void requestData() {
		if (isStock) {
			app.mTradegpNet.setHandler(mainHandler);
			TradeNetProcess.sendEmptyNew(app.mTradegpNet, 16, 64);
		} else {
			app.mTradeqqNet.setHandler(mainHandler);
			TradeNetProcess.sendEmptyNew(app.mTradeqqNet, 16, 64);
		}
	}

	/**
	 * 查询持仓
	 */
	private void queryStockPosition() {
		// Always uses the options account and the options channel. The credentials are read before
		// the null check on the channel. The 218 reply is parsed by parsePositions.
		L.i(TAG3, "[146,218] 个股持仓查询");
		TradePosition position = new TradePosition();
		position.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
		position.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
		if (app.mTradeqqNet != null) {
			app.mTradeqqNet.sendPositionRequest218(position);
		}
	}

	//[16,64]返回的名称和值列表
	private void handleNewRows(MDBFNew mdbfnew) {
		// Appends a row for each record whose name (2138) and value (2139) are both non-empty,
		// without clearing the existing rows first.
		mdbfnew.moveToRow(0);
		int count = mdbfnew.getRecordCount();
		for (int i = 0; i < count; i++) {
			mdbfnew.moveToRow(i);
			String label = mdbfnew.getString(2138);
			String value = mdbfnew.getString(2139);
			if (!StringUtils.isEmpty(label) && !StringUtils.isEmpty(value)) {
				DescValue item = new DescValue(label, value);
				displayItems.add(item);
			}
		}
		refreshList();
	}

	//读取附加配置节的字段并请求对应数据
	private void loadSectionConfig(String section) {
		// For stock accounts, or a section with no fields, the second ids keep their previous
		// values, and the request below is still sent with them on the new protocol.
		if (!isStock) {
			int fieldCount = configFile.ReadInt(section, "cn", 0);
			if (fieldCount != 0) {
				String func = configFile.ReadString(section, "func1", "");
				secondMainType = STD.getValueInt(func, 1, ',');
				secondChildType = STD.getValueInt(func, 2, ',');
				for (int i = 0; i < fieldCount; i++) {
					String key = "c" + (i + 1);
					String val = configFile.ReadString(section, key, "");
					String fieldName = STD.getValue(val, 1, ',');
					String tempField = STD.getValue(val, 3, ',');
					int columnId = STD.getValueInt(tempField, 1, ':');
					secondaryFields.put(columnId, fieldName);
				}
			}
		}
		sendRequest(secondMainType, secondChildType, false, true);
	}

	/**
	 * Chooses the bean type, credentials and channel from isStock. The handler is set before
	 * sending so the reply reaches this screen. isBaseNew chooses between the new and old request
	 * formats. handleMessage2 dismisses the progress dialog on any message.
	 */
	private void sendRequest(int mianType, int childType, boolean isShow, boolean isBaseNew) {
		BaseBean bean;
		IOptTradeNetty netty;
		if (isStock) {
			bean = new StockBaseBean();
			bean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
			bean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
			netty = app.mTradegpNet;
		} else {
			bean = new TradeBaseBean();
			bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
			bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
			netty = app.mTradeqqNet;
		}
		bean.mianType = mianType;
		bean.childType = childType;
		if (isShow) {
			showProgress("请求数据,请稍后...");
		}

		netty.setHandler(mainHandler);
		if (isBaseNew) {
			TradeNetProcess.sendNewBaseRequest(netty, bean);
		} else {
			TradeNetProcess.sendBaseRequest(netty, bean);
		}
	}

	@Override
	public void handleMultiEvent(MultiEvent multiEvent) {
		// Event type 8 repeats the initial main request with the same protocol choice.
		if (multiEvent.getType() == 8) {
			sendRequest(mainType, childType, true, mainType == 16);
		}
	}

	/**
	 * Mutable label/value pair. refreshList rewrites values in place, and the adapter shows the
	 * changes after replaceAll.
	 */
	private static class DescValue {
		public DescValue() {

		}

		public DescValue(String label, String value) {
			this.label = label;
			this.value = value;
		}

		private String label;
		private String value;
	}
}
