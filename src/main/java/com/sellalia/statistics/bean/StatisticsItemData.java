/*
 * Holds one row of the transaction statistics table as thirteen final values set once by the
 * constructor and read back only through getters, so a row cannot change after it is built. The
 * three value strings and the label are kept exactly as passed, and the eight colour ints and the
 * height are stored without any check or conversion. The text colours and the backgrounds each
 * follow the same column order as the values: type, call, put, total.
 */
package com.sellalia.statistics.bean;

/**
 * One row of the option transaction statistics table: the type label, the call (认购), put (认沽)
 * and total values, the row height, and the text and background colour of each cell.
 */
public class StatisticsItemData {
    private final String type;
    private final String renGouValue;
    private final String renGuValue;
    private final String allValue;
    private final int height;
    /**
     * The four text colours line up with the four cells in the column order type, call, put,
     * total; the four backgrounds below use that same order.
     */
    private final int textColorType;
    private final int textColorRenGou;
    private final int textColorRenGu;
    private final int textColorAll;
    private final int bgType;
    private final int bgRenGou;
    private final int bgRenGu;
    private final int bgAll;

    /**
     * All thirteen arguments are positional, and nine of them are ints, so swapping two colour or
     * background arguments still compiles and only shows up as wrongly coloured cells.
     */
    public StatisticsItemData(String type, String renGouValue, String renGuValue, String allValue, int height,
                              int textColorType, int textColorRenGou, int textColorRenGu, int textColorAll,
                              int bgType, int bgRenGou, int bgRenGu, int bgAll) {
        this.type = type;
        this.renGouValue = renGouValue;
        this.renGuValue = renGuValue;
        this.allValue = allValue;
        this.height = height;
        this.textColorType = textColorType;
        this.textColorRenGou = textColorRenGou;
        this.textColorRenGu = textColorRenGu;
        this.textColorAll = textColorAll;
        this.bgType = bgType;
        this.bgRenGou = bgRenGou;
        this.bgRenGu = bgRenGu;
        this.bgAll = bgAll;
    }

    public String getType() {
        return type;
    }

    public String getRenGouValue() {
        return renGouValue;
    }

    public String getRenGuValue() {
        return renGuValue;
    }

    public String getAllValue() {
        return allValue;
    }

    public int getHeight() {
        return height;
    }

    public int getTextColorType() {
        return textColorType;
    }

    public int getTextColorRenGou() {
        return textColorRenGou;
    }

    public int getTextColorRenGu() {
        return textColorRenGu;
    }

    public int getTextColorAll() {
        return textColorAll;
    }

    public int getBgType() {
        return bgType;
    }

    public int getBgRenGou() {
        return bgRenGou;
    }

    public int getBgRenGu() {
        return bgRenGu;
    }

    public int getBgAll() {
        return bgAll;
    }
}
