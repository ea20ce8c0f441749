package com.sellalia.common.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One underlying of the T-quote menu ([145,26]) with its expiry months.
 */
public class TypeTmenu implements Serializable, Comparable<TypeTmenu> {
    public int pageId;
    //标的代码
    public String code;
    //标的名称
    public String name;
    public byte market;
    public byte zqlb;
    //状态，1为调整
    public int status;
    //到期月份列表 yyyyMMdd
    public List<Integer> dateList = new ArrayList<>();
    //当前选中的到期日
    public int date;
    //除权除息日
    public int dateExRights;
    //昨收
    public double yesterday;
    //最新价
    public double noterday;
    //分页请求的起始位置和数量
    public int startPos;
    public int num;

    /**
     * Orders by underlying code.
     */
    @Override
    public int compareTo(TypeTmenu other) {
        String a = code == null ? "" : code;
        String b = other.code == null ? "" : other.code;
        return a.compareTo(b);
    }
}
