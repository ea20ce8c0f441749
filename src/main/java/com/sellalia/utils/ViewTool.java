/*
 * Formats numbers as short strings. dataToString prints a value scaled by 10000 with a chosen
 * count of decimals. intToWidth and intToWidthGu fit a count into a character width by stepping up
 * through the 万, 亿 and 万亿 units via widthString, which clears and reuses the caller's
 * StringBuilder.
 */
package com.sellalia.utils;

/**
 * 不建议使用
 * 
 */
@Deprecated
public final class ViewTool {

	/**
	 * Powers of ten from 10 up to 10^18; getNumberPound(k) reads entry k-1.
	 */
	public static final long[] NUMBER_POUND_LONG = new long[] { 10L, 100L,
		1000L, 10000L, 100000L, 1000000L, 10000000L, 100000000L, 1000000000L,
		10000000000L, 100000000000L, 1000000000000L, 10000000000000L,
		100000000000000L, 1000000000000000L, 10000000000000000L,
		100000000000000000L, 1000000000000000000L };

	/**
	 * 将扩大1万后的数字转换成字符串
	 */
	public static void dataToString(final StringBuilder stringBuilder,
			final long value, final int numberPoundK) {
		if (stringBuilder == null)
			return;

		if (value < 0) {
			stringBuilder.append('-');
			dataToString(stringBuilder, -value, numberPoundK);
			return;
		}

		if (numberPoundK <= 0) {
			// No decimals: rounds half up to a whole number, e.g. 123456 gives 12.
			final long value2 = (value + 5000) / 10000;
			stringBuilder.append(value2);
			return;
		}

		long numberPound = getNumberPound(numberPoundK);
		// More than four decimals is capped at four, since the scaled value carries only four
		// fractional digits.
		if (numberPound > 10000)
			numberPound = 10000;

		// k drops the places not shown, e.g. 100 for two decimals: (123456+50)/100 % 100 + 100 = 135, and
		// its leading 1 becomes the '.'.
		final long k = 10000 / numberPound;

		final long value2 = (value + k / 2) / k;
		stringBuilder.append(value2 / numberPound);

		int i = stringBuilder.length();
		// 先加上numberPound补足前导零，再把多出的首位改成小数点
		stringBuilder
				.append(value2 % numberPound + numberPound);
		stringBuilder.setCharAt(i, '.');

	}

	public static long getNumberPound(int k) {
		if (k <= 0)
			return 1;
		// k of 0 or less gives 1; above 18 it stays at 10^18.
		return k <= NUMBER_POUND_LONG.length ? NUMBER_POUND_LONG[k - 1]
				: NUMBER_POUND_LONG[NUMBER_POUND_LONG.length - 1];
	}

	/**
	 * 根据成交量得到字符串
	 */
	static public String getStringByVolume(long volume, int stdVolume, int widthK, boolean isCanSpare) {
		if(isCanSpare && volume == 0){
			return "0";
		}
		StringBuilder sb = new StringBuilder();
		// A non-positive divisor falls back to 100. The volume is divided rounding half up, e.g.
		// 12345 with 100 gives 123, and a result of 0 prints as "----".
		stdVolume = stdVolume<=0?100:stdVolume;
		long vol = (volume+(stdVolume/2))/stdVolume;
		ViewTool.intToWidth(vol, widthK, sb);
		if (vol < 0){
			sb.insert(0, "-");
		}
		return sb.toString();
	}

	static public int intToWidth(final long data, final int widthK,
								 final StringBuilder stringBuilder) {
		if (data == 0) {

			stringBuilder.append("----");
			return stringBuilder.length();
		}

		if (data < 0) {
			// Width shrinks by one to leave room for a minus sign added by the caller, as
			// getStringByVolume does.
			return intToWidth(-data, widthK - 1, stringBuilder);
		}

		stringBuilder.append(data);
		// The check uses the builder's whole length, so any text already in it counts against the
		// width.
		if (widthK >= stringBuilder.length() && data < 10000) {
			return 0;
		}
		// Width drops by one for the unit character. E.g. 123456 in width 5 gives "12.35", whose 2
		// whole digits leave room for one decimal: "12.3" plus 万.
		int result = widthString(1, widthK - 1, data / 10000.0, stringBuilder);
		if (result == 1) {
			stringBuilder.append("万");
		} else if (result == 2) {
			stringBuilder.append("亿");
		} else if (result == 3) {
			stringBuilder.append("万亿");
		}
		return result;

	}

	static public int intToWidthGu(final long data, final int widthK,
								   final StringBuilder stringBuilder) {
		if (stringBuilder == null)
			return 0;

		if (data == 0) {
			stringBuilder.append("----");
			return stringBuilder.length();
		}

		if (data < 0) {
			return intToWidthGu(-data, widthK - 1, stringBuilder);
		}

		stringBuilder.append(data);
		if (widthK >= stringBuilder.length() && data < 100) {
			return 0;
		}

		// Here data/100 is taken as the count of 万; a level 3 result gets no unit suffix.
		int result = widthString(1, widthK - 1, data / 100.0, stringBuilder);
		if (result == 1) {
			stringBuilder.append("万");
		} else if (result == 2) {
			stringBuilder.append("亿");
		}
		return result;

	}

	static public int widthString(int nLevel, int WidthK, double data,
								  StringBuilder stringBuilder) {
		if (stringBuilder == null)
			return 0;

		int result = 0;
		stringBuilder.delete(0, stringBuilder.length());

		// Rescaled by 10000 so dataToString prints two decimals; the length minus 3 is then the
		// count of whole digits.
		long data2 = (long) (data * 10000);

		dataToString(stringBuilder, data2, 2);
		int len = stringBuilder.length();

		// Too many whole digits for the width moves one unit up, dividing by 10000.
		if (WidthK < len - 3 && nLevel < 2) {
			result = widthString(nLevel + 1, nLevel == 0 ? WidthK - 1 : WidthK,
					data / 10000, stringBuilder);
			return result;
		}

		// Room left for the point and the decimals. At 1 only the rounded whole number fits;
		// otherwise the decimals are this room minus 1, capped at 2.
		int WidthK2 = WidthK - len + 3;

		if (WidthK2 < 1) {

			result = widthString(nLevel + 1, WidthK, data / 10000,
					stringBuilder);
			return result;
		}

		if (WidthK2 == 1) {
			stringBuilder.delete(0, stringBuilder.length());
			stringBuilder.append((long) (data + 0.5));

		} else {
			if (--WidthK2 < 0) {
				WidthK2 = 0;
			} else if (WidthK2 > 2) {
				WidthK2 = 2;
			}

			stringBuilder.delete(0, stringBuilder.length());
			dataToString(stringBuilder, data2, WidthK2);

		}

		// Returns the unit level reached, 1 for 万; the caller appends the matching unit.
		return nLevel;

	}

}
