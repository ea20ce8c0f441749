package com.sellalia.common.bean;

/**
 * One line of a reminder / notice list: a section title or an entry under it.
 */
public class ItemInfo {
    public boolean isTitle;
    public String label;
    //shown in the rise colour (call contracts and titles)
    public boolean isRed;

    public ItemInfo(boolean isTitle, String label, boolean isRed) {
        this.isTitle = isTitle;
        this.label = label;
        this.isRed = isRed;
    }
}
