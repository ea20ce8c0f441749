package com.sellalia.common.kcbcyb;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply with the securities of a STAR market or ChiNext plate, possibly in several packages.
 */
public class KcbCybResp {
    public int type;
    public int market;
    public short pageId;
    public List<KcbCybItem> dataList = new ArrayList<>();
}
