/*
 * Computes a profit-and-loss chart for a pair of instruments chosen in an IPolicyDoubleView (left
 * and right), and hands the chart data back to that view. calculate reads both StockInfo objects,
 * the hand count and the two entered prices. From them it derives break-even prices, an x range
 * around them and the profit or loss at a few key prices. It then fills one PolicyDoubleResult
 * with axis labels, closed polygons for the shaded areas, extreme values and break-even texts, and
 * passes it to view.setResult. The only state kept between calls is that result object.
 */
package com.brisavex.policy.Presenter;

import com.brisavex.policy.view.IPolicyDoubleView;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PolicyWdPresenter {

	private static final String TAG = PolicyWdPresenter.class.getSimpleName();

	private final IPolicyDoubleView view;
	/**
	 * Created once and reused by every calculate call, so each run must start with reset before
	 * anything is added to it.
	 */
	private final PolicyDoubleResult result;

	public PolicyWdPresenter(IPolicyDoubleView view) {
		this.view = view;
		result = new PolicyDoubleResult();
	}

	public void calculate() {
		result.reset();
		StockInfo stockINfo1 = view.getLeftStock();
		StockInfo stockINfo2 = view.getRightStock();
		// With either side missing, the view is only refreshed and setResult is not called, so the
		// view keeps its previous result reference.
		if (stockINfo1 == null || stockINfo2 == null) {
			view.refresh();
			return;
		}
		int handON = view.getHandNum();
		int zxj1 = stockINfo1.zxj;
		int price1 = view.getLeftPrice();
		short unit1 = stockINfo1.VOLUNIT;
		int zxj2 = stockINfo2.zxj;
		int price2 = view.getRightPrice();
		short unit2 = stockINfo2.VOLUNIT;
		// Per-leg multiplier: the integer VOLUNIT scaled down by 10^priceTimes of its own stock,
		// so legs with different units weigh their price differences differently.
		float y1 = NumConverter.divide(unit1, Math.pow(10, stockINfo1.priceTimes), stockINfo1.priceTimes);
		float y2 = NumConverter.divide(unit2, Math.pow(10, stockINfo2.priceTimes), stockINfo2.priceTimes);
		L.i(TAG, " UNIT1:" + stockINfo1.VOLUNIT + " UNIT2:" + stockINfo2.VOLUNIT);
		L.i(TAG, "P1:" + price1 + " P2:" + price2 + " y1:" + y1 + " y2:" + y2);
		int step, max1, min1, mid;
		byte priceTimes = stockINfo1.priceTimes;
		// Equal units give a single break-even price; different units give two, because the two
		// legs' slopes no longer cancel. For example, with zxj1=1000, price1=50, zxj2=900,
		// price2=20, y1=1 and y2=2, breakEvenPrice1=950+40=990 and
		// breakEvenPrice2=(950-1760)/(1-2)=810. That matches the second case below: min1=810,
		// mid=905, max1=1000.
		if (unit1 != unit2) {
			result.breakEvenPrice1 = Math.round((zxj1 - price1) + (price2 * y2) / y1);
			// y1 equals y2 only if the scaled units coincide; that case is not expected here since
			// unit1 differs from unit2.
			result.breakEvenPrice2 = Math.round(((zxj1 - price1) * y1 - (zxj2 - price2) * y2) / (y1 - y2));
			L.i(TAG, "ykph:" + result.breakEvenPrice1 + "  ykph2:" + result.breakEvenPrice2);
			if (result.breakEvenPrice2 < result.breakEvenPrice1 && result.breakEvenPrice1 < zxj2) {
				mid = result.breakEvenPrice2;
				max1 = zxj1;
				min1 = 2 * result.breakEvenPrice2 - zxj1;
			} else if (result.breakEvenPrice2 < result.breakEvenPrice1 && result.breakEvenPrice1 < zxj1 && result.breakEvenPrice1 > zxj2) {
				min1 = result.breakEvenPrice2;
				mid = Math.round((zxj1 + result.breakEvenPrice2) / 2f);
				max1 = zxj1;
			} else if (result.breakEvenPrice2 > zxj1 && result.breakEvenPrice1 > zxj1) {
				mid = Math.round((zxj2 + zxj1) / 2f);
				min1 = zxj2;
				max1 = zxj1;
			} else if (result.breakEvenPrice2 > zxj1 && Math.abs(result.breakEvenPrice1 - zxj1) <= Math.abs(result.breakEvenPrice1 - zxj2)) {
				mid = result.breakEvenPrice1;
				max1 = result.breakEvenPrice1 * 2 - zxj2;
				min1 = zxj2;
			} else {
				mid = result.breakEvenPrice2 > zxj1 ? result.breakEvenPrice1 : result.breakEvenPrice2;
				min1 = mid * 2 - zxj1;
				max1 = zxj1;
			}
		} else {
			// Example: zxj1=1000, price1=50, zxj2=900, price2=20 gives 970. That is not below zxj2
			// and is nearer zxj1 (30 against 70), so the last case gives mid=970, max1=1040,
			// min1=900.
			result.breakEvenPrice1 = zxj1 - price1 + price2;
			L.i(TAG, "ykph:" + result.breakEvenPrice1);
			if (result.breakEvenPrice1 < zxj2) {
				mid = Math.round((zxj1 + zxj2) / 2f);
				min1 = zxj2;
				max1 = zxj1;
			} else if (Math.abs(result.breakEvenPrice1 - zxj1) > Math.abs(result.breakEvenPrice1 - zxj2)) {
				mid = result.breakEvenPrice1;
				min1 = result.breakEvenPrice1 * 2 - zxj1;
				max1 = zxj1;
			} else {
				mid = result.breakEvenPrice1;
				max1 = result.breakEvenPrice1 * 2 - zxj2;
				min1 = zxj2;
			}
		}
		// The plotted range mirrors max1 and min1 around mid once more. In the 970 example this
		// gives maxPrice=1110 and minPrice=830.
		result.maxPrice = max1 * 2 - mid;
		result.minPrice = min1 * 2 - mid;
		L.i(TAG, "maxX:" + result.maxPrice + " minX:" + result.minPrice);

		//各关键价位的损益值
		float SyzMinF, SyzMaxF, syzMinXF, syzLastF;
		// P&L at four points, each times the hand count: at minPrice; at the entered prices alone
		// (syzLastF); and the two flat levels the polygons later place near zxj2 (syzMax) and zxj1
		// (syzMin).
		syzMinXF = ((zxj1 - result.minPrice - price1) * y1 - (zxj2 - result.minPrice - price2) * y2) * handON;
		syzLastF = ((zxj1 - price1) * y1 - (zxj2 - price2) * y2) * handON;
		SyzMaxF = ((zxj1 - zxj2 - price1) * y1 + y2 * price2) * handON;
		SyzMinF = (y2 * price2 - y1 * price1) * handON;
		result.syzMax = Math.round(SyzMaxF);
		result.syzMin = Math.round(SyzMinF);
		int syzMinXInt = Math.round(syzMinXF);
		L.i(TAG, "SyzMax:" + result.syzMax + " syzMin:" + result.syzMin + " minX--Syz:" + syzMinXInt);
		// The largest of the four values becomes bigProfit, floored at zero, and the smallest
		// becomes bigLoss, capped at zero. Both are formatted with two decimals, HALF_UP.
		float maxLossFloat = Math.max(Math.max(Math.max(SyzMaxF, syzMinXF), SyzMinF), syzLastF);
		if (maxLossFloat <= 0.0f) {
			result.bigProfit = "0.00";
		} else {
			result.bigProfit = BigDecimal.valueOf(maxLossFloat).setScale(2, RoundingMode.HALF_UP).toString();
		}

		float minLossFloat = Math.min(Math.min(Math.min(SyzMaxF, syzMinXF), SyzMinF), syzLastF);
		if (minLossFloat >= 0.0f) {
			result.bigLoss = "0.00";
		} else {
			result.bigLoss = BigDecimal.valueOf(minLossFloat).setScale(2, RoundingMode.HALF_UP).toString();
			L.e(TAG, "mShowResult bigLoss: " + result.bigLoss);
		}

		// Cleared when a chart has no zero crossing (all red or all green), so no break-even text
		// is produced then.
		boolean isHasYkph = true;
		// The first y label is always the axis title (profit/loss value); the rest are nine
		// numeric labels from top to bottom.
		result.yLabels.clear();
		result.yLabels.add("损益值");
		float yStep;
		// All values are non-negative (all red). The top label is the exact syzMinXInt and the
		// other eight are equal steps down to 0. The profit polygon starts and ends at (minPrice,
		// syzMinXInt) so it closes.
		if (syzMinXInt >= result.syzMax && result.syzMax > 0 && result.syzMin >= 0) {
			L.i(TAG, "----------全为红-------------");
			isHasYkph = false;
			result.yLabels.add(String.valueOf(syzMinXInt));
			yStep = Math.abs(syzMinXInt) / 8.0f;
			for (step = 7; step >= 0; step--) {
				result.yLabels.add(BigDecimal.valueOf(step * yStep).setScale(0, RoundingMode.HALF_UP).toString());
			}
			result.profitValues.add(new PolicyValue(result.minPrice, syzMinXInt));
			result.profitValues.add(new PolicyValue(min1, result.syzMax));
			result.profitValues.add(new PolicyValue(max1, result.syzMin));
			result.profitValues.add(new PolicyValue(result.maxPrice, result.syzMin));
			result.profitValues.add(new PolicyValue(result.maxPrice, 0));
			result.profitValues.add(new PolicyValue(result.minPrice, 0));
			result.profitValues.add(new PolicyValue(result.minPrice, syzMinXInt));
			result.baseValue = BigDecimal.valueOf(9 * yStep).setScale(0, RoundingMode.HALF_UP).intValue();
		} else if (syzMinXInt >= result.syzMax && result.syzMax > 0 && result.syzMin < 0) {
			L.i(TAG, "----------左红右绿-------------");
			// Left red, right green: the eight intervals are split between the positive and
			// negative parts in proportion to |syzMin|. The count is clamped to 1..7 so each side
			// gets at least one interval.
			float y = NumConverter.FloatDecimal(Math.abs(result.syzMin) + Math.abs(syzMinXInt), 8, 1);
			int round_int = Math.round((Math.abs(result.syzMin) / y));
			if (round_int == 8) {
				round_int = 7;
			}
			if (round_int == 0) {
				round_int = 1;
			}
			// Labels run from step=8-r down to -r, always 9 values. For example, r=3 labels 5..-3.
			// yStep is the larger of the two candidate step sizes, so both extremes fit.
			step = 8 - round_int;
			float x = NumConverter.FloatDecimal(syzMinXInt, step, 1);
			yStep = Math.max(NumConverter.FloatDecimal(Math.abs(result.syzMin), round_int, 1), x);
			while (step >= -round_int) {
				result.yLabels.add(BigDecimal.valueOf(step * yStep).setScale(0, RoundingMode.HALF_UP).toString());
				step--;
			}
			result.profitValues.add(new PolicyValue(result.minPrice, syzMinXInt));
			result.profitValues.add(new PolicyValue(zxj2, result.syzMax));
			result.profitValues.add(new PolicyValue(result.breakEvenPrice1, 0));
			result.profitValues.add(new PolicyValue(result.minPrice, 0));
			result.profitValues.add(new PolicyValue(result.minPrice, result.syzMax));

			result.lossValues2.add(new PolicyValue(result.breakEvenPrice1, 0));
			result.lossValues2.add(new PolicyValue(result.maxPrice, 0));
			result.lossValues2.add(new PolicyValue(result.maxPrice, result.syzMin));
			result.lossValues2.add(new PolicyValue(zxj1, result.syzMin));
			result.lossValues2.add(new PolicyValue(result.breakEvenPrice1, 0));
			// baseValue is the height of the top of the 9-step scale above the zero line, here
			// (9-r) steps.
			result.baseValue = BigDecimal.valueOf(((9 - round_int)) * yStep).setScale(0, RoundingMode.HALF_UP).intValue();
		} else if (result.syzMax >= 0 || result.syzMin >= 0 || syzMinXInt >= 0) {
			L.i(TAG, "----------分3块-------------");
			int number;
			float zyb_left;
			float y;
			if (syzMinXInt > 0 && result.syzMax < 0) {
				float y_1 = NumConverter.FloatDecimal(Math.abs(result.syzMin) + Math.abs(syzMinXInt), 8, 1);
				number = Math.round((Math.abs(result.syzMin) / y_1));
				if (number == 8) {
					number = 7;
				}
				if (number == 0) {
					number = 1;
				}
				zyb_left = NumConverter.FloatDecimal(Math.abs(syzMinXInt), 8 - number, 1);
				y = NumConverter.FloatDecimal(Math.abs(result.syzMin), number, 1);
			} else {
				int minSyz = Math.min(syzMinXInt, result.syzMin);
				float y_1 = NumConverter.FloatDecimal(Math.abs(result.syzMax) + Math.abs(minSyz), 8, 1);
				number = Math.round((Math.abs(minSyz) / y_1));
				if (number == 8) {
					number = 7;
				}
				if (number == 0) {
					number = 1;
				}
				zyb_left = NumConverter.FloatDecimal(Math.abs(result.syzMax), 8 - number, 1);
				y = NumConverter.FloatDecimal(Math.abs(minSyz), number, 1);
			}
			yStep = Math.max(y, zyb_left);
			step = 8 - number;
			while (step >= -number) {
				result.yLabels.add(BigDecimal.valueOf(step * yStep).setScale(0, RoundingMode.HALF_UP).toString());
				step--;
			}
			result.baseValue = BigDecimal.valueOf(((9 - number)) * yStep).setScale(0, RoundingMode.HALF_UP).intValue();
			// Each polygon list repeats its first point at the end so the area is closed. Two
			// areas are drawn here (lossValues and profitValues), and three in the else case,
			// which adds lossValues2 on the right.
			if (result.syzMax < 0 && syzMinXInt > 0) {
				result.lossValues.add(new PolicyValue(result.minPrice, 0));
				result.lossValues.add(new PolicyValue(result.minPrice, syzMinXInt));
				result.lossValues.add(new PolicyValue(result.breakEvenPrice2, 0));
				result.lossValues.add(new PolicyValue(result.minPrice, 0));
				result.profitValues.add(new PolicyValue(result.breakEvenPrice2, 0));
				result.profitValues.add(new PolicyValue(result.maxPrice, 0));
				result.profitValues.add(new PolicyValue(result.maxPrice, result.syzMin));
				result.profitValues.add(new PolicyValue(zxj1, result.syzMin));
				result.profitValues.add(new PolicyValue(result.breakEvenPrice1, result.syzMax));
				result.profitValues.add(new PolicyValue(result.breakEvenPrice2, 0));
			} else {
				result.lossValues.add(new PolicyValue(result.minPrice, syzMinXInt));
				result.lossValues.add(new PolicyValue(result.breakEvenPrice2, 0));
				result.lossValues.add(new PolicyValue(result.minPrice, 0));
				result.lossValues.add(new PolicyValue(result.minPrice, syzMinXInt));
				result.profitValues.add(new PolicyValue(result.breakEvenPrice2, 0));
				result.profitValues.add(new PolicyValue(zxj2, result.syzMax));
				result.profitValues.add(new PolicyValue(result.breakEvenPrice1, 0));
				result.profitValues.add(new PolicyValue(result.breakEvenPrice2, 0));

				result.lossValues2.add(new PolicyValue(result.breakEvenPrice1, 0));
				result.lossValues2.add(new PolicyValue(zxj1, result.syzMin));
				result.lossValues2.add(new PolicyValue(result.maxPrice, result.syzMin));
				result.lossValues2.add(new PolicyValue(result.maxPrice, 0));
				result.lossValues2.add(new PolicyValue(result.breakEvenPrice1, 0));
			}
		} else {
			L.i(TAG, "----------全为绿-------------");
			isHasYkph = false;
			// All values are negative (all green). The labels are 0 and then seven equal steps
			// down, with the exact syzMin as the bottom label.
			yStep = Math.abs(result.syzMin) / 8.0f;
			for (step = 0; step >= -7; step--) {
				result.yLabels.add(BigDecimal.valueOf(step * yStep).setScale(0, RoundingMode.HALF_UP).toString());
			}
			result.yLabels.add(String.valueOf(result.syzMin));
			result.lossValues.add(new PolicyValue(result.minPrice, 0));
			result.lossValues.add(new PolicyValue(result.minPrice, syzMinXInt));
			result.lossValues.add(new PolicyValue(min1, result.syzMax));
			result.lossValues.add(new PolicyValue(max1, result.syzMin));
			result.lossValues.add(new PolicyValue(result.maxPrice, result.syzMin));
			result.lossValues.add(new PolicyValue(result.maxPrice, 0));
			result.lossValues.add(new PolicyValue(result.minPrice, 0));
			result.baseValue = BigDecimal.valueOf(yStep).setScale(0, RoundingMode.HALF_UP).intValue();
		}
		// Ten y steps become the span between the chart's axis values.
		result.valueSpan = BigDecimal.valueOf(yStep * 10.0f).setScale(0, RoundingMode.HALF_UP).intValue();//图表数值y轴轴间距
		result.xLabels.clear();
		// The x labels show min1, mid and max1, not minPrice and maxPrice, all formatted with the
		// left stock's priceTimes, followed by the axis title (stock price).
		result.xLabels.add(NumConverter.Int2Decimal(min1, priceTimes, priceTimes));
		result.xLabels.add(NumConverter.Int2Decimal(mid, priceTimes, priceTimes));
		result.xLabels.add(NumConverter.Int2Decimal(max1, priceTimes, priceTimes));
		result.xLabels.add("股价");

		if (isHasYkph) {
			L.i(TAG, "isHasYkph:" + isHasYkph);
			// A break-even text is set only when that price lies inside the part of the curve
			// where it crosses zero. Otherwise the field keeps whatever reset left in it.
			if (result.breakEvenPrice1 > zxj2 && result.syzMax >= 0) {
				result.breakEven1 = NumConverter.Int2Decimal(result.breakEvenPrice1, priceTimes, priceTimes);
			}
			if (result.breakEvenPrice2 > result.minPrice && result.breakEvenPrice2 < zxj1) {
				result.breakEven2 = NumConverter.Int2Decimal(result.breakEvenPrice2, priceTimes, priceTimes);
			}
			L.i(TAG, "YKPHText:" + result.breakEven1 + " YKPHText2:" + result.breakEven2);
		}
		view.setResult(result);
	}

}
