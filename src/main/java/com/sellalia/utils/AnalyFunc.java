/*
 * In-place exponential and simple moving-average helpers for chart series, plus MA_DAY, which
 * builds N-day averages of closing prices for a window of K-line entries. Each array method
 * overwrites its input from index 0 upward, and each output depends on the one before it, so
 * callers must pass a copy if they still need the raw values.
 */
package com.sellalia.utils;

import com.sellalia.common.bean.KLineInfo;
import com.sellalia.common.bean.KLineMA;

import java.util.ArrayList;
import java.util.List;

public final class AnalyFunc {
	private AnalyFunc()
	{
	}

	/**
	 * After the first value, each value becomes (2*x + (n-1)*prev)/(n+1); with n = 12, prev = 10
	 * and x = 13 this gives (26+110)/13 ≈ 10.46.
	 */
	public static void MACD(float[] MACD,int nCnt,int nFactor)
	{  
	    float ema = 0;
	    for(int i=0;i<nCnt;i++)
	    {
	        if( i > 0)
                ema = (MACD[i]*2 + ema*(nFactor-1))/(nFactor+1);
	        else 
	        	ema = MACD[i];   
	        
	        MACD[i] = ema;
	    }        
	}
	
	public static void EMA(float[] EMA,int nCnt,int nDays,int nPrecise)
	{
		// Inputs are scaled integers held as floats, and dividing by 10^nPrecise gives real
		// values, so nPrecise = 2 turns 1234 into 12.34.
		double factor = Math.pow(10,nPrecise);//精度换算因子
		double ema = 0;
		for(int i=0;i<nCnt;i++)
		{
			if( i > 0)
				ema = EMA[i]*2/(factor*(nDays+1)) + ema*(nDays-1)/(nDays+1);
			else 
				ema = EMA[i]/factor;  
			
			EMA[i] = (float)ema;
		}
	}
	public static void EMA(int[] Value,int nPoints,int nDays)
	{
		if(nDays<1) return;
		
		// The first nDays points become running means rounded half up; for example, 3 and 4 give
		// (7+1)/2 = 4.
		int nLimit = Math.min(nDays,nPoints);
		
		long sum = Value[0];
		
		for(int i=1;i<nLimit;i++)
		{
		    sum += Value[i];
		    
			Value[i] = (int)((sum+((i+1)/2))/(i+1));
		}
		
		long u_n = 2000L*nDays;
		long d_n = 1000L*nDays;
		
		// From here on, sum holds the running EMA times 1000*nDays, so integer division keeps
		// three extra decimal digits between steps, and d_n removes that scale again.
		sum *= 1000;
		
		for(int i=nDays;i<nPoints;i++)
		{
		    sum = ((nDays-1)*sum + u_n*Value[i])/(nDays+1);
			
			Value[i] = (int)(sum/d_n);
		}
	}
	
	public static void SMA(long[] Value,int nPoints,int nDays)
	{
	    // Each value becomes (R*(n-1) + x + n/2)/n, rounded; an nDays of 1 or less leaves the
	    // array unchanged.
	    if(nDays<=1) return;
	    
	    long R = Value[0];
	    
	    for(int i=1;i<nPoints;i++)
	    {
	        R = (R*(nDays-1) + Value[i] + (nDays/2))/nDays;
	        
	        Value[i] = R;
	    }
	}
	
	public static void SMA(double[] Value,int nPoints,int nDays,int nWeight)
	{
	    // Each value becomes (R*(n-m) + x*m)/n; a weight of nDays or more leaves the array
	    // unchanged.
	    if(nWeight>=nDays) return;
	    
	    double R = Value[0];
	    
	    for(int i=1;i<nPoints;i++)
	    {
	        R = (R*(nDays-nWeight) + Value[i]*nWeight)/nDays;
	        
	        Value[i] = R;
	    }
	}
	/**
	 * 计算N日均线数据
	 * @param arrayList K线数据
	 * @param days 均线天数
	 * @param start 算均线的时间点开始的起始位置
	 * @param num 算均线的时间点的个数
	 */
	public static List<KLineMA> MA_DAY(List<KLineInfo> arrayList, int days, int start, int num){
		List<KLineMA> klineMAList = new ArrayList<>();
		if (arrayList == null)
			return klineMAList;
		boolean isOverArrayCount = false;
		// When there are fewer entries than days, the entries are still added, but with MA left at
		// its default and isShow not set.
		if (arrayList.size() < days)
			isOverArrayCount = true;
		int sum = 0;
		for (int i = start; i < start + num && i < arrayList.size(); i++) {
			try {
				KLineMA kLineMA = new KLineMA();
				if (!isOverArrayCount) {
					// Entries before index days-1 sum only indexes 0..i, still divide by days, and
					// keep isShow unset.
					if (i < (days - 1)) {
						for (int j = 0; j <= i; j++) {
							sum += arrayList.get(j).close;
						}
					} else {
						kLineMA.isShow = true;
						for (int j = i - (days - 1); j <= i; j++) {
							sum += arrayList.get(j).close;
						}
					}
					kLineMA.MA = sum / days;
				}
				klineMAList.add(kLineMA);
				// Reset for each entry, because sum is declared outside the loop.
				sum = 0;
			}catch (Exception e){
				L.e(e.getMessage());
			}
		}
		return klineMAList;
	}

}
