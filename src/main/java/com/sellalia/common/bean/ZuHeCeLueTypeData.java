package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply listing the combination strategy types.
 */
public class ZuHeCeLueTypeData {
    public int pageId;
    public List<ZuHeCelueType> zuHeCelueTypeList = new ArrayList<>();
}
